package ssc.fundamental.db;

import java.util.Hashtable;

/**
 * A row of DBHdr: a Hashtable that takes null values. A null value is kept as a marker and read
 * back as null, and containsKey still finds its key.
 */
public class NullableHashtable extends Hashtable<String, Object> {
    private static final long serialVersionUID = 1L;

    private static final Object NULL = new Object();

    public synchronized Object put(String key, Object value) {
        return unmask(super.put(key, value == null ? NULL : value));
    }

    public synchronized Object get(Object key) {
        return unmask(super.get(key));
    }

    private static Object unmask(Object value) {
        return value == NULL ? null : value;
    }
}
