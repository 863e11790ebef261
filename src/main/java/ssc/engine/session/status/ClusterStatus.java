/*
 * Tracks which peer instances are alive by the time each last sent a heartbeat, kept in one static
 * table shared by all callers. Each received heartbeat adds or refreshes an entry, and a periodic
 * sweep drops any entry older than the timeout computed in init. An instance counts as alive
 * exactly while it has an entry. init must run before aliveCheck; otherwise the timeout stays zero
 * and every entry older than the current millisecond is dropped.
 */
package ssc.engine.session.status;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;

public class ClusterStatus {
    private static Hashtable<String, Long> instanceStatus = new Hashtable<String, Long>();
    private static int checkSecs;
    private static final Logger LOG = Logger.getLogger(ClusterStatus.class.getName());

    public static void init() {
    	// The timeout in milliseconds is three heartbeat intervals plus one second of slack. For
    	// example, an interval of 2000 gives 7000, so two missed beats still leave an instance
    	// alive.
    	checkSecs = (SessionConfig.getMulticastInterval() * 3) + 1000;
    }

    public static void setLastReceiveTime(String insId, long curTime) {
        // Logs only the first time an instance is seen, so repeated heartbeats just refresh its
        // time.
        if (!instanceStatus.containsKey(insId))
            LOG.info("Cluster instance [" + insId + "] is Running now");
        instanceStatus.put(insId, new Long(curTime));
    }

    public static Long getLastReceiveTime(String insId) {
        return instanceStatus.get(insId);
    }

    public static void removeInstance(String insId) {
        if (instanceStatus.containsKey(insId)) {
            instanceStatus.remove(insId);
            LOG.info("Cluster instance [" + insId + "] is Shutdown now");
        }
    }

    public static boolean isAlive(String insId) {
        return instanceStatus.containsKey(insId);
    }

    public static void aliveCheck(long currTime) {
        String insId = null;
        long lastTime = 0;

        Enumeration<String> enu = instanceStatus.keys();
        while (enu.hasMoreElements()) {
            insId = enu.nextElement();
            Long last = instanceStatus.get(insId);
            if (last == null) continue;   // removed meanwhile
            lastTime = last.longValue();

            // The comparison is strict, so an entry exactly checkSecs old survives this sweep.
            if ((currTime - lastTime) > checkSecs) {
                instanceStatus.remove(insId);
                LOG.info("Cluster instance [" + insId + "] is Shutdown now");
            }
        }
    }
}
