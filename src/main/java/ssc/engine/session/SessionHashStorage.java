/*
 * Holds the process-wide in-memory session store as a lazily created singleton. It keeps front and
 * backup tables of SessionInfo keyed by session id, each paired with a table of last-store times
 * in milliseconds, plus a short queue of recently removed front ids. Every public method is static
 * and reaches the shared instance through getInstance. Store methods stamp the current time, and
 * the timeout sweeps compare those stamps to drop both entries of an expired id. Recovery methods
 * bulk-load the tables, and the getAll methods hand out clones.
 */
package ssc.engine.session;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 실제 세션 저장공간
 *
 */
public class SessionHashStorage {

	private final static Logger LOG = Logger.getLogger(SessionHashStorage.class.getName());

	private static SessionHashStorage m_instance;	//SessionStorage Self
	private Hashtable<String, SessionInfo> m_frontSession;		//F 세션 정보(인스턴스의 Attribute 저장 공간)
	private Hashtable<String, Long> m_frontSessionTime;		//F 세션 관리 시간
	private Hashtable<String, SessionInfo> m_backupSession;		//B 세션 정보(인스턴스의 Attribute 저장 공간)
	private Hashtable<String, Long> m_backupSessionTime;		//B 세션 관리 시간
    /**
     * LinkedList has no internal locking, so every access to this queue synchronizes on the queue
     * itself; removeFrontSession keeps it at no more than 101 ids.
     */
    private Queue<String> m_removedSID;           // 삭제세션 저장 공간

	private SessionHashStorage()
	{
		// This is only the initial capacity of each Hashtable; the tables grow past it, so it does
		// not limit the number of sessions.
		int maxSessionCount = 1000;

        m_removedSID = new LinkedList<String>();

		m_frontSession = new Hashtable<String, SessionInfo>(maxSessionCount);
		m_frontSessionTime = new Hashtable<String, Long>(maxSessionCount);

		m_backupSession = new Hashtable<String, SessionInfo>(maxSessionCount);
		m_backupSessionTime = new Hashtable<String, Long>(maxSessionCount);
	}

	/**
	 * SessionHashStorage Instance Get
	 */
	private static synchronized SessionHashStorage getInstance()
	{
		// getInstance is synchronized, so concurrent first calls still create exactly one
		// instance.
		if (m_instance == null) {
			m_instance = new SessionHashStorage();
			LOG.info("SessionHashStorage Initialized!!");
		}

		return m_instance;
	}

    /**
     * 삭제된 세션인지 조회
     */
    public static boolean isRemovedSession(String sid) {
        SessionHashStorage hash = getInstance();
        // The lock matches the one removeFrontSession holds while it polls and offers, so contains
        // never sees the queue mid-update.
        synchronized(hash.m_removedSID) {
            return hash.m_removedSID.contains(sid);
        }
    }

    /**
     * 현재 Hashtable에 저장된 Front세션의 수를 리턴함
     */
	public static int frontSessionCount(){
		SessionHashStorage hash = getInstance();
		return hash.m_frontSession.size();
	}

	/**
	 * 현재 Hashtable에 저장된 Backup세션의 수를 리턴함
	 */
	public static int backupSessionCount(){
		SessionHashStorage hash = getInstance();
		return hash.m_backupSession.size();
	}

	/**
	 * HashStorage에 저장된 F Session 정보 리턴
	 */
	public static SessionInfo getFrontSession(String sessionId) {
		SessionHashStorage hash = getInstance();
		// The stored SessionInfo object itself is returned, not a copy, so changes the caller
		// makes show up in the store; an unknown id gives null.
		return hash.m_frontSession.get(sessionId);
	}

	/**
	 * HashStorage에 저장된 B Session 정보 리턴
	 */
	public static SessionInfo getBackupSession(String sessionId) {
		SessionHashStorage hash = getInstance();
		return hash.m_backupSession.get(sessionId);
	}

	/**
	 * HashStorage에 Session 정보 저장
	 */
	public static void storeSession(String sessionId, SessionInfo sessionInfo) {
		try {
			SessionHashStorage hash = getInstance();
			// The time is written before the info, and this timestamp is what
			// removeTimedOutFrontSession measures from, so each store restarts the session's idle
			// clock. A null id or info makes Hashtable throw NullPointerException, which is caught
			// and logged; with a null info the time entry has already been written.
			hash.m_frontSessionTime.put(sessionId, System.currentTimeMillis());
			hash.m_frontSession.put(sessionId, sessionInfo);
		} catch(Exception e) {
            LOG.severe("Session Store Error : " + e.getMessage());
        }
	}

