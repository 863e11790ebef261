/*
 * Starts instance A once for the class with remoteCommType=EJB, then checks over HTTP that backups
 * are separate copies, that a request naming instance B still finds the session, and that
 * invalidation clears the front session at once and the backup later. It also checks that property
 * sync reads and writes reach the server over a t3 URL.
 */
package ssc.engine.session.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionHashStorage;
import ssc.fundamental.property.PropertyUtil;

/**
 * remoteCommType=EJB in the one-JVM cluster: every backup, lookup and removal goes through
 * CallEJB and the session bean, on the JNDI stand-in of stubs/.
 */
public class EjbTransportTest {
    private static Server server;
    private static String base;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        // The same port serves the HTTP connector and the instance port written into
        // ssc_instance.xml, so A and B both resolve to this one server.
        port = SscTestServer.freePort();
        base = "http://127.0.0.1:" + port;
        server = SscTestServer.start(SscTestServer.home("ejb", port, "ssc.session.backup.remoteCommType=EJB"), "A", port);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String session() throws Exception {
        String sid = SscTestServer.session(base, "user=kim");
        // The backup made when the session is created can exist before the set request lands, so
        // this waits until the backup itself shows user=kim.
        assertTrue(SscTestServer.await(() -> "kim".equals(SessionHashStorage.getBackupSession(sid).get("user"))));
        return sid;
    }

    @Test
    public void backupFailOverAndRemovalGoThroughTheBean() throws Exception {
        String sid = session();
        // the backup is a copy, as after a remote call
        assertNotEquals(System.identityHashCode(SessionHashStorage.getFrontSession(sid)),
                System.identityHashCode(SessionHashStorage.getBackupSession(sid)));

        // The cookie names B as the session's instance, taking the fail-over path; the body must
        // still show the attribute set through A.
        HttpResponse<String> res = SscTestServer.get(base + "/app", "SSCSID=B&&" + sid);
        assertTrue(res.body(), res.body().contains("user=kim"));

        String other = session();
        SscTestServer.get(base + "/app?invalidate", SscTestServer.cookie(other));
        assertNull(SessionHashStorage.getFrontSession(other));
        // The front session is gone at once, but the backup removal runs asynchronously and is
        // therefore awaited.
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(other) == null));
    }

    @Test
    public void propertySyncCallsThePropertySyncMgrBean() throws Exception {
        // Reads the instance id through the property sync call, then writes a property and reads
        // it back over the same URL.
        assertEquals("A", PropertyUtil.syncGetProperty("t3://127.0.0.1:" + port, null, null, "default", "common.instance_id"));
        assertTrue(PropertyUtil.syncSetFileProperty("t3://127.0.0.1:" + port, null, null, "default", "ejb.test", "v"));
        assertEquals("v", PropertyUtil.syncGetProperty("t3://127.0.0.1:" + port, null, null, "default", "ejb.test"));
    }
}
