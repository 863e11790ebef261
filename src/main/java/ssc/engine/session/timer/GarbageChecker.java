/*
 * A timer task that, on each run, evicts timed-out backup and front sessions using the configured
 * session timeout. Only when replication debugging is set to Y does it also clear the session ID
 * change records. With a read target of db it clears them only once they exceed 5000 entries; with
 * any other target it clears them every run. Both settings are read once, at construction.
 */
package ssc.engine.session.timer;

import java.util.TimerTask;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionIdChangeInfo;
import ssc.fundamental.property.PropertyHdr;

public class GarbageChecker extends TimerTask {
	private String readTarget;
	private String debugYN;
	
	public GarbageChecker() {
		System.out.println("=== GarbageChecker Initialized ===");
		readTarget = PropertyHdr.getInstance().getString("common.data.read_target", "None");
		debugYN = PropertyHdr.getInstance().getString("ssc.session.replication.debugYN", "N");
	}
	
	public void run() {
		SessionHashStorage.removeTimedOutBackupSession(SessionConfig.getSessionTimeoutSec());
		SessionHashStorage.removeTimedOutFrontSession(SessionConfig.getSessionTimeoutSec());
		
		if(debugYN.equalsIgnoreCase("Y")){
			if(readTarget.equalsIgnoreCase("db")){
				if(SessionIdChangeInfo.getSessionChangeInfoSize() > 5000){
					SessionIdChangeInfo.clearSessionChangeInfo();
				}
			}else{
				SessionIdChangeInfo.clearSessionChangeInfo();
			}
    	}
	}
}
