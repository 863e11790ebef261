/*
 * Declares the lifecycle and raw-access contract that property stores share. init takes an
 * argument table, and reload rebuilds the contents from it. getProperty and setProperty read and
 * write untyped values. The store methods write the contents out and the list methods render them
 * for reading. The interface extends Serializable so that a whole store can be written as one
 * object.
 */
package ssc.fundamental.property;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public interface  IPropertyCommon extends Serializable{
	
	public void init(Hashtable<String, Object> args) throws Exception;
	public void reload() throws Exception;
	public Object remove(Object key);

    public int size();
    
	public void store() throws IOException;
	public void store(String fileName) throws IOException;
	public void store(OutputStream out) throws IOException;
	
	public void list(PrintStream out) throws IOException;
	public void list(PrintWriter out) throws IOException;
	public StringBuilder list(StringBuilder out, String header) throws IOException;
	
	//convert하지 않는다.
	public Hashtable<String, Object> 	getArgs();
	public void 	setArgs(Hashtable<String, Object> args);


	public HashMap<String, String> 		getHashMap(String key);

    public Object                   	getProperty(String key);
    public Object                   	getProperty(String key, Object defaultValue);
    public Object                   	setProperty(String key, Object value);  

}
