package ssc.engine.session.remote;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.fundamental.ejb.JNDIHdr;
import ssc.fundamental.util.StringUtil;
import ssc.service.session.remote.EJBRemoteServerSession;
import ssc.service.session.remote.EJBRemoteServerSessionHome;

/**
 * EJB 사용 객체.
 * getXXEJB --> EJB 에서 수행
 */
public class CallEJB {
	private static final Logger LOG = Logger.getLogger(CallEJB.class.getName());
		
	private static final String EJB_JNDI_NAME = "ssc.service.session.remote.JNDIRemoteserverSessionEJB";
	// Backup Instance 용 EJB (최초 생성 후 재사용)
	private static EJBRemoteServerSession remoteEJB = null;
		
	/**
	 * Backup Instance URL
	 */
	private static String backupInstanceUrl;
		
	/**
	 * Must run before the first backup call, because the no-arg lookup reads backupInstanceUrl.
	 * Calling init() again does not affect an EJB that is already cached.
	 */
	public static void init() {
		backupInstanceUrl = SessionConfig.getBackupUrl();
	}

	public static HashMap<String, Object> getAllFSession(String url) {
		// Returns null when the lookup or the remote call fails for the given URL.
		HashMap<String, Object> result = null;
		try {
			result = getEJBRemoteServerSession(url).getAllFSession();
		} catch(Exception e) {
			LOG.warning("BackupSession Recovery Failure : " + e.toString());
		}
		return result;
	}
	
	public static HashMap<String, Object> getAllBSession(String url) {
		HashMap<String, Object> result = null;
		try {
			result = getEJBRemoteServerSession(url).getAllBSession();
		} catch(Exception e) {
			LOG.warning("Session Recovery Failure : " + e.toString());
		}
		return result;
	}
	
	/**
	 * 원격 세션을 조회한다.
	 * @param serverId 원격 서버
	 * @param sessionId 세션 키
	 * @return SessionInfo
	 */
	public static SessionInfo getSession(String serverId, String sessionId) {
		// Returns null both when the remote has no such session and when the URL lookup or EJB
		// call fails. Failures are only logged, so callers cannot tell these cases apart.
		SessionInfo sessionInfo = null;
		
		try {
			String remoteUrl = SessionConfig.getRemoteUrl(serverId);
			// The guard avoids building the log message array when FINE logging is off.
			if (LOG.isLoggable(Level.FINE))
				LOG.fine(StringUtil.genLogMsg(new String[]{"Get Remote Session - Remote URL :", remoteUrl, "] -->", sessionId}));
			sessionInfo = getEJBRemoteServerSession(remoteUrl).getFrontSession(sessionId);
			if (LOG.isLoggable(Level.FINE))
				LOG.fine(StringUtil.genLogMsg(new String[]{"Get Remote Session Complete [", serverId, "] -->", sessionId}));
		} catch (Exception e) {
			LOG.warning("EJB Communication Error --> " + e.toString());
		}

		return sessionInfo;
	}

	/**
	 * 원격 세션을 조회한다.
	 * @param serverId 원격 서버
	 * @param sessionId 세션 키
	 * @param delFlag 삭제 여부
	 * @return SessionInfo
	 */
	public static SessionInfo getSession(String serverId, String sessionId, String delFlag) {
		SessionInfo sessionInfo = null;
		
		try {
			String remoteUrl = SessionConfig.getRemoteUrl(serverId);
			
			if (LOG.isLoggable(Level.FINE))
				LOG.fine(StringUtil.genLogMsg(new String[]{"Get Remote Session - Remote URL :", remoteUrl, "] -->", sessionId}));
			sessionInfo = getEJBRemoteServerSession(remoteUrl).getFrontSession(sessionId, delFlag);
			if (LOG.isLoggable(Level.FINE))
				LOG.fine(StringUtil.genLogMsg(new String[]{"Get Remote Session Complete [", serverId, "] -->", sessionId}));
		} catch (Exception e) {
			LOG.warning("EJB Communication Error --> " + e.toString());
		}

		return sessionInfo;
	}
	
