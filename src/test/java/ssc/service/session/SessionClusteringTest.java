/*
 * Runs one server as instance A with the application's replication notice set to Notice.changed,
 * and drives it through /app. Each test reads the front and backup stores directly from this JVM's
 * static SessionHashStorage. The SSCSID cookie has the form "instance&&sid": naming B fakes a
 * request failed over from another instance, and a cookie naming no known instance, or lacking the
 * separator, yields a fresh session. Backup updates arrive asynchronously, so each check on them
 * waits.
 */
package ssc.service.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.SessionManager;
import ssc.engine.session.SessionRecovery;

/**
 * A one-JVM cluster: instances A and B answer at the same port, so A's backup (B) is this same
 * servlet and a cookie of B is served from this instance's stores over XML-RPC.
 */
public class SessionClusteringTest {
    private static Server server;
    private static String base;

    /** The application's replication notice (web.xml NOTICE_CLASS, NOTICE_METHOD). */
    public static class Notice {
        /**
         * A thread-safe list, because the notice may be added to from a server thread while the
         * test thread reads it. Entries are "before>after" session ids.
         */
        static final List<String> CHANGES = new CopyOnWriteArrayList<String>();

        public void changed(String before, String after) {
            CHANGES.add(before + ">" + after);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        int port = SscTestServer.freePort();
        base = "http://127.0.0.1:" + port;
        // The trailing pairs set the notice class and method to Notice.changed.
        server = SscTestServer.start(SscTestServer.home("clustering", port), "A", port,
                "NOTICE_CLASS", Notice.class.getName(), "NOTICE_METHOD", "changed");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** A new session: its cookie, front entry and backup copy; returns the session id. */
    private static String newSession() throws Exception {
        HttpResponse<String> res = SscTestServer.get(base + "/app", null);
        // The first word of the /app body is the session id. The cookie must name instance A, the
        // front copy must exist at once, and the backup copy is awaited.
        String sid = res.body().split(" ")[0];
        assertEquals("A&&" + sid, SscTestServer.setCookie(res, "SSCSID"));
        assertNotNull(SessionHashStorage.getFrontSession(sid));
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) != null));
        return sid;
    }

    @Test
    public void newSessionIsStoredAndBackedUp() throws Exception {
        newSession();
    }

    @Test
    public void attributeChangesReachTheBackupCopy() throws Exception {
        String sid = newSession();
        String c = SscTestServer.cookie(sid);
        SscTestServer.get(base + "/app?set=user&value=kim", c);
        assertTrue(SscTestServer.await(() -> "kim".equals(SessionHashStorage.getBackupSession(sid).get("user"))));
        SscTestServer.get(base + "/app?set=user&value=lee", c);
        assertTrue(SscTestServer.await(() -> "lee".equals(SessionHashStorage.getBackupSession(sid).get("user"))));
        SscTestServer.get(base + "/app?remove=user", c);
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid).get("user") == null));
        // a list changed in place and set again, reported as replaced by a container that does
        // so for the same object (Jetty does not)
        SscTestServer.get(base + "/app?append=cart&value=a", c);
        assertTrue(SscTestServer.await(() -> "[a]".equals(String.valueOf(SessionHashStorage.getBackupSession(sid).get("cart")))));
        // The cart list is taken from the front copy and changed in place, with no new set through
        // /app.
        @SuppressWarnings("unchecked")
        List<String> cart = (List<String>) SessionHashStorage.getFrontSession(sid).get("cart");
        cart.add("b");
        // A proxy session whose getId returns sid and whose every other method returns the cart
        // list, so any attribute read yields the changed list. The backup must then show [a, b].
        SessionManager.replaceGlobalInfo((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpSession.class}, (p, m, a) -> m.getName().equals("getId") ? sid : cart), "cart");
        assertTrue(SscTestServer.await(() -> "[a, b]".equals(String.valueOf(SessionHashStorage.getBackupSession(sid).get("cart")))));
    }

    @Test
    public void failOverRecoversTheSessionOfAnotherInstance() throws Exception {
        String sid = newSession();
        SscTestServer.get(base + "/app?set=user&value=kim", SscTestServer.cookie(sid));
        assertTrue(SscTestServer.await(() -> "kim".equals(SessionHashStorage.getBackupSession(sid).get("user"))));

        // B's front store (this one) holds it
        HttpResponse<String> res = SscTestServer.get(base + "/app", "SSCSID=B&&" + sid);
        String newSid = res.body().split(" ")[0];
        assertNotEquals(sid, newSid);
        assertTrue(res.body(), res.body().contains("user=kim"));
        assertEquals("A&&" + newSid, SscTestServer.setCookie(res, "SSCSID"));
        assertEquals("kim", SessionHashStorage.getFrontSession(newSid).get("user"));
        assertTrue(Notice.CHANGES.contains(sid + ">" + newSid));

        // only B's backup (A, this one) holds it
        SessionHashStorage.removeFrontSession(sid);
        res = SscTestServer.get(base + "/app", "SSCSID=B&&" + sid);
        assertTrue(res.body(), res.body().contains("user=kim"));
    }

    @Test
    public void unknownInstanceOrBadCookieGivesAFreshSession() throws Exception {
        String sid = newSession();
        SscTestServer.get(base + "/app?set=user&value=kim", SscTestServer.cookie(sid));
        // "C&&" names an unknown instance, and "B" plus the id lacks the && separator. Each must
        // yield a fresh session with no user attribute and a cookie naming A.
        for (String sscsid : new String[] {"C&&" + sid, "B" + sid}) {
            HttpResponse<String> res = SscTestServer.get(base + "/app", "SSCSID=" + sscsid);
            assertFalse(res.body(), res.body().contains("user="));
            String newSid = res.body().split(" ")[0];
            assertEquals("A&&" + newSid, SscTestServer.setCookie(res, "SSCSID"));
        }
    }

    @Test
    public void invalidationRemovesFrontAndBackup() throws Exception {
        String sid = newSession();
        SscTestServer.get(base + "/app?invalidate", SscTestServer.cookie(sid));
        assertNull(SessionHashStorage.getFrontSession(sid));
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) == null));
    }

    @Test
    public void startUpRecoveryPullsSessionsBack() throws Exception {
        String sid = newSession();
        // The backup is kept, and the front copy dropped before recovery runs. A matching creation
        // time shows the recovered session is the backed-up one, not a new one.
        SessionInfo backup = SessionHashStorage.getBackupSession(sid);
        SessionHashStorage.removeFrontSession(sid);
        SessionRecovery.init();
        assertNotNull(SessionHashStorage.getFrontSession(sid));
        assertEquals(backup.getCreationTime(), SessionHashStorage.getFrontSession(sid).getCreationTime());
    }
}
