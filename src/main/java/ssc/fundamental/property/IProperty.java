/*
 * Declares the typed read side of a key-value configuration store, built on the lifecycle,
 * raw-access and output methods of IPropertyCommon. Callers read a key as a boolean, int, long,
 * string, string array, Vector or DOM Document, usually with a fallback default. They can also
 * find keys by prefix or substring, and print or store the whole set. PropertyAdaptor supplies the
 * shared implementation.
 */
package ssc.fundamental.property;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;

public interface  IProperty extends IPropertyCommon {
    public boolean                  	getBoolean(String key, boolean defaultValue);
    public boolean                  	getBoolean(String key);
    public int                      	getInt(String key, int defaultValue);
    public int                      	getInt(String key);
    public long                     	getLong(String key, long defaultValue);
    public long                     	getLong(String key);
    public String[]                 	getStringArray(String key);
    public Vector                   	getVector(String key);
    public String                   	getString(String key, String defaultValue);
    public String                   	getString(String key);
    public void                     	list(PrintWriter out, String header);
    public void                     	list(PrintStream out, String header);
    public Iterator                 	propertyNames();
    
    /**
     * In PropertyAdaptor the value is split at any character of delim, and the overloads that take
     * a default array return it when no token is found.
     */
    public String[]						getStringValues(String key, String delim);
    public String[] 					getStringValues(String key);
		
	public String[]  					getStringValues(String key, String[] defaultValue);
	public String[] 					getStringValues(String key, String delim, String[] defaultValue);
	
	//startsWith
	public Enumeration<String>			getStartsWithKeys(String key);

    public void							store(OutputStream out, String header) throws IOException;
    public void							store(String fileName, String header) throws IOException;
    
	/**
	 * Unlike getStartsWithKeys, this matches keys that contain the given text anywhere.
	 */
	public Enumeration getLikeKeys(String key);

	/**
	 * Declared to throw because a string value may have to be parsed as XML.
	 */
	public Document getDocument(String key) throws Exception;
}