	/**
	 * 지정된 Remote Backup Instance 에 저장 된 세션을 조회한다.
	 * @param serverId Remote instanceId
	 * @param sessionId 세션 키
	 * @param delFlag 세션 정보 삭제 여부
	 * @return SessionInfo
	 */
	public static SessionInfo getBackupSession(String serverId, String sessionId, String delFlag) {
		SessionInfo sessionInfo = null;
		try {
			if (LOG.isLoggable(Level.FINE)) 
				LOG.fine(StringUtil.genLogMsg(new String[]{"Get BackupSession [", serverId, "] -->", sessionId, "Delete :", delFlag}));
			// serverId is resolved through the remote URL table. This is not the configured backup
			// URL that the no-arg lookup uses.
			String backupUrl = SessionConfig.getRemoteUrl(serverId);
			sessionInfo = getEJBRemoteServerSession(backupUrl).getBackupSession(sessionId, delFlag);
		} catch (Exception e) {
			LOG.warning("EJB Communication Error --> " + e.toString());
		}
		
		return sessionInfo;
	}
	
	/**
	 * 현재 서버의 세션을 Backup Instance 에 저장한다.
	 * @param sessionId 세션 키
	 * @param sessionInfo SessionInfo
	 * @return 저장 성공여부
	 */
	public static boolean setBackupSession(String sessionId, SessionInfo sessionInfo) {
		if (LOG.isLoggable(Level.FINE))
			LOG.fine("Store Backup SessionInfo --> " + sessionId);
		boolean result = false;
		
		// reservedBackupSync marks a session whose backup copy may be stale. It is cleared only
		// after the remote store returns, and set when the call throws or no backup EJB is
		// available.
		try {
			EJBRemoteServerSession remoteSession = getEJBRemoteServerSession();
			if (remoteSession != null) {
				remoteSession.setBackupSession(sessionId, sessionInfo);
				sessionInfo.setReservedBackupSync(false);
				result = true;
			}
			else {
				LOG.fine("RemoteSessionEJB IS NULL");
				sessionInfo.setReservedBackupSync(true);
			}
		} catch (Exception e) {
			remoteEJB = null;
			sessionInfo.setReservedBackupSync(true);
			LOG.warning("Session Backup Error : " + e.toString());
		}
		return result;
	}
	
	/**
	 * 전역 세션을 Backup Instance 의 세션정보를 Reset 한다.
	 * @param sessionId 세션 키
	 */
	public static void setBackupSessionTime(String sessionId) {
		// Does nothing when the backup EJB is unavailable; only exceptions are logged.
		try {
			EJBRemoteServerSession remoteSession = getEJBRemoteServerSession();
			if (remoteSession != null) {
				remoteSession.setBackupSessionTime(sessionId);
			}
		} catch(Exception e) {
			remoteEJB = null;
			LOG.warning("Reset BackupSession Time Error : " + e.toString());
		}	
	}
	
	/**
	 * 전역 세션과 Backup Instance 의 세션 정보를 동기화 시키기 위한 세션시간 설정.
	 * @param arrSid 세션 ID Object 배열
	 * @return 동기화 성공여부
	 */
	public static boolean syncBackupSessionTime(Object[] arrSid) {
		// Returns false when no backup EJB could be obtained or the remote call throws.
		boolean result = false;
		try {
			EJBRemoteServerSession remoteSession = getEJBRemoteServerSession();
			if (remoteSession != null) {
				result = remoteSession.syncBackupSessionTime(arrSid);
			}
		} catch(Exception e) {
			remoteEJB = null;
			LOG.warning("Reset BackupSession Time Error : " + e.toString());
		}
		return result;
	}
	
	/**
	 * instance 세션을 삭제한다.
	 * @param serverId 원격 서버
	 * @param sessionId 세션 정보
	 */
	public static void removeSession(String serverId, String sessionId) {
		if (LOG.isLoggable(Level.FINE))
			LOG.fine(StringUtil.genLogMsg(new String[]{"InstanceId -->", serverId, "SessionId :", sessionId}));
		
		try {
			String backupUrl = SessionConfig.getRemoteUrl(serverId);
			getEJBRemoteServerSession(backupUrl).removeFrontSession(sessionId);
		} catch(Exception e) {
			LOG.warning("EJB Communication Error --> " + e.toString());
		}
	}
	
	/**
	 * backup instance 의 세션을 삭제한다.
	 * @param sessionId 세션 정보
	 */
	public static void removeBackupSession(String sessionId) {
		try {
			LOG.fine("Remove BackupSessionId : " + sessionId);
			EJBRemoteServerSession remoteSession = getEJBRemoteServerSession();
			if (remoteSession != null) {
				remoteSession.removeBackupSession(sessionId);
			}
		} catch (Exception e) {
			remoteEJB = null;
			LOG.warning("EJB Communication Error --> " + e.toString());
		}
	}
	
