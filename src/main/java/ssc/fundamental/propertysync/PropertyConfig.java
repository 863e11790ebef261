/*
 * Holds four memory-log path and file-name settings. Each is read once from the default property
 * instance when the class is first initialized, so later property changes are not seen.
 */
package ssc.fundamental.propertysync;

import ssc.fundamental.property.PropertyHdr;

public class PropertyConfig {

	public static final String  MEMORY_LOG_PATH		= getProperty("ssc.approval.memory.logpath");
	public static final String  MEMORY_LOG_FILE		= getProperty("ssc.approval.memory.logname");
	public static final String  MEMORY_DATA_FILE	= getProperty("ssc.approval.memory.dataname");
	public static final String  PROPERTY_LOG_FILE	= getProperty("ssc.approval.memory.recvlog");


	private static String getProperty(String key){
		return (String)PropertyHdr.getInstance().getProperty(key);
	}

}
