/*
 * Keeps a static, process-wide Hashtable that maps a session id to a map of strings; callers fill
 * it with setSessionChangeInfo and read, count or clear the shared table through the other static
 * methods.
 */
package ssc.engine.session;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static table of change info keyed by session id; empty until the start-up's init.
 */
public class SessionIdChangeInfo 
{
	private final static Logger LOG = Logger.getLogger(SessionIdChangeInfo.class.getName());
	private static Hashtable<String, HashMap<String, String>> sidChgInfo = new Hashtable<String, HashMap<String, String>>();
	
	public static void init() {
		// A new table replaces the old one, so any reference taken earlier from
		// getSessionChangeInfo keeps pointing at the old table.
		sidChgInfo = new Hashtable<String, HashMap<String, String>>();
		LOG.fine("SessionChangeInfo Initialized");
	}

	public static Hashtable<String, HashMap<String, String>> getSessionChangeInfo() {
		// This returns the live table, not a copy, so changes made through it affect every caller.
		return sidChgInfo;
	}

	public static void setSessionChangeInfo(String sid, HashMap<String, String> map) {
		// Hashtable rejects a null sid or map with NullPointerException, and a repeated sid
		// replaces its earlier map.
		sidChgInfo.put(sid, map);
	}

	public static int getSessionChangeInfoSize() {
		return sidChgInfo.size();
	}

	public static void clearSessionChangeInfo() {
		if(sidChgInfo != null) {
			int count = sidChgInfo.size();
			if(count > 0) {
				sidChgInfo.clear();
				if(LOG.isLoggable(Level.FINE))
					LOG.fine("SessionChangeInfo is cleared ("+count+")");
			}
		}
	}
	
	
}
