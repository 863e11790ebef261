/*
 * Starts a test server as instance "A" on a free port, with a 1 s session timeout and
 * HealthChecker and GarbageChecker both set to a 1 s period through ssc.timerTask. Each test then
 * polls with SscTestServer.await for the timers' effects on SessionHashStorage and
 * SessionAccessInfo. The same server is started once for both tests and stopped after them, and at
 * that point HealthChecker is expected to be no longer runnable.
 */
package ssc.engine.session.timer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.status.SessionAccessInfo;

/** The timer tasks of ssc.timerTask, started by the start-up and by TimerTaskManager.init. */
public class TimerTaskTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        int port = SscTestServer.freePort();
        base = "http://127.0.0.1:" + port;
        server = SscTestServer.start(SscTestServer.home("timers", port, "ssc.session.timeoutSec=1",
                "ssc.timerTask=HealthChecker=period=1,GarbageChecker=period=1"), "A", port);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        // Stopping the server is expected to have taken the timer tasks down with it.
        assertFalse(TimerTaskManager.getInstance().isRunable("HealthChecker"));
    }

    @Test
    public void healthCheckerSendsQueuedAccessTimesToTheBackup() throws Exception {
        // The first space-separated word of the /app response is taken as the session id.
        String sid = SscTestServer.get(base + "/app", null).body().split(" ")[0];
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) != null));
        // The backup's access time is read before the second request so that the check below can
        // see it advance.
        long before = SessionHashStorage.getAllBSessionTime().get(sid);
        // A short pause lets the next access time be strictly greater on a millisecond clock.
        Thread.sleep(20);
        SscTestServer.get(base + "/app", SscTestServer.cookie(sid));
        // Both conditions together mean a HealthChecker run drained the queue and pushed the new
        // time to the backup.
        assertTrue(SscTestServer.await(() -> SessionAccessInfo.isEmpty()
                && SessionHashStorage.getAllBSessionTime().get(sid) > before));
    }

    @Test
    public void garbageCheckerRemovesIdleEntries() throws Exception {
        Hashtable<String, SessionInfo> info = new Hashtable<String, SessionInfo>();
        info.put("old", new SessionInfo("B"));
        Hashtable<String, Long> time = new Hashtable<String, Long>();
        time.put("old", System.currentTimeMillis() - 102000L);   // timeout 1 s + 100 s grace
        // The same stale entry goes into both the front store and the backup store; GarbageChecker
        // is expected to clear both.
        SessionHashStorage.recoverFrontSession(info, time);
        SessionHashStorage.recoverBackupSession(info, time);
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getFrontSession("old") == null
                && SessionHashStorage.getBackupSession("old") == null));
    }
}
