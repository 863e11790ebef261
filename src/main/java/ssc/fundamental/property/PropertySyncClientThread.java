/*
 * Pushes one property change to one remote server on its own thread, while a shared
 * "MemorySyncResult" entry in PropertyHdr records per-server failures. The constructor reads that
 * record and decides whether this run is skipped, and run does nothing when it is. Otherwise run
 * calls the PropertySyncUtil operation chosen by the flag, removes the server's record on success
 * and stores ERR on failure. After every attempted run it checks heap use and requests garbage
 * collection above 80%.
 */
package ssc.fundamental.property;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class PropertySyncClientThread extends Thread {
	private static final Logger LOG = Logger.getLogger(PropertySyncClientThread.class.getName());
	
	private String m_server;
	private String m_userId = null;
	private String m_passwd = null;
	private String m_key;
	private Object m_value;
	private Object m_deleted;
	/**
	 * "A" sends m_value as a whole property, "I" asks for a full reload, and "R" sends added and
	 * deleted row vectors. Any other value syncs nothing, yet still clears the server's record
	 * like a success.
	 */
	private String m_flag;
	private int m_retryCount = 0;
	/**
	 * When true, run returns at once.
	 */
	private boolean m_isErrorStatus = false;

	/**
	 * One map per server holding COUNT, NAME, FIRSTTIME and, after a failure, ERR.
	 */
	private IPropertyCommon prop = null;

	public PropertySyncClientThread(String server, String userId, String passwd, String key, Object value, String flag) {
		// Uses the server as the thread name and no thread group.
		this(null, server, server, userId, passwd, key, value, flag);
	}
	public PropertySyncClientThread(ThreadGroup group, String name, String server, String userId, String passwd, String key, Object value, String flag) {
		this(group, name, server, userId, passwd, key, value, null, flag);
	}
	public PropertySyncClientThread(ThreadGroup group, String name, String server, String userId, String passwd, String key, Object added, Object deleted, String flag) {
		super(group, name);
		LOG.fine("group : " + group + " name : " + name + " server : " + server);
		LOG.fine("userId : " + userId + " passwd : " + (passwd == null ? null : "****") + " key : " + key);
		LOG.fine("added : " + added + " deleted : " + deleted + " flag : " + flag);
		// This setting has no default. A negative value skips every run, zero never skips a server,
		// and a positive N skips it for N runs after an error, then retries.
		m_retryCount = PropertyHdr.getInstance().getInt("ssc.approval.memorySyncRetryCount");
		LOG.fine(" m_retryCount : " + m_retryCount );
		if (m_retryCount < 0) {
			m_isErrorStatus = true;
		} else {
			m_server = server;
			m_userId = userId;
			m_passwd = passwd;
			m_key = key;
			m_value = added;
			m_deleted = deleted;
			m_flag = flag;
			if (name != null) setName(name);

			// The thread that finds no MemorySyncResult creates and registers it, which also runs
			// its prefix handler, and records nothing for its own server.
			prop = PropertyHdr.get("MemorySyncResult");
			if (prop == null) {
				prop = new FileProperty();
				PropertyHdr.set("MemorySyncResult", prop);
			} else {
				HashMap<String, String> info = prop.getHashMap(server);
				// First contact with a server: COUNT starts at 0 and FIRSTTIME at now.
				if (info == null) {
					info = new HashMap<String, String>();
					info.put("COUNT", "0");
					info.put("NAME", name);
					info.put("FIRSTTIME", "" +  System.currentTimeMillis());
					m_isErrorStatus = false;
					prop.setProperty(m_server, info);
				} else {
					setErrorStatus(info);
				}
			}
		}
	}

	/**
	 * With ERR present, construction skips and increments COUNT until COUNT reaches m_retryCount,
	 * then resets and runs. With m_retryCount 2, the next constructions see COUNT 0 (skip), 1
	 * (skip) and 2 (reset and run). Without ERR, a record older than memorySyncTimeout
	 * milliseconds is marked Timeout and skipped.
	 */
	private void setErrorStatus(HashMap<String, String> info) {
		if (m_retryCount < 0) {
			m_isErrorStatus = true;
		} else if (m_retryCount == 0) {
			m_isErrorStatus = false;
		} else if (info.get("ERR") != null) {
			int count = Integer.parseInt(info.get("COUNT"));
			if (count >= m_retryCount) {
				m_isErrorStatus = false;
				info.put("COUNT", "0");
				info.put("FIRSTTIME", "" +  System.currentTimeMillis());
				info.remove("ERR");
				LOG.fine("@@@@@@@@@@@@@@ RETRY " + count + " : Reset :" + m_server);
			} else {
				LOG.fine("@@@@@@@@@@@@@@ RETRY " + count + ":" + m_server);
				count++;
				info.put("COUNT", "" + count);
				m_isErrorStatus = true;
			}
		} else {
			// FIRSTTIME is set only when a record is created or reset, and success removes the
			// record, so this measures how long the server has gone without a successful sync.
			long firstTime = Long.parseLong(info.get("FIRSTTIME"));
			int timeout = PropertyHdr.getInstance().getInt("ssc.approval.memorySyncTimeout");
			// A timeout of zero or less disables the time check.
			if (timeout <= 0) {
				m_isErrorStatus = false;
			} else {
				if (System.currentTimeMillis() - firstTime > timeout) {
					LOG.fine("######## Time out : " + m_server + " ########");
					info.put("ERR", "Timeout");
					info.put("COUNT", "0");
					m_isErrorStatus = true;
				}
			}
		}
	}

	public void run() {
		if (m_isErrorStatus) {
			return;
		}

		LOG.fine(m_server + ":" + m_key + " Start........");
		try {
			if (m_flag.equals("A")) {
				PropertySyncUtil.syncSetProperties(m_server, m_userId, m_passwd, m_key, (IPropertyCommon) m_value);
			} else if (m_flag.equals("I")) {
				PropertySyncUtil.syncReloadProperties(m_server, m_userId, m_passwd, m_key);
			} else if (m_flag.equals("R")) {
				PropertySyncUtil.syncReloadPropertyByRow(m_server, m_userId, m_passwd, m_key, (Vector) m_value, (Vector) m_deleted);
			} 
			LOG.fine(m_server + ":" + m_key + " End............");
			if (prop != null) prop.remove(m_server);
		} catch (Exception e) {
			LOG.severe(" 메모리 Sync중 에러 발생 : " + m_server + ":" + m_key + ":" + e.getMessage());
			if (prop != null) {
				// A NullPointerException message clears the server's record instead of marking
				// ERR, so the next construction treats the server as new.
				if (String.valueOf(e.getMessage()).startsWith("java.lang.NullPointerException")) {
					prop.remove(m_server);
					return;
				}
				HashMap info = prop.getHashMap(m_server);
				// ERR makes later constructions skip this server, counted by setErrorStatus.
				if (info != null) info.put("ERR" , String.valueOf(e.getMessage()));
			}
		} finally {
			// Measures use of the heap currently allocated, not the maximum: 900 MB total with 200
			// MB free gives 700/900, about 77.8%, so no collection is requested.
			long totalMemory = Runtime.getRuntime().totalMemory();
			long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			float usedPercent = ((float) usedMemory / totalMemory) * 100;

			LOG.fine("현재 메모리 사용율은 " + usedPercent + "% 입니다.");

			if (usedPercent >= 80) {
				LOG.info("메모리 사용율이 80% 이상이되어 명시적인 GC를 수행합니다.");
				System.gc();
			}
		}
	}
}
