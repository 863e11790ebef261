/*
 * Restores sessions on startup by pulling session tables from peer servers and loading them into
 * local storage. init first asks the recovery URL for F sessions and passes them to
 * recoverBackupSession. It then asks the backup URL for B sessions and passes them to
 * recoverFrontSession. Either step is skipped when its URL is null. Each fetch returns a map
 * holding an INFO table of SessionInfo and a TIME table of Long values, and a failure in the first
 * step is logged without stopping the second.
 */
package ssc.engine.session;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

public class SessionRecovery {
	private static final Logger LOG = Logger.getLogger(SessionRecovery.class.getName());

	public static void init() {
		int rcvCount = 0;
		// [1] Session Recovery Url Check - Backup원본세션
		String backupUrl = SessionConfig.getBackupUrl();
		String recoveryUrl = SessionConfig.getRecoveryUrl();

		if (recoveryUrl != null) {
			// [2] Target RemoteSever에서 BackupSession 정보(Hashtable) 구성
			// F(S)_Session 복구
			LOG.fine("Begin Backup Session Recovering...");
			try {
				HashMap<String, Object> result = SessionHandler.getAllFSession(recoveryUrl);
				// A null result, or a map without exactly two entries, is treated as nothing to
				// recover.
				if (result != null && result.size() == 2) {
					Hashtable<String, SessionInfo> info = (Hashtable<String, SessionInfo>) result.get("INFO");
					Hashtable<String, Long> time = (Hashtable<String, Long>) result.get("TIME");
					// The "identified" suffix only notes that both tables are the same size;
					// recovery goes ahead either way.
					LOG.info("Target Backup Session Count [" + info.size() + "]"
							+ (info.size() == time.size() ? " identified" : ""));
					// Recovery runs only when both tables are non-empty; for example, 5 INFO
					// entries and 0 TIME entries just logs "5:0".
					if (info.size() > 0 && time.size() > 0) {
						rcvCount = SessionHashStorage.recoverBackupSession(info, time);
						// rcvCount is the count that storage reports; "OK" is added only when it
						// equals the number of INFO entries.
						LOG.info("Backup Session Sync [" + rcvCount + "]" + ((info.size() == rcvCount) ? " OK" : ""));
					} else
						LOG.info("Backup Session [Info:Time=" + info.size() + ":" + time.size() + "]");
				} else
					LOG.info("Recovery Target Backup Session Not Found!!");
			} catch (Exception e) {
				// Catches every exception, including a ClassCastException from the unchecked
				// casts, so the B-session step below still runs.
				LOG.warning("Backup Session Recovery Failure : " + e.toString());
			}
		}

		if (backupUrl != null) {
			// [3] Target RemoteSever 에서 Session 정보(Hashtable) 구성
			// B(S)_Session 복구
			LOG.fine("Begin Front Session Recovering...");
			try {
				HashMap<String, Object> result = SessionHandler.getAllBSession(backupUrl);
				if (result != null && result.size() == 2) {
					Hashtable<String, SessionInfo> info = (Hashtable<String, SessionInfo>) result.get("INFO");
					Hashtable<String, Long> time = (Hashtable<String, Long>) result.get("TIME");
					LOG.info("Target Front Session Count [" + info.size() + "]"
							+ (info.size() == time.size() ? " identified" : ""));
					if (info.size() > 0 && time.size() > 0) {
						rcvCount = SessionHashStorage.recoverFrontSession(info, time);
						LOG.info("Front Session Sync [" + rcvCount + "]" + ((info.size() == rcvCount) ? " OK" : ""));
					} else
						LOG.info("Front Session [Info:Time=" + info.size() + ":" + time.size() + "]");
				} else
					LOG.info("Recovery Target Front Session Not Found!!");
			} catch (Exception e) {
				LOG.warning("Front Session Recovery Failure : " + e.toString());
			}
		}
	}
}
