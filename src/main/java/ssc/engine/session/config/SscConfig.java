/*
 * Supplies fixed property-source descriptors for server-side clustering and maps handler keys to
 * class names. Each descriptor is a fully qualified class name, a semicolon, and a dotted key.
 */
package ssc.engine.session.config;

import java.util.Hashtable;

/*
 *
 *   Server Side Clustering Configuration....
 *
 */
public class SscConfig {

	private static final String MS_INSTANCE = "ssc.fundamental.property.DBProperty;ssc.instance";
	private static final String CLUSTER_CONFIG = "ssc.fundamental.property.DBProperty;ssc.session";
	private static final String GLOBAL_SESSION = "ssc.fundamental.property.DBProperty;ssc.session.metaformat";
	private static final String LOCAL_SESSION = "ssc.fundamental.property.DBProperty;ssc.session.metaformat";
	private static final String TOTAL_SESSION = "ssc.fundamental.property.DBProperty;ssc.session.metaformat";

	/**
	 * Joins four descriptors with commas. The metaformat descriptor appears twice, because
	 * GLOBAL_SESSION and LOCAL_SESSION share a value.
	 */
	public static String getMSProperties() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(MS_INSTANCE);
		sb.append(",");
		sb.append(CLUSTER_CONFIG);
		sb.append(",");
		sb.append(GLOBAL_SESSION);
		sb.append(",");
		sb.append(LOCAL_SESSION);
		
		return sb.toString();
	}
	
	/**
	 * Returns all five descriptors, keyed by their constant names.
	 */
	public static Hashtable<String,String> loadStartupConfig () throws Exception {
		Hashtable<String,String> propHash = new Hashtable<String, String>();
		
		propHash.put("MS_INSTANCE",MS_INSTANCE);
		propHash.put("CLUSTER_CONFIG",CLUSTER_CONFIG);
		propHash.put("GLOBAL_SESSION",GLOBAL_SESSION);
		propHash.put("LOCAL_SESSION",LOCAL_SESSION);
		propHash.put("TOTAL_SESSION",TOTAL_SESSION);
		
		return propHash;
	}

	/**
	 * Returns null for any key other than the two recognized ones; a null handler throws
	 * NullPointerException from equals.
	 */
	public static String getHandlerClassName(final String handler) {
		String className = null;
		
		if(handler.equals("ssc.session.handler")) {
			className = "ssc.engine.session.SessionConfig";
		} else if(handler.equals("ssc.session.metaformat.handler")) {
			className = "ssc.engine.session.SessionFormat";
		}
		
		return className;
	}
}