	/**
	 * HashStorage에 BackupSession Store
	 */
	public static void storeBackupSession(String sessionId, SessionInfo sessionInfo) {
		try {
			SessionHashStorage hash = getInstance();
			// This mirrors storeSession for the backup tables; the new timestamp restarts the idle
			// clock used by removeTimedOutBackupSession.
			hash.m_backupSessionTime.put(sessionId, System.currentTimeMillis());
			hash.m_backupSession.put(sessionId, sessionInfo);
		} catch(Exception e) {
            LOG.severe("BackupSession Store Error : " + e.getMessage());
        }
	}

	/**
	 * HashStorage 해당 Session Front Time 재설정
	 */
	public static void storeFrontSessionTime(String sessionId) {
		try {
			SessionHashStorage hash = getInstance();
			// Only the time is refreshed, and no check is made that a front session exists under
			// the id, so this can add a time entry on its own; any exception is silently ignored.
			hash.m_frontSessionTime.put(sessionId, System.currentTimeMillis());
		} catch (Exception e) {

		}
	}

	/**
	 * B세션이 아직 살아있으면 B세션 갱신시간을 갱신함
	 */
	public static void storeBackupSessionTime(String sessionId) {

		try {
			SessionHashStorage hash = getInstance();
			// The guard stops the time table from gaining ids that have no backup session, so an
			// expired or removed backup is not brought back by a late refresh.
			if (hash.m_backupSession.containsKey(sessionId)) {
				hash.m_backupSessionTime.put(sessionId, System.currentTimeMillis());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 세션이 갱신되었을때 B세션도 갱신시간을 갱신함
	 */
	public static boolean syncBackupSessionTime(Object[] arrSid){
		try {
			SessionHashStorage hash = getInstance();
			// Ids not present in the backup table are skipped. A null array throws, which is
			// caught and returns false. Ids handled before a failure keep their new time.
			for(int i=0; i<arrSid.length; i++) {
				if (hash.m_backupSession.containsKey(arrSid[i])) {
					hash.m_backupSessionTime.put((String)arrSid[i], System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			return false;
		}
		// The result is true even when no id in the array matched a backup session.
		return true;
	}

	public static boolean isSession(String sessionId) {
		SessionHashStorage hash = getInstance();
		// Only the front table is checked; backup sessions are tested by isBackupSession.
		return hash.m_frontSession.containsKey(sessionId);
	}

	/**
	 * BS 세션 유무 확인
	 */
	public static boolean isBackupSession(String sessionId) {
		SessionHashStorage hash = getInstance();
		return hash.m_backupSession.containsKey(sessionId);
	}

	/**
	 * 세션 삭제
	 */
	public static void removeFrontSession(String sessionId) {
        try {
            SessionHashStorage hash = getInstance();

            // An absent id does nothing at all; in particular it is not recorded in m_removedSID.
            if (hash.m_frontSession.containsKey(sessionId)) {
                // Each removal has its own try, so a failure on the info table still lets the time
                // entry and the removed-id record be processed.
                try {
                    hash.m_frontSession.remove(sessionId);
                } catch (Exception e) {
                    LOG.severe(e.toString());
                }
                try {
                    hash.m_frontSessionTime.remove(sessionId);
                } catch (Exception e) {
                    LOG.severe(e.toString());
                } 

                try {
                    synchronized(hash.m_removedSID) {
                        // Ids already queued are not added twice. Once the queue holds more than
                        // 100 ids, the oldest is dropped first: from 100 entries an add gives 101,
                        // and the next removal sees 101 > 100, polls to 100, then adds to return
                        // to 101.
                        if(!hash.m_removedSID.contains(sessionId)){
                            if(hash.m_removedSID.size() > 100) {
                                hash.m_removedSID.poll();
                            }
                            hash.m_removedSID.offer(sessionId);
                        }
                    }
                } catch (Exception e) {
                    LOG.severe(e.toString());
                }

                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine("Front SessionInfo removed : " + sessionId);
                }
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
	}

	/**
	 * B 세션 정보 삭제
	 */
	public static void removeBackupSession(String sessionId) {
		try {
			SessionHashStorage hash = getInstance();

			// This mirrors removeFrontSession, except that backup removals are not recorded in
			// m_removedSID.
			if (hash.m_backupSession.containsKey(sessionId)) {
				try {
					hash.m_backupSession.remove(sessionId);
				} catch(Exception e1) {
					LOG.severe("Remove sInfo error: "+e1.getMessage());
				}

				try {
					hash.m_backupSessionTime.remove(sessionId);
				} catch(Exception e2) {
					LOG.severe("Remove sTime error: "+e2.getMessage());
				}

				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("Backup SessionInfo Removed : "+sessionId);
				}
			}
		} catch(Exception e) {
			LOG.severe("Remove error: "+e.getMessage());
		}
	}

	/**
	 * B 세션의 만료시간 체크
	 */
	public static boolean removeTimedOutBackupSession(long sessionTimeoutSec) {
		try {
			if (LOG.isLoggable(Level.FINE)){
				LOG.fine("Start Removing Garbage BackupSession (Timeout: "+sessionTimeoutSec+" secs)");
			}

			// A timeout of zero or less disables the sweep and is the only path that returns
			// false; otherwise true is returned even if the scan failed and was logged.
			if (sessionTimeoutSec <= 0) {
				return false;
			}

			// The parameter is reused to hold milliseconds plus 100 seconds of grace. For example,
			// 1800 becomes 1,800,000 + 100,000 = 1,900,000 ms, so a backup idle for 1,901 s is
			// removed and one idle for 1,899 s is kept.
			sessionTimeoutSec = (sessionTimeoutSec * 1000L)+(100*1000L);

			SessionHashStorage hash = getInstance();
			Enumeration<String> en1 = hash.m_backupSessionTime.keys();
			String str = "";
			long setTime = 0;
			long gabTime = 0;
			int deleteCount = 0;
			int notDeleteCount = 0;
			// The clock is read once, so every entry in this scan is judged against the same
			// instant.
			long currentTime = System.currentTimeMillis();
			while (en1.hasMoreElements())
			{
				str = en1.nextElement();
				// The scan walks the time table, so backup info that has no time entry is never
				// swept.
				setTime = hash.m_backupSessionTime.get(str);
				gabTime = currentTime - setTime;
				
				if (gabTime > sessionTimeoutSec)
				{
					// Both the info and the time entry are dropped, so a swept id leaves nothing
					// behind in either backup table.
					removeBackupSessionTime(hash, str);
					deleteCount++;

					if (LOG.isLoggable(Level.FINE)){
						LOG.fine("Removed Garbage BackupSession : "+str+" ["+gabTime+"]");
					}
				}
				else 
				{
					notDeleteCount++;

					if (LOG.isLoggable(Level.FINE)){
						LOG.fine("Keep up BackupSession : "+str+" ["+gabTime+"]");
					}
				}
			}

			LOG.info("Garbage BackupSession Count ["+deleteCount+"]");
			LOG.info("Keep up BackupSession Count ["+notDeleteCount+"]");
		}
		catch(Exception e) {
			LOG.severe("Garbage remove error: "+e.getMessage());
		}
		
		return true;
	}

	/**
	 * BackupSession 만료시 만료된 Session 정보, Store Time 삭제
	 */
	private static void removeBackupSessionTime(SessionHashStorage hash, String sessionId)
	{
		// Two separate tries let the time entry still be removed even if removing the info throws.
		try {
			hash.m_backupSession.remove(sessionId);
		}
		catch(Exception e1) {
			LOG.severe(e1.getMessage());
		}
		
		try {
			hash.m_backupSessionTime.remove(sessionId);
		}
		catch(Exception e2) {
			LOG.severe(e2.getMessage());
		}
	}

	/**
	 * Remove Timed-out Front Session
	 */
	public static boolean removeTimedOutFrontSession(long sessionTimeoutSec) {
		try {
			if (LOG.isLoggable(Level.FINE)){
				LOG.fine("Start Removing Garbage Session (Timeout: "+sessionTimeoutSec+" secs)");
			}

			if (sessionTimeoutSec <= 0) {
				return false;
			}

			// This uses the same arithmetic as the backup sweep: 600 becomes 700,000 ms. Front
			// sessions removed here do not go through removeFrontSession, so they are not added to
			// m_removedSID and isRemovedSession stays false for them.
			sessionTimeoutSec = (sessionTimeoutSec * 1000L)+(100*1000L);

			SessionHashStorage hash = getInstance();
			Enumeration<String> en1 = hash.m_frontSessionTime.keys();
			String str = "";
			long setTime = 0;
			long gabTime = 0;
			int deleteCount = 0;
			int notDeleteCount = 0;
			long currentTime = System.currentTimeMillis();

			while (en1.hasMoreElements())
			{
				str = en1.nextElement();
				setTime = hash.m_frontSessionTime.get(str);
				gabTime = currentTime - setTime;
				
				if (gabTime > sessionTimeoutSec)
				{
					removeFrontSessionTime(hash, str);
					deleteCount++;

					if (LOG.isLoggable(Level.FINE)){
						LOG.fine("Removed Garbage Session : "+str+" ["+gabTime+"]");
					}
				}
				else 
				{
					notDeleteCount++;
					if (LOG.isLoggable(Level.FINE)){
						LOG.fine("Keep up Session  : "+str+" ["+gabTime+"]");
					}
				}
			}
			
			LOG.info("Garbage Session Count [" + deleteCount + "]");
			LOG.info("Keep up Session Count [" + notDeleteCount + "]");
		}
		catch(Exception e){
			LOG.severe(e.getMessage());
		}
		
		return true;
	}

	/**
	 * Remove Front Session Info and Front Session Store Time
	 */
	private static void removeFrontSessionTime(SessionHashStorage hash, String sessionId) {
		// The info is removed before its time entry, and each removal is guarded separately so the
		// second still runs if the first fails.
		try {
			hash.m_frontSession.remove(sessionId);
		}
		catch(Exception e1) {
			LOG.severe(e1.getMessage());
		}
		
		try {
			hash.m_frontSessionTime.remove(sessionId);
		}
		catch(Exception e2) {
			LOG.severe(e2.getMessage());
		}
	}

	/**
	 * Get all Front Sessions, clearing each one's reserved backup sync flag
	 */
	public static Hashtable<String, SessionInfo> getAllFSessionInfo() {
		SessionHashStorage hash = getInstance();
		Enumeration<String> enm = hash.m_frontSession.keys();

		String str = null;

		while (enm.hasMoreElements())
		{
			str = enm.nextElement();
			// The flag is cleared on the stored objects themselves. The returned clone is shallow
			// and shares these SessionInfo instances. A session removed meanwhile is skipped.
			SessionInfo info = hash.m_frontSession.get(str);
			if (info != null) info.setReservedBackupSync(false);
		}

		return (Hashtable<String, SessionInfo>)hash.m_frontSession.clone();
	}

	/**
	 * Get all Backup Sessions
	 */
	public static Hashtable<String, SessionInfo> getAllBSessionInfo(){
		SessionHashStorage hash = getInstance();
		// The caller gets its own table, so adding or removing keys there does not touch the
		// store; the SessionInfo values, however, are the stored objects.
		return (Hashtable<String, SessionInfo>)hash.m_backupSession.clone();
	}

	/**
	 * Get all Front Sessions
	 */
	public static Hashtable<String, SessionInfo> getAllFSession() {
		SessionHashStorage hash = getInstance();
		return (Hashtable<String, SessionInfo>)hash.m_frontSession.clone();
	}

	/**
	 * Get all Front Session Store time
	 */
	public static Hashtable<String, Long> getAllFSessionTime() {
		SessionHashStorage hash = getInstance();
		// Long values are immutable, so this clone is a fully independent snapshot of the front
		// store times.
		return (Hashtable<String, Long>)hash.m_frontSessionTime.clone();
	}

	/**
	 * Get all Back Session Store time
	 */
	public static Hashtable<String, Long> getAllBSessionTime() {
		SessionHashStorage hash = getInstance();
		return (Hashtable<String, Long>)hash.m_backupSessionTime.clone();
	}

	/**
	 * Restore given Front Sessions and their Store times
	 */
	public static int recoverFrontSession(Hashtable<String, SessionInfo> info, Hashtable<String, Long> time) {
		int rcvCount = 0;

		try {
			SessionHashStorage hash = getInstance();
			// putAll merges into the table: matching ids are overwritten and other ids are kept. A
			// null info throws before anything changes, and the method then returns 0.
			hash.m_frontSession.putAll(info);
			hash.m_frontSessionTime.putAll(time);
			// The count is the total size of the front table after the merge, not how many entries
			// came in; for example, 5 existing plus 3 new ids returns 8.
			rcvCount = hash.m_frontSession.size();
		}
		catch(Exception e) {
			LOG.severe("Recover Front Error: "+e.getMessage());
		}

		return rcvCount;
	}


	/**
	 * 백업세션 복구
	 */
	public static int recoverBackupSession(Hashtable<String, SessionInfo> info, Hashtable<String, Long> time) {
		int rcvCount = 0;

		try {
			SessionHashStorage hash = getInstance();
			hash.m_backupSession.putAll(info);
			hash.m_backupSessionTime.putAll(time);

			// As with the front recovery, this is the total backup table size after the merge; if
			// info merged but time was null, the exception leaves it at 0.
			rcvCount = hash.m_backupSession.size();
		}
		catch(Exception e) {
			LOG.severe("Recover Backup Error: "+e.getMessage());
		}

		return rcvCount;
	}

	/**
	 * 백업세션 복구
	 */
	public static int initBackupSession(Hashtable<String, SessionInfo> sessionSet) {
		int rcvCount = 0;

		try {
			LOG.info("Recover Backup Session - init begin");

			// All recovered sessions share this single timestamp, so they age from the moment of
			// recovery rather than from their earlier store time.
			Long sessionRecoverTime = System.currentTimeMillis();
			SessionHashStorage hash = getInstance();
			Enumeration<String> en1 = sessionSet.keys();
			String str = null;
			while(en1.hasMoreElements()) {
				str = en1.nextElement();
				// Empty ids are skipped and not counted in the returned total.
				if (str != null && !"".equals(str))	{
					hash.m_backupSession.put(str, sessionSet.get(str));
					hash.m_backupSessionTime.put(str, sessionRecoverTime);
					rcvCount++;
				}
			}
			LOG.info("Recover Backup Session - init done");
		}
		catch(Exception e) {
			LOG.severe("Init B: "+e.getMessage());
		}

		return rcvCount;
	}
	/**
	 * 백업세션 복구
	 */
	public static int initBackupSession(HashMap<String, SessionInfo> sessionSet) {
		int rcvCount = 0;

		try {
			LOG.info("Recover Backup Session<HashMap> :: init begin");

			Long sessionRecoverTime = System.currentTimeMillis();
			SessionHashStorage hash = getInstance();
			Iterator<String> en1 = sessionSet.keySet().iterator();
			String str = null;
			SessionInfo sInfo;
			while(en1.hasNext()) {
				str = en1.next();
				if (str != null && !"".equals(str))	{
					sInfo = sessionSet.get(str);
					// HashMap allows null values while Hashtable rejects them, so null entries are
					// logged and skipped here instead of throwing inside the loop.
					if (sInfo != null) {
						if (LOG.isLoggable(Level.FINE)) {
							LOG.fine("Recovered SessionInfo --> " + sInfo.getGlobalInfo().toString());
						}
						// The time is written before the info, the same order storeBackupSession
						// uses.
						hash.m_backupSessionTime.put(str, sessionRecoverTime);
						hash.m_backupSession.put(str, sInfo);
						rcvCount++;
					} else {
						if (LOG.isLoggable(Level.FINE)) {
							LOG.fine("SessionInfo Not Found --> " + str);
						}
					}
				}
			}
			LOG.info("Recover Backup Session<HashMap> :: init done");
		}
		catch(Exception e) {
			LOG.severe("Init B: "+e.getMessage());
		}

		return rcvCount;
	}

	/**
	 * 현재 인스턴스에 생성된 Session 정보를 ByteArrayOutput stream에 쓰기하여 메모리 사용량을 보여줌
	 */
	public static int getAllFSessionMemorySize() {
		SessionHashStorage hash = getInstance();
		Hashtable<String, SessionInfo> tbl = hash.m_frontSession;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
  		int size = 0;

		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// The live front table is serialized, so every SessionInfo and every value in its
			// globalInfo must be Serializable; otherwise writeObject throws, the error is logged
			// and 0 is returned.
			oos.writeObject(tbl);
			// Integer division truncates, so 3,000 bytes gives 2 KB; anything under 1,024 bytes is
			// raised to 1, which means 0 is only returned on failure.
			size = baos.size() / 1024 ; //KB
			if ((size) == 0) {
				size = 1;
			}

		} catch (Exception e) {
			LOG.severe("Memory Size : " + e.getMessage());
		}
		return size;
	}
}
