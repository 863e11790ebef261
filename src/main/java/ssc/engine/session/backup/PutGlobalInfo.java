package ssc.engine.session.backup;

import ssc.engine.session.SessionHandler;

/**
 * WAS 클러스터에서 현재 WAS가 아닌 다른 WAS에서 운영하는 백업세션 GlobalInfo 설정
 */
public class PutGlobalInfo implements Runnable {
	private String sessionId;
	private String key;
	private Object value;

	public PutGlobalInfo(String sessionId, String key, Object value) {
		this.sessionId = sessionId;
		this.key = key;
		this.value = value;
	}

	/**
	 * Sets the global value on a backup session owned by another server; sessionId, key and value
	 * are passed through unchanged.
	 */
	public void run() {
		SessionHandler.setBackupGlobalInfo(sessionId, key, value);
	}
}
