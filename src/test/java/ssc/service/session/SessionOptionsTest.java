/*
 * Starts the one-instance cluster with key control on, "secret" as the removal key, "tmp_" as the
 * removal value, and deletion of a recovered session's copies. The tests check which attributes
 * survive on the front and backup copies, and that a fail-over removes the original copies.
 */
package ssc.service.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;

/**
 * The one-JVM cluster with key control (ssc_session.xml), removal keys and values, and the
 * deletion of a recovered copy where it was held.
 */
public class SessionOptionsTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        int port = SscTestServer.freePort();
        base = "http://127.0.0.1:" + port;
        server = SscTestServer.start(SscTestServer.home("options", port,
                "ssc.session.keyControlYN=Y",
                "ssc.session.removal.useYN=Y", "ssc.session.removal.key=secret", "ssc.session.removal.value=tmp_",
                "ssc.session.clustering.backupSessionDeleteYN=Y"), "A", port);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String session(String... attributes) throws Exception {
        String sid = SscTestServer.session(base, attributes);
        // A fixed pause rather than a count-based wait, because key control drops some attributes
        // and the backup size cannot be predicted from the arguments.
        Thread.sleep(300);
        return sid;
    }

    @Test
    public void keyControlReplicatesGlobalKeysKeepsLocalAndDropsOthers() throws Exception {
        // Under the key control settings, user is replicated, cart stays only on the front copy
        // and still shows on the page, and other is kept nowhere.
        String sid = session("user=kim", "cart=3", "other=x");
        SessionInfo backup = SessionHashStorage.getBackupSession(sid);
        assertEquals("kim", backup.get("user"));
        assertNull(backup.get("cart"));
        assertNull(backup.get("other"));
        String page = SscTestServer.get(base + "/app", SscTestServer.cookie(sid)).body();
        assertTrue(page, page.contains("cart=3"));
        assertFalse(page, page.contains("other="));
    }

    @Test
    public void removalKeysAndValuesAreNotReplicated() throws Exception {
        // The key secret and the value tmp_1, which carries the configured removal value, are
        // absent even from the front copy, not only from the backup.
        String sid = session("secret=s1", "user=tmp_1");
        SessionInfo front = SessionHashStorage.getFrontSession(sid);
        assertNull(front.get("secret"));
        assertNull(front.get("user"));
        assertNull(SessionHashStorage.getBackupSession(sid).get("user"));
    }

    @Test
    public void recoveredCopiesAreDeletedWhereTheyWereHeld() throws Exception {
        String sid = session("user=kim");
        // After recovery through a cookie naming B, both the old front copy and, asynchronously,
        // its backup must be gone.
        HttpResponse<String> res = SscTestServer.get(base + "/app", "SSCSID=B&&" + sid);
        assertTrue(res.body(), res.body().contains("user=kim"));
        assertNull(SessionHashStorage.getFrontSession(sid));
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) == null));
    }
}