	/**
	 * Backup Instance 에 고객 정보를 저장한다.
	 * @param sessionId 세션 키
	 * @param key 정보 키
	 * @param value 정보
	 */
	public static void setBackupGlobalInfo(String sessionId, String key, Object value) {
		SessionInfo sInfo = SessionHashStorage.getFrontSession(sessionId);
		// Only sessions present in local front storage are forwarded. For an unknown id, nothing
		// is sent and no flag changes.
		if(sInfo != null) {
			try {
				if (LOG.isLoggable(Level.FINE))
					LOG.fine("Global Session : " + sessionId + " --> " + key + " [" + value.toString() + "]");
				EJBRemoteServerSession remoteSession = getEJBRemoteServerSession();
				if(remoteSession != null) {
					remoteSession.putGlobalInfo(sessionId, key, value);
				}
			} catch(Exception e) {
				remoteEJB = null;
				LOG.severe(e.toString());
				// A failed remote update flags the local session so its backup can be
				// resynchronised later.
				sInfo.setReservedBackupSync(true);		
			}
		}
	}
	
	/**
	 * Backup Instance 의 Global Info 를 삭제한다.
	 * @param sessionId 세션 키
	 * @param key 정보 키
	 */
	public static void removeBackupGlobalInfo(String sessionId, String key) {
		SessionInfo sInfo = SessionHashStorage.getFrontSession(sessionId);
		if(sInfo != null) {
			try {
				if (LOG.isLoggable(Level.FINE))
					LOG.fine(StringUtil.genLogMsg(new String[]{"SessionId : ", sessionId, "--> ", key}));
				EJBRemoteServerSession remoteSession = getEJBRemoteServerSession();
				if(remoteSession != null) {
					remoteSession.removeGlobalInfo(sessionId, key);
				}
			} catch(Exception e) {
				remoteEJB = null;
				LOG.severe(e.toString());
				sInfo.setReservedBackupSync(true);		
			}
		}
	}
	
	/**
	 * Backup Instance 의 세션정보를 조회한다.
	 * @param serverId 원격 서버
	 * @param sessionId 정보 키
	 */
	public static SessionInfo getBackupSession(String serverId, String sessionId) {
		SessionInfo sessionInfo = null;
		String backupUrl = null;

		try {
			backupUrl = SessionConfig.getRemoteUrl(serverId);
			sessionInfo = getEJBRemoteServerSession(backupUrl).getBackupSession(sessionId);
			
		} catch (Exception e) {
			LOG.warning("EJB Communication Error --> " + e.toString());
		}

		return sessionInfo;
	}
	
	/**
	 * Backup Instance 의 세션정보를 조회한다.
	 * @param serverId 원격 서버
	 * @param sessionId 정보 키
	 */
	public static SessionInfo viewBackupSession(String serverId, String sessionId) {
		SessionInfo sessionInfo = null;
		String backupUrl = null;

		try {
			backupUrl = SessionConfig.getRemoteUrl(serverId);
			sessionInfo = getEJBRemoteServerSession(backupUrl).viewBackupSession(sessionId);
			
		} catch (Exception e) {
			LOG.warning("EJB Communication Error --> " + e.toString());
		}

		return sessionInfo;
	}
	
	/**
	 * Backup Instance 의 EJBRemoteServerSession을 반환한다.
	 * @return EJBRemoteServerSession
	 */
	public static EJBRemoteServerSession getEJBRemoteServerSession() {
		// Creates the backup EJB on first use and caches it. A failed lookup leaves remoteEJB
		// null, so this returns null and the next call tries again. Once set, the cached stub is
		// reused until a call on it fails: that caller drops it, and the next call looks it up again.
		try {
			if(remoteEJB != null)
				return remoteEJB;
			remoteEJB = getEJBRemoteServerSession(backupInstanceUrl);
			if (LOG.isLoggable(Level.FINE))
				LOG.fine("Create EJB for backup OK : [" + backupInstanceUrl + "] " + remoteEJB.toString());
		} catch(ConnectException ce) {
			LOG.warning("Remote EJB Connect Failure : " + ce.getMessage());
		} catch(Exception e) {
			LOG.severe("Create Remote EJB Failure : " + e.toString());
		}
		return remoteEJB;
	}
	
	/**
	 * EJBRemoteServerSession을 반환한다.
	 * @param url URL
	 * @return EJBRemoteServerSession
	 */
	public static EJBRemoteServerSession getEJBRemoteServerSession(String url) throws Exception {
		
		// Unlike the no-arg overload, this does a fresh JNDI lookup and create() on every call and
		// passes any failure to the caller.
      	EJBRemoteServerSessionHome remoteSessionHome 	= (EJBRemoteServerSessionHome) JNDIHdr.getHome(url, EJB_JNDI_NAME);
       	return remoteSessionHome.create();
		
	}
}
