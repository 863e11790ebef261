/*
 * Runs instance A with a 200 ms multicast interval and drives it with raw multicast messages:
 * "HB-<id>" heartbeats mark an instance alive, and "ST-<id>=<sid>" messages carry session access
 * times. The class setup makes B alive before any test runs. The tests check that a silent
 * instance drops out, that A multicasts its own access times and applies B's to its backup copies,
 * and that SscTools -print and -noprint switch the receiver's echo to System.out on and off.
 */
package ssc.engine.session.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.status.ClusterStatus;
import ssc.main.SscTools;

/** Heartbeats and session time sync over the multicast group of ssc.properties (run in netns-run). */
public class ClusterLivenessTest {
    private static Server server;
    private static String base;
    private static String ip;
    private static String port;

    @BeforeClass
    public static void start() throws Exception {
        int httpPort = SscTestServer.freePort();
        base = "http://127.0.0.1:" + httpPort;
        // The short interval keeps the silence limit short: 3 × 200 ms + 1000 ms = 1600 ms.
        server = SscTestServer.start(SscTestServer.home("liveness", httpPort,
                "ssc.session.clustering.multicast.interval=200"), "A", httpPort);
        ip = SessionConfig.getMulticastIP();
        port = String.valueOf(SessionConfig.getMulticastPort());
        SscTools.multicastSend(ip, port, "HB-B");
        // Setup fails unless A's receiver has registered B within await's five seconds.
        assertTrue(SscTestServer.await(() -> ClusterStatus.isAlive("B")));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void heartbeatsKeepAnInstanceAliveUntilItGoesSilent() throws Exception {
        SscTools.multicastSend(ip, port, "HB-C");
        assertTrue(SscTestServer.await(() -> ClusterStatus.isAlive("C")));
        // the own heartbeats drop it after 3 intervals + 1 s of silence
        Thread.sleep(1700);
        // The 1700 ms sleep already exceeds the 1600 ms limit, and await allows time for the next
        // check to drop C.
        assertTrue(SscTestServer.await(() -> !ClusterStatus.isAlive("C")));
    }

    @Test
    public void accessTimesAreMulticastAndAppliedToBackupCopies() throws Exception {
        // The listener joins the group before the request, so the "ST-" message that A sends
        // afterwards can be caught.
        try (MulticastSocket listener = new MulticastSocket(Integer.parseInt(port))) {
            listener.joinGroup(InetAddress.getByName(ip));
            listener.setSoTimeout(15000);
            // B may have gone silent past the limit since setup, so a fresh heartbeat revives it
            // before the session is created.
            SscTools.multicastSend(ip, port, "HB-B");
            String sid = SscTestServer.get(base + "/app", null).body().split(" ")[0];
            assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) != null));
            SscTestServer.get(base + "/app", SscTestServer.cookie(sid));

            String sent = null;
            byte[] buf = new byte[128];
            try {
                // Heartbeats share the group, so only the first "ST-" message is kept; a timeout
                // leaves sent null and the assertion below fails.
                while (sent == null) {
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    listener.receive(dp);
                    String msg = new String(dp.getData(), 0, dp.getLength());
                    if (msg.startsWith("ST-")) sent = msg;
                }
            } catch (SocketTimeoutException e) {
            }
            // The message must name A as the sender and the session that was just accessed.
            assertEquals("ST-A=" + sid, sent);
        }

        // as B's syncer would send it: A holds B's backup copies
        SscTools.multicastSend(ip, port, "HB-B");
        assertTrue(SscTestServer.await(() -> ClusterStatus.isAlive("B")));
        String sid = SscTestServer.get(base + "/app", null).body().split(" ")[0];
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) != null));
        // The stored access time of the backup copy, read before the sync message is sent.
        long before = SessionHashStorage.getAllBSessionTime().get(sid);
        // The 20 ms pause lets the time applied by the sync message be strictly later than before.
        Thread.sleep(20);
        // Sent as if from B's syncer, this should raise A's stored time for that backup copy.
        SscTools.multicastSend(ip, port, "ST-B=" + sid);
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getAllBSessionTime().get(sid) > before));
    }

    @Test
    public void printAndNoprintToggleTheReceiversOutput() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // -print turns on echoing of each received message as "SSC_RCV: [msg]".
            SscTools.main(new String[] {"-print", ip, port});
            SscTools.multicastSend(ip, port, "HB-B");
            assertTrue(SscTestServer.await(() -> captured.toString().contains("SSC_RCV: [HB-B]")));
            SscTools.main(new String[] {"-noprint", ip, port});
            // The pauses give the receiver time to switch off and to handle the new heartbeat
            // before the output is checked.
            Thread.sleep(300);
            captured.reset();
            SscTools.multicastSend(ip, port, "HB-B");
            Thread.sleep(300);
            assertFalse(captured.toString(), captured.toString().contains("SSC_RCV"));
        } finally {
            // Restores the real System.out even when an assertion fails.
            System.setOut(out);
        }
    }
}
