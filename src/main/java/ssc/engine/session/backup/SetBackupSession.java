package ssc.engine.session.backup;

import ssc.engine.session.SessionHandler;
import ssc.engine.session.SessionInfo;

/**
 * [백업세션 수신WAS] 백업세션관리, WAS 클러스터에서 현재 WAS가 아닌 다른 WAS에서 운영하는 세션을 현재 WAS에 백업으로 관리하기 위해 SessionStorage에 설정
 */
public class SetBackupSession implements Runnable {
	private String sessionId;
	private SessionInfo sessionInfo;

	public SetBackupSession(String sessionId, SessionInfo sessionInfo) {
		this.sessionId = sessionId;
		this.sessionInfo = sessionInfo;
	}

	/**
	 * Stores the given SessionInfo as this server's backup copy of a session run by another
	 * server.
	 */
	public void run() {
		SessionHandler.setBackupSession(sessionId, sessionInfo);
	}
}
