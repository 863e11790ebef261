package ssc.engine.session.backup;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHandler;

/**
 * WAS 클러스터에서 현재 WAS가 아닌 다른 WAS에서 운영하는 백업세션 GlobalInfo 제거
 */
public class RemoveGlobalInfo implements Runnable {
	private String sessionId;
	private String key;

	public RemoveGlobalInfo(String sessionId, String key) {
		this.sessionId = sessionId;
		this.key = key;
	}

	/**
	 * Outside running mode this task does nothing, and the global value is kept.
	 */
	public void run() {
		if (SessionConfig.isRunningMode())
			SessionHandler.removeBackupGlobalInfo(sessionId, key);
	}
}
