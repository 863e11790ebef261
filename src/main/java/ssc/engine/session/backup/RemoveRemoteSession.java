/*
 * Runs as a task that asks SessionHandler to remove one session, identified by server ID and
 * session ID.
 */
package ssc.engine.session.backup;

import ssc.engine.session.SessionHandler;

/**
 * [백업세션 수신WAS] WAS 클러스터에서 세션 제거
 */
public class RemoveRemoteSession implements Runnable {
	private String sessionId;
	private String serverId;

	public RemoveRemoteSession(String serverId, String sessionId) {
		this.serverId = serverId;
		this.sessionId = sessionId;
	}

	public void run() {
		SessionHandler.removeSession(serverId, sessionId);
	}
}
