/*
 * Static facade that forwards each session operation to either CallEJB or CallXmlRpc, depending on
 * SessionConfig.isRemoteCommUsedEJB(). Results pass back unchanged, so callers do not depend on
 * which transport is active. The flag is read again on every call rather than being fixed once by
 * init. connectionTest is the only operation that ignores the flag.
 */
package ssc.engine.session;

import java.util.HashMap;
import java.util.logging.Logger;

import ssc.engine.session.remote.CallEJB;
import ssc.engine.session.remote.CallXmlRpc;

public class SessionHandler
{
	private final static Logger LOG = Logger.getLogger(SessionHandler.class.getName());

	/**
	 * All methods are static, so an instance holds no state; the constructor only logs.
	 */
	public SessionHandler() {
		LOG.fine("SessionHandler Constructed");
	}

	/**
	 *  초기화
	 */
	public static void init() {
		// Only the selected transport's init runs here, so the other class is not initialised by
		// this method.
		if (SessionConfig.isRemoteCommUsedEJB())
			CallEJB.init();
		else
			CallXmlRpc.init();
		LOG.fine("SessionHandler Initialized");
	}

	/**
	 *  Dest의 F Session 정보 조회
	 */
	public static HashMap<String, Object> getAllFSession(String recoveryUrl) {
		// Whatever the chosen class returns, including null, is passed straight back to the caller
		// without checks.
		if (SessionConfig.isRemoteCommUsedEJB())
			return CallEJB.getAllFSession(recoveryUrl);
		else
			return CallXmlRpc.getAllFSession(recoveryUrl);
	}

	/**
	 *  Dest의 B Session 정보 조회
	 */
	public static HashMap<String, Object> getAllBSession(String backupUrl) {
		if (SessionConfig.isRemoteCommUsedEJB())
			return CallEJB.getAllBSession(backupUrl);
		else
			return CallXmlRpc.getAllBSession(backupUrl);
	}

	/**
	 *  Dest의 Session 정보 조회
	 */
	public static SessionInfo getSession(String serverId, String sessionId, String delFlag) {
		// delFlag is forwarded as given; how it is interpreted is decided by the called class, not
		// here.
		if (SessionConfig.isRemoteCommUsedEJB())
			return CallEJB.getSession(serverId, sessionId, delFlag);
		else
			return CallXmlRpc.getSession(serverId, sessionId, delFlag);
	}

	/**
	 *  Dest의 B Session 정보 조회
	 */
	public static SessionInfo getBackupSession(String serverId, String sessionId, String delFlag) {
		if (SessionConfig.isRemoteCommUsedEJB())
			return CallEJB.getBackupSession(serverId, sessionId, delFlag);
		else
			return CallXmlRpc.getBackupSession(serverId, sessionId, delFlag);
	}

	/**
	 *  Dest의 B Session에 Store
	 */
	public static boolean setBackupSession(String serverId, SessionInfo sessionInfo) {
		// The boolean result comes from the transport; this method adds no retry or fallback to
		// the other transport.
		if (SessionConfig.isRemoteCommUsedEJB())
			return CallEJB.setBackupSession(serverId, sessionInfo);
		else
			return CallXmlRpc.setBackupSession(serverId, sessionInfo);
	}

	/**
	 *  Dest의 B Session의Store Time 설정
	 */
	public static void setBackupSessionTime(String sessionId) {
		if (SessionConfig.isRemoteCommUsedEJB())
			CallEJB.setBackupSessionTime(sessionId);
		else
			CallXmlRpc.setBackupSessionTime(sessionId);
	}

	/**
	 *  Dest의 F Session 삭제
	 */
	public static void removeSession(String serverId, String sessionId) {
		if (SessionConfig.isRemoteCommUsedEJB())
			CallEJB.removeSession(serverId, sessionId);
		else
			CallXmlRpc.removeSession(serverId, sessionId);
	}

	/**
	 *  Dest의 B Session 삭제
	 */
	public static void removeBackupSession(String sessionId) {
		if (SessionConfig.isRemoteCommUsedEJB())
			CallEJB.removeBackupSession(sessionId);
		else
			CallXmlRpc.removeBackupSession(sessionId);
	}

	/**
	 *  Dest의 B Session의 key-value 값 설정
	 */
	public static void setBackupGlobalInfo(String sessionId, String key, Object value) {
		if (SessionConfig.isRemoteCommUsedEJB())
			CallEJB.setBackupGlobalInfo(sessionId, key, value);
		else
			CallXmlRpc.setBackupGlobalInfo(sessionId, key, value);
	}

	/**
	 *  Dest의 B Session의 key-value 값 삭제
	 */
	public static void removeBackupGlobalInfo(String sessionId, String key) {
		if (SessionConfig.isRemoteCommUsedEJB())
			CallEJB.removeBackupGlobalInfo(sessionId, key);
		else
			CallXmlRpc.removeBackupGlobalInfo(sessionId, key);
	}

	/**
	 *  Dest의 B Session 확인
	 */
	public static SessionInfo viewBackupSession(String serverId, String sessionId) {
		// The null start value is always overwritten, because both branches assign sessionInfo
		// before the return.
		SessionInfo sessionInfo = null;

		if (SessionConfig.isRemoteCommUsedEJB())
			sessionInfo = CallEJB.viewBackupSession(serverId, sessionId);
		else
			sessionInfo = CallXmlRpc.viewBackupSession(serverId, sessionId);
		return sessionInfo;
	}

	/**
	 * InstanceId에 접속(XML RPC Call)시 Connection Test
	 */
	public static void connectionTest(String serverId, String sec) {
		// This always goes through XML-RPC, even when the EJB flag is set.
		CallXmlRpc.connectionTest(serverId,  sec);

	}

	/**
	 * 세션이 갱신되었을때 B세션도 갱신시간을 갱신함
	 */
	public static boolean syncBackupSessionTime(Object[] arrSid) {
		// The whole id array goes out in one call, and one boolean comes back for the entire
		// batch.
		if(SessionConfig.isRemoteCommUsedEJB())
			return CallEJB.syncBackupSessionTime(arrSid);
		else
			return CallXmlRpc.syncBackupSessionTime(arrSid);
	}
}
