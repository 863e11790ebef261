/*
 * Implements the shared behaviour of property stores as a HashMap from key to value, where a value
 * is a String or, after conversion, a Vector, HashMap or DOM Document. Subclasses such as
 * MemoryProperty override setVars and load. init records the argument table, the subclass reads
 * its fields from it and fills the map, and reload clears the map, refreshes the arguments from
 * the default store, re-reads the fields and loads again. The typed getters all go through
 * getProperty, while list and store write the whole map out.
 */
package ssc.fundamental.property;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import org.w3c.dom.Document;

import ssc.fundamental.util.StringUtil;

public abstract class PropertyAdaptor extends HashMap<String, Object> implements IProperty{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(PropertyAdaptor.class.getName());

	/**
	 * Charset name that load(InputStream) uses to decode text; init either overwrites it from the
	 * encoding argument or writes this default back into the arguments.
	 */
	protected String m_encoding = "ksc5601";
	protected String m_key;

	private Hashtable<String, Object> m_args = new Hashtable<String, Object>();

	@SuppressWarnings("unchecked")
	public void init(Hashtable<String, Object> arg) throws Exception {
		if(arg.get("encoding") != null){
			m_encoding = (String)arg.get("encoding");
		}else{
			arg.put("encoding", m_encoding);
		}
		m_key = (String)arg.get("key");

		setArgs(arg);
	}
	/**
	 * convert하지 않는다.
	 */
	public void setArgs(Hashtable<String, Object> arg) {
		m_args = arg;
	}
	
	/**
	 * Replaces string values that start with XML ('<?'), list ('[') or map ('{') markers with the
	 * parsed object and leaves other strings untouched; a failed parse is logged and the string is
	 * kept. Putting a value back under an existing key is not a structural change, so the keySet
	 * iteration goes on undisturbed.
	 */
	protected void convert(){
		Iterator keys = super.keySet().iterator();
		while(keys.hasNext()){
			String key = (String)keys.next();
			String value = (String)get(key);
			try{
				if(value.startsWith("<?")){
					Document doc = StringUtil.parseXML(value);
					if(doc != null) super.put(key, doc);
				}else if(value.startsWith("[")){
					Vector v = StringUtil.convertVector(value);
					if(v != null) super.put(key, v);
				}else if(value.startsWith("{")){
					HashMap v = StringUtil.convertHashMap(value);
					if(v != null) super.put(key, v);
				}
			}catch(Exception e){
				//null or format error
				LOG.severe(e.getMessage()+":"+value);
			}
		}
	}
	/**
	 * convert하지 않는다.
	 */
	public Hashtable<String, Object> getArgs() {
		return m_args;
	}

	/**
	 * 일부만 setVars
	 */
	protected void setVars(){
		// Both fields come straight from the arguments, so a null encoding here makes
		// load(InputStream) return without reading.
		m_encoding = (String)m_args.get("encoding");
		m_key = (String)m_args.get("key");
	}

