/*
 * A timer task that pushes the access times of recently used sessions to the backup instance and
 * uses the outcome to judge whether that backup is alive. On a successful sync it removes exactly
 * the synced IDs from the queue and refreshes the backup's last receive time in ClusterStatus. A
 * failed sync either marks the backup down or, if it is already down, discards the IDs.
 */
package ssc.engine.session.timer;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHandler;
import ssc.engine.session.status.ClusterStatus;
import ssc.engine.session.status.SessionAccessInfo;

public class HealthChecker extends TimerTask {
    private static final Logger LOG = Logger.getLogger(HealthChecker.class.getName());
    private Object[] arrSid;
    private String backupInstanceId = SessionConfig.getBackupInstanceId();

    public HealthChecker() {
        System.out.println("=== HealthChecker Initialized ===");
    }

    @Override
    public void run() {
        try {
            if (!SessionAccessInfo.isEmpty()) {
                // The queue is snapshotted rather than drained, so IDs queued while the sync runs
                // remain for the next run.
                arrSid = SessionAccessInfo.toArray();

                if(LOG.isLoggable(Level.FINE)) LOG.fine("Sync BackupSession Time ( " + arrSid.length + " )" );
                if (SessionHandler.syncBackupSessionTime(arrSid)) {
                	SessionAccessInfo.removeAll(arrSid);
                    ClusterStatus.setLastReceiveTime(backupInstanceId, System.currentTimeMillis());
                } else if(!ClusterStatus.isAlive(backupInstanceId)){
	                   if(LOG.isLoggable(Level.FINE)) LOG.fine("Session time  not sync " + arrSid.length);
	                   SessionAccessInfo.removeAll(arrSid);
                } else {
                    ClusterStatus.removeInstance(backupInstanceId);
                }
            }

        } catch (Exception e) {
            LOG.severe("Health Check : "+e.getMessage());
        }
    }
}
