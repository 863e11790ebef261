/*
 * Runs as a task that has SessionHandler extend the time of one backup session, given its session
 * ID.
 */
package ssc.engine.session.backup;

import ssc.engine.session.SessionHandler;

/**
 * [백업세션 수신WAS] WAS 클러스터에서 백업세션시간 연장
 */
public class SetBackupSessionTime implements Runnable {
	private String sessionId;

	public SetBackupSessionTime(String sessionId) {
		this.sessionId = sessionId;
	}

	public void run() {
		SessionHandler.setBackupSessionTime(sessionId);
	}
}