	protected void reloadArg(){
		// Each argument except PREFIX and backupFile is looked up in the default store under the
		// prefix plus its own name, and replaced when found; for example, PREFIX 'db.' and
		// argument server read 'db.server'.
		String prefix = (String)m_args.get("PREFIX");
		Enumeration keys = m_args.keys();
		IProperty defaultProp = PropertyHdr.getInstance();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			if(key.equals("PREFIX") || key.equals("backupFile")) continue;
			String newProp = defaultProp.getString(prefix+key);
			if(newProp != null) m_args.put(key, newProp);
		}		
	}

	public synchronized void reload() throws Exception{
		// The order matters: the map is emptied so that load starts fresh, and the arguments are
		// refreshed before setVars copies them into the fields that load then uses.
		super.clear();
		reloadArg();
		setVars();
		
		load();
	}
	
	protected void load() throws Exception {}
	
    public void load(InputStream inStream) throws IOException {

        // Text format: each line is trimmed, and lines starting with # are skipped, even inside a
        // continuation. The key is everything before the first '='. A trailing backslash carries
        // the value onto the next line, so 'a=x\' followed by 'y' stores a as 'xy', and an empty
        // line ends a continuation.
        if (m_encoding == null) return;

        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, m_encoding));
        String line = null;
        String key;
        boolean continueFlag = false;
        StringBuilder val = new StringBuilder();
        key = null;
        while ((line = reader.readLine()) != null) {
        	line = StringUtil.trim(line);
            if (line.startsWith("#")){
                continue;
            }
            if(!continueFlag){
	            int pos = line.indexOf("=");
	            if(pos >= 0){
	            	key = line.substring(0, pos);
	            	if(StringUtil.right(line, 1).equals("\\")){
	            		val.append(line.substring(pos+1, line.length()-1));
	            		continueFlag = true;
	            	}else{
	            		val.append(line.substring(pos+1));
	            		continueFlag = false;
	            	}
	            }else{
	            	// A line without '=' outside a continuation is ignored and clears the key.
	            	continueFlag = false;
	            	key = null;
	            }
            }else if(line.length() > 0){
            	if(StringUtil.right(line, 1).equals("\\")){
            		val.append(line.substring(0, line.length()-1));
            		continueFlag = true;
            	}else{
            		continueFlag = false;
            		val.append(line);
            	}
            }else{
            	continueFlag = false;
            }
            
            // Stores an entry only once its value is complete, turning each literal backslash-n
            // pair into the platform line separator, then empties the buffer for the next entry.
            if(!continueFlag && key != null){
            	put(key, StringUtil.replace(val.toString(), "\\n", System.getProperty("line.separator")));
            	val.setLength(0);	// clear
            }
        }
        // Closing the reader also closes inStream.
        reader.close();
        // Runs only after every entry has been read, so PropertyUtil.getVarSet sees the complete
        // map when it rewrites each string value.
        Iterator names = propertyNames();
        while (names.hasNext()) {
            String      strName     = (String) names.next();
            Object      strValue    = getProperty(strName);
            if(strValue instanceof String)
            super.put(strName, PropertyUtil.getVarSet((String)strValue, this));
        }

    }

	/**
	 * get property value
	 */
	public String getString(String propertyname) {
		return getString(propertyname,null);
	}
	/**
	 * A string value is parsed on every call and the result is not stored back; convert is what
	 * caches parsed values in the map.
	 */
	public Vector getVector(String propertyname){
		Object map = getProperty(propertyname);
		if(map instanceof Vector) return (Vector)map;
		else if (map instanceof String) return StringUtil.convertVector((String)map);
		else return null;
	}
	public HashMap getHashMap(String propertyname){
    	Object map = getProperty(propertyname);
    	if(map instanceof HashMap) return (HashMap)map;
		else if (map instanceof String) return StringUtil.convertHashMap((String)map);
		else return null;
    }    


	/**
	 * The default applies only when the key is absent or maps to null; non-string values such as a
	 * Vector are turned into text by StringUtil.toString.
	 */
	public String getString(String propertyname, String defaultString){
		String      propertyvalue   = null;
		Object obj = getProperty(propertyname);
		if (obj == null){
			propertyvalue = defaultString;
		}else if (obj instanceof String){
			propertyvalue = (String)obj;
		}else{
			propertyvalue = StringUtil.toString(obj);
		}
		return propertyvalue;
	}

	public String[] getStringArray(String propertyname) {
		String[] propertyarray = null;
		String propertyvalue = getString(propertyname);
		if (propertyvalue != null) {
			Vector<String> vt = new Vector<String>();
			// StringTokenizer skips empty fields, so 'a,,b' gives {"a","b"}; a missing key returns
			// null rather than an empty array.
			StringTokenizer st = new StringTokenizer(propertyvalue, ",");
			while (st.hasMoreTokens())
				vt.addElement(st.nextToken().trim());

			propertyarray = new String[vt.size()];
			vt.copyInto(propertyarray);
		} 
		return propertyarray;
	}
	
	public boolean getBoolean(String propertyname){
		return getBoolean(propertyname, false);
	}

	public boolean getBoolean(String propertyname, boolean defaultValue) { 
		// A missing key falls back to the default's text, and any other value counts as true only
		// when it equals 'true' ignoring case, so 'yes' gives false even with a true default.
		return Boolean.valueOf(getString(propertyname, String.valueOf(defaultValue))).booleanValue();
	}
    public int getInt(String propertyname) {
    	// -1 marks both a missing key and an unparsable number, so the defaulting overload also
    	// returns its default when the stored value is literally -1; getLong works the same way.
    	int         intval          = -1;
    	String      propertyvalue   = getString(propertyname);
    
    	if (propertyvalue != null) {
    		try {
    			intval = Integer.parseInt(propertyvalue);
    		}
    		catch( NumberFormatException e ) {
    			LOG.severe( "숫자형식에 맞지 않습니다.  ==> " + e.getMessage() );
    		}   
    	}
    	return intval;
    }
    public int getInt(String propertyname, int intval) {
    	int tm_intval = getInt(propertyname);
    	return (tm_intval == -1) ? intval : tm_intval;
    }
    
    public long getLong(String propertyname) {
    	long        longval         = -1;
    	String      propertyvalue   = getString(propertyname);
    
    	if (propertyvalue != null) {
    		try {
    			longval = Long.parseLong(propertyvalue);
    		}
    		catch( NumberFormatException e ) {
    			LOG.severe( "숫자형식에 맞지 않습니다.  ==> " + e.getMessage() );
    		}   
    	}
    	return longval;
    }
    
    public long getLong(String propertyname, long longval) { 
    	long tm_longval = getLong(propertyname);
    	return (tm_longval == -1) ? longval : tm_longval;
    }
    
    public String getStringWithKsc(String propertyname)
    throws UnsupportedEncodingException { 
    	// Re-reads the string's ISO-8859-1 bytes as KSC5601; the key must exist, because the
    	// returned string is dereferenced.
    	return new String((getString(propertyname)).getBytes("8859_1"), "KSC5601");
    }
    
	/**
	 * Iterator over the property names
	 */
    public Iterator propertyNames() {
    	return super.keySet().iterator();
    }



    public void list(PrintStream out) { 
    	list(out, "");
    }
	public void list(PrintStream out, String header) { 
		list(new PrintWriter(out), header);
	}
    
    public void list(PrintWriter out) { 
    	list(out, "");
    }
    public void list(PrintWriter out, String header) {
    	// Emits HTML: each line ends in an HTML line break, keys are shown in blue, and carriage
    	// returns are stripped from values; the flush at the end also serves the PrintStream
    	// overload, which wraps its stream in this writer.
    	out.print("#"+header+"<BR>");
    	out.print("#"+(new Date()).toString()+"<BR>");
    	Iterator keys = propertyNames();
    	while (keys.hasNext()) {
    		String key = (String) keys.next();
            String value = StringUtil.replace(getString(key), "\r", "");

    		out.print("<font color='blue'>"+key + "</font>=" + value+"<BR>");
    	}
    	
    	out.flush();
    }
	/**
	 * Gives the same listing as plain key=value lines, appended to the given builder, which is
	 * returned.
	 */
	public StringBuilder list(StringBuilder sb, String header) { 
    	sb.append("#"+header+"\n");
    	sb.append("#"+(new Date()).toString()+"\n");
    	Iterator keys = propertyNames();
    	while (keys.hasNext()) {
    		String key = (String) keys.next();
            String value = StringUtil.replace(getString(key), "\r", "");

    		sb.append(key + "=" + value+"\n");
    	}
    	return sb;
	}
	/**
	 * store the property to the given file.
	 */

	public synchronized void  store(String fileName, String header) throws IOException {
        // The file is truncated if it exists, the header is dropped, and the stream is always
        // closed, with any error on close ignored.
        FileOutputStream  out = null;
	    try {
			out = new FileOutputStream(fileName);
			store(out);
	    } catch( IOException e ) {
	        throw e;
	    } finally {
	        try { 
			    if(out != null) out.close(); 
			} catch( IOException e ) { 
			    ; 
			}
	    }
		
	}
	/**
	 * The header is not written. The whole map goes out as one serialized object followed by the
	 * marker string ##END##, and closing the ObjectOutputStream also closes out1.
	 */
	public synchronized void  store(OutputStream out1, String header) throws IOException {
        ObjectOutputStream  out = null;
	    try {
	    	out = new ObjectOutputStream(out1);
			out.writeObject(this);
			out.writeObject("##END##");
			out.flush();
	    } catch( IOException e ) {
	        throw e;
	    } finally {
	        try { 
			    if(out != null) out.close(); 
			} catch( IOException e ) { 
			    ; 
			}
	    }
		
	}
	public synchronized void  store(OutputStream out) throws IOException {
		store(out, "");
	}
	/**
	 * Has no target here, so it writes nothing.
	 */
	public synchronized void  store() throws IOException {}

	public synchronized void  store(String fileName) throws IOException {
		store(fileName, "");
	}
	

	public Object getMemoryProperty(String key){
		return super.get(key);
	}

	public Object getProperty(String key) {
		return getProperty(key, false);
	}
	/**
	 * The flag is not consulted; this returns the raw stored value.
	 */
	public Object getProperty(String key, boolean flag){
		return super.get(key);
	}
	public Object getProperty(String key, Object defaultValue) {
		Object value = getProperty(key);
		if(value == null){
			return defaultValue;
		}else{
			return value;
		}
	}
	
	public synchronized Object setProperty(String key, Object value) {
		return super.put(key, value);
	}

	public String[]						getStringValues(String key, String delim)
	{
		// A missing key makes the tokenizer throw on null, and the exception is swallowed, so the
		// empty array is returned. Tokens are not trimmed: 'a; b' gives 'a' and ' b'.
		String[] data = new String[0];

		try
		{
			String value = getString(key);
			StringTokenizer st = new StringTokenizer(value, delim);
			data = new String[st.countTokens()];
			for (int i = 0; i < data.length; i++)
				data[i] = st.nextToken();
		}
		catch (Exception e)
		{
		}
		return data;
	}
	public String[] 					getStringValues(String key)
	{
		return getStringValues(key, ";");
	}
	
	public String[]  					getStringValues(String key, String[] defaultValue)
	{
		String[] data = getStringValues(key, ";");
		// An empty value, or one made only of delimiters, also yields the default.
		if(data.length == 0) return defaultValue;
		
		return data;
	}
	public String[] 					getStringValues(String key, String delim, String[] defaultValue)
	{
		String[] data = getStringValues(key, delim);
		if(data.length == 0) return defaultValue;
		
		return data;
	}
	
	//startsWith
	public Enumeration					getStartsWithKeys(String key) {
		// Matches are collected into a separate Vector, so later changes to the map do not affect
		// the returned enumeration; a null key makes startsWith throw, which is swallowed and
		// leaves the result empty.
		Vector<String> sKeys = new Vector<String>();
		
		try
		{
			Iterator en = propertyNames();
			while(en.hasNext()){
				String name = (String)en.next();
				if(name.startsWith(key)) sKeys.add(name);
			}
		}
		catch (Exception e)
		{
		}
		return sKeys.elements();
	}
	
	@Override
	public Enumeration getLikeKeys(String key) {
		Vector<String> sKeys = new Vector<String>();
		
		try
		{
			Iterator en = propertyNames();
			while(en.hasNext()){
				String name = (String)en.next();
				// Matches the text anywhere in the key; for example, 'db' matches 'main.db.url'.
				if(name.indexOf(key) >= 0) sKeys.add(name);
			}
		}
		catch (Exception e)
		{
		}
		return sKeys.elements();
	}
	
	public Document getDocument(String key) throws Exception {
		// A stored Document is returned as it is, a string is parsed on each call without caching,
		// and any other value or a missing key gives null; a parse failure is rethrown carrying
		// only its message.
		Object obj = getProperty(key);
		if(obj instanceof Document){
			return (Document) obj;
		}else if(obj instanceof String){
			try{
				return StringUtil.parseXML((String)obj);
			}catch(Exception e){
				throw new Exception(e.getMessage());
			}
		}else{
			return null;
		}
	}	
}
