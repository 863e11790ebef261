/*
 * Checks the shared TimerTaskManager singleton by giving init a Hashtable of task names mapped to
 * semicolon-separated settings, together with the id of the instance it runs on, and then asking
 * isRunable. The same manager serves every test, so each test stops the task it left running. The
 * tests cover filtering by runInstanceID, restarting a task of a class named in the settings, and
 * a firstTime already in the past. A HealthChecker run is detected by what its logger publishes.
 */
package ssc.engine.session.timer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import ssc.engine.session.status.SessionAccessInfo;

/** TimerTaskManager's settings: runInstanceID, firstTime, class and period, at init and at a restart. */
public class TimerTaskManagerTest {

    @Test
    public void runInstanceIdLimitsATaskToTheNamedInstances() throws Exception {
        TimerTaskManager ttm = TimerTaskManager.getInstance();
        Hashtable<String, String> tasks = new Hashtable<String, String>();
        // These two keys differ only in case, so the table holds both. Running as instance "A",
        // only the one whose runInstanceID list includes A is expected to be runnable.
        tasks.put("HealthChecker", "period=60;runInstanceID=B|C");
        tasks.put("healthChecker", "period=60;runInstanceID=B|A");
        ttm.init(tasks, "A");
        assertFalse(ttm.isRunable("HealthChecker"));
        assertTrue(ttm.isRunable("healthChecker"));
        // Only the runnable task is stopped, so it cannot keep firing into the next tests on the
        // shared manager.
        ttm.stopTask("healthChecker");
    }

    /** A task of its own class, which counts its runs. */
    public static class Counter extends TimerTask {
        /**
         * The count is static because the test never holds the instance that the manager runs, so
         * runs are counted on the class.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        public void run() {
            RUNS.incrementAndGet();
        }
    }

    @Test
    public void aTaskOfItsOwnClassStartsAgainAsConfigured() throws Exception {
        TimerTaskManager ttm = TimerTaskManager.getInstance();
        Hashtable<String, String> tasks = new Hashtable<String, String>();
        tasks.put("Counter", "period=1;runInstanceID=B|A;class=" + Counter.class.getName());
        ttm.init(tasks, "A");
        // The class= setting names this nested class, and the task is expected to run under that
        // name once init returns.
        assertTrue(ttm.isRunable("Counter"));
        ttm.stopTask("Counter");
        // After a stop, startTask for instance "A" is expected to report true and schedule the
        // task again with its configured settings.
        assertTrue(ttm.startTask("Counter", "A"));
        // The count is reset after the restart, so only runs inside the sleep below are counted.
        Counter.RUNS.set(0);
        // A 1500 ms wait with a 1 s period leaves room for runs at about 0 s and 1 s; a third run
        // would mean the period was not kept.
        Thread.sleep(1500);
        ttm.stopTask("Counter");
        // a period of one second, as in init
        assertTrue(Counter.RUNS.get() + " runs", Counter.RUNS.get() <= 2);
    }

    @Test
    public void aFirstTimeInThePastWaitsForTheNextPeriodBoundary() throws Exception {
        // a HealthChecker run with an access queued and no backup logs "Health Check"
        final List<String> runs = new CopyOnWriteArrayList<String>();
        // Every message HealthChecker's logger publishes is collected here, so a run shows up as
        // an entry in the list.
        Logger.getLogger(HealthChecker.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord record) {
                runs.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        // With an access queued, a run would have something to log.
        SessionAccessInfo.offer("sid");
        // 60000 periods of 60 s and 30 s ago: the next boundary is 30 s ahead
        String firstTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 60000L * 60000L - 30000L));
        Hashtable<String, String> tasks = new Hashtable<String, String>();
        tasks.put("HEALTHCHECKER", "period=60;firstTime=" + firstTime);
        TimerTaskManager ttm = TimerTaskManager.getInstance();
        ttm.init(tasks, "A");
        assertTrue(ttm.isRunable("HEALTHCHECKER"));
        // One second is far short of the 30 s until the next boundary, so an empty list shows that
        // the task did not fire at init.
        Thread.sleep(1000);
        assertTrue(runs.toString(), runs.isEmpty());
        ttm.stopTask("HEALTHCHECKER");
    }
}
