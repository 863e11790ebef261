/*
 * Estimates how much memory the session store takes by serializing the whole table returned by
 * SessionHashStorage.getAllFSession into an in-memory byte stream and measuring its length in
 * kilobytes. It also reports the JVM's total heap in kilobytes. Each call serializes the table
 * again, so the cost grows with the number of stored sessions.
 */
package ssc.engine.session;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.logging.Logger;

public class SessionMemory {
	private static final Logger LOG = Logger.getLogger(SessionMemory.class.getName());

	/**
	 * 세션 Storage Memory Size를 검색
	 */
	public static int getSessionMemorySize() {
		Hashtable<String, SessionInfo> tbl = SessionHashStorage.getAllFSession();
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		int size = 0;
		try {
			// Hashtable Object Serialize를 이용한 Size Calc.
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(tbl);
			// Integer division truncates, so 3,500 bytes gives 3 KB, and anything under 1024 bytes
			// gives 0, which is then raised to 1.
			size = baos.size() / 1024;
			if (size == 0)
				size = 1;
		} catch (Exception e) {
			LOG.severe("Session Mem Size: " + e.getMessage());
		}
		// Returns 0 only when serialization threw, for example on a value that cannot be
		// serialized; a successful run returns at least 1.
		return size;
	}

	public static int getTotalMemorySize() {
		// totalMemory is the heap the JVM has reserved, in bytes, not the heap in use.
		return (int) (Runtime.getRuntime().totalMemory() / 1024);
	}

	/**
	 * Does the same measurement as getSessionMemorySize and also logs both totals at INFO.
	 */
	public static int getMemorySize() {
		Hashtable<String, SessionInfo> tbl = SessionHashStorage.getAllFSession();
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		int size = 0;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(tbl);
			size = baos.size() / 1024;
			if (size == 0)
				size = 1;
			LOG.info("Total Memory Size   : " + (Runtime.getRuntime().totalMemory() / 1024) + " (KB)");
			LOG.info("Session Memory Size : " + size + " (KB)");
		} catch (Exception e) {
			LOG.severe("Total Mem Size: " + e.getMessage());
		}
		return size;
	}
}
