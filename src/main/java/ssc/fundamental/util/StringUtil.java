package ssc.fundamental.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * String helpers used by the logging, property and timer code.
 */
public class StringUtil {
    private static final Logger LOG = Logger.getLogger(StringUtil.class.getName());

    private StringUtil() {
    }

    /**
     * Joins the parts as they are; a null part is written as "null".
     */
    public static String genLogMsg(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Splits at every delim and keeps empty tokens, so "a||b" gives ["a","","b"]. An empty or
     * null string gives an empty array.
     */
    public static String[] split(String str, char delim) {
        if (str == null || str.length() == 0) {
            return new String[0];
        }
        ArrayList<String> list = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = str.indexOf(delim, start)) >= 0) {
            list.add(str.substring(start, pos));
            start = pos + 1;
        }
        list.add(str.substring(start));
        return list.toArray(new String[list.size()]);
    }

    /**
     * Splits a ','-separated list into trimmed tokens; empty tokens are dropped.
     */
    public static String[] split(String str) {
        ArrayList<String> list = new ArrayList<String>();
        if (str != null) {
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() > 0) {
                    list.add(token);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public static String nvl(String str, String defaultStr) {
        return (str == null) ? defaultStr : str;
    }

    /**
     * The index of the first element equal to str at or after from, or -1.
     */
    public static int indexOf(String[] arr, String str, int from) {
        if (arr == null) {
            return -1;
        }
        for (int i = Math.max(from, 0); i < arr.length; i++) {
            if (arr[i] == null ? str == null : arr[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }

    public static String trim(String str) {
        return (str == null) ? null : str.trim();
    }

    /**
     * The last len characters, or the whole string when it is shorter.
     */
    public static String right(String str, int len) {
        if (str == null) {
            return null;
        }
        return (str.length() <= len) ? str : str.substring(str.length() - len);
    }

    /**
     * Replaces every occurrence of from; a null string stays null.
     */
    public static String replace(String str, String from, String to) {
        if (str == null || from == null || from.length() == 0) {
            return str;
        }
        return str.replace(from, to == null ? "" : to);
    }

    public static Document parseXML(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Reads "[a, b, c]" back into a Vector of trimmed Strings, as Vector.toString writes it.
     * Returns null when the brackets are missing.
     */
    public static Vector<String> convertVector(String str) {
        String body = unwrap(str, '[', ']');
        if (body == null) {
            return null;
        }
        Vector<String> v = new Vector<String>();
        for (String token : splitTop(body)) {
            v.add(token);
        }
        return v;
    }

    /**
     * Reads "{k1=v1, k2=v2}" back into a HashMap of Strings, as HashMap.toString writes it; a
     * value may itself be a "[...]" or "{...}" text. Returns null when the braces are missing.
     */
    public static HashMap<String, String> convertHashMap(String str) {
        String body = unwrap(str, '{', '}');
        if (body == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (String token : splitTop(body)) {
            int pos = token.indexOf('=');
            if (pos < 0) {
                map.put(token, "");
            } else {
                map.put(token.substring(0, pos).trim(), token.substring(pos + 1).trim());
            }
        }
        return map;
    }

    /**
     * Writes a Vector as "[a, b]" and a Map as "{k=v, ...}", which convertVector and
     * convertHashMap read back; anything else by its toString.
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Vector) {
            StringBuilder sb = new StringBuilder("[");
            Iterator<?> it = ((Vector<?>) obj).iterator();
            while (it.hasNext()) {
                sb.append(toString(it.next()));
                if (it.hasNext()) sb.append(", ");
            }
            return sb.append(']').toString();
        }
        if (obj instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) obj).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                sb.append(e.getKey()).append('=').append(toString(e.getValue()));
                if (it.hasNext()) sb.append(", ");
            }
            return sb.append('}').toString();
        }
        return obj.toString();
    }

    private static String unwrap(String str, char open, char close) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        if (s.length() < 2 || s.charAt(0) != open || s.charAt(s.length() - 1) != close) {
            LOG.fine("Not a " + open + close + " value : " + str);
            return null;
        }
        return s.substring(1, s.length() - 1);
    }

    /**
     * Splits at the commas that are not inside brackets or braces; empty tokens are dropped.
     */
    private static ArrayList<String> splitTop(String body) {
        ArrayList<String> list = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= body.length(); i++) {
            char c = (i < body.length()) ? body.charAt(i) : ',';
            if (c == '[' || c == '{') depth++;
            else if (c == ']' || c == '}') depth--;
            else if (c == ',' && depth == 0) {
                String token = body.substring(start, i).trim();
                if (token.length() > 0) list.add(token);
                start = i + 1;
            }
        }
        return list;
    }
}
