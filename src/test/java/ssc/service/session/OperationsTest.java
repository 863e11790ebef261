/*
 * Starts one Jetty server, instance A, on a free port, with replication debug on and its log sent
 * to a freshly emptied directory. It then drives that server three ways: GET commands to
 * /SscServlet, XML-RPC admin calls to the same URL, and the main methods of SscTools and
 * ServerState with their console output captured. The server, base URL and XML-RPC client are
 * static and set once in start() before any test runs. Every test shares this JVM's static stores,
 * the "ssc" logger level and SessionConfig switches, so a test that flips running mode or
 * clustering sets it back before it ends.
 */
package ssc.service.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.main.SscTools;

/** SscServlet's GET commands, the admin calls of XmlRpcRemoteServer, SscTools and ServerState. */
public class OperationsTest {
    private static Server server;
    private static String base;
    private static XmlRpcClient rpc;

    @BeforeClass
    public static void start() throws Exception {
        int port = SscTestServer.freePort();
        // Every later GET and the XML-RPC endpoint are built from this base, so all of them reach
        // the same server.
        base = "http://127.0.0.1:" + port;
        // the log goes to target/operations/logs/sscA.log.N
        File logs = new File("target/operations/logs");
        // mkdirs runs first so listFiles has a directory to list. The deletes remove files left by
        // an earlier run, which would otherwise make the "no sscA.log.1" check fail.
        logs.mkdirs();
        for (File f : logs.listFiles()) {
            f.delete();
        }
        server = SscTestServer.start(SscTestServer.home("operations", port,
                "ssc.session.replication.debugYN=Y", "common.log.target=" + logs + "/ssc.log"), "A", port);
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(base + "/SscServlet"));
        // Extensions let the Apache client carry Java serializable values. The SessionInfo and Map
        // results cast in adminCallsOverXmlRpc depend on this.
        config.setEnabledForExtensions(true);
        rpc = new XmlRpcClient();
        rpc.setConfig(config);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns only the response body; the status is not checked. A null cookie is passed straight
     * through to the helper.
     */
    private static String cmd(String query, String cookie) throws Exception {
        return SscTestServer.get(base + "/SscServlet?" + query, cookie).body();
    }

    /**
     * Each argument is a "key=value" attribute. The wait ends once the backup copy holds as many
     * global entries as there were arguments, so callers read a complete backup. With no
     * arguments, as in countsMemoryAndUnknownCommands, the target size is 0.
     */
    private static String session(String... attributes) throws Exception {
        String sid = SscTestServer.session(base, attributes);
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid).getGlobalInfo().size() == attributes.length));
        return sid;
    }

    @Test
    public void logsToFilesOfMegabytes() throws Exception {
        // One short severe record must land in the first file (over 5 bytes), and no second file
        // may exist yet, meaning no rotation has happened.
        Logger.getLogger("ssc").severe("a record of more than five bytes");
        assertTrue(new File("target/operations/logs/sscA.log.0").length() > 5);
        assertFalse(new File("target/operations/logs/sscA.log.1").exists());
    }

    @Test
    public void viewSessionShowsTheCurrentSessionsAttributes() throws Exception {
        String sid = session("user=kim");
        String page = cmd("cmd=viewSession", SscTestServer.cookie(sid));
        assertTrue(page, page.contains("SessionID = [ " + sid + " ]"));
        assertTrue(page, page.contains("<td align='left' nowrap>user</td>"));
        assertTrue(page, page.contains("No Session ID") == false);
    }

    @Test
    public void viewSscSessionCountsEachCopyOnItsOwn() throws Exception {
        String sid = session("user=kim", "role=admin");
        String page = cmd("cmd=viewSscSession&value=" + sid, null);
        // Splits the page at the Primary and Secondary headings, so Primary must come before
        // Secondary. With two attributes, each copy must report a count of 2 on its own.
        String primary = page.substring(page.indexOf("<b>Primary</b>"), page.indexOf("<b>Secondary</b>"));
        String secondary = page.substring(page.indexOf("<b>Secondary</b>"));
        assertTrue(primary, primary.contains("<td><b>2</b></td>"));
        assertTrue(secondary, secondary.contains("<td><b>2</b></td>"));
        assertTrue(cmd("cmd=viewSscSession&value=nosuch", null).contains("SessionInfo Not exist!!!"));
    }

    @Test
    public void countsMemoryAndUnknownCommands() throws Exception {
        // Makes sure at least one session exists before the counts are read.
        session();
        assertTrue(cmd("cmd=getSessionCount&value=stored", null).startsWith("Stored Session Count : "));
        assertTrue(cmd("cmd=getSessionCount&value=backup", null).startsWith("Backup Session Count : "));
        String all = cmd("cmd=getSessionCount", null);
        assertTrue(all, all.contains("Current Session Count") && all.contains("Stored Session Count"));
        assertTrue(cmd("cmd=getSessionMemory&value=heap", null).startsWith("Heap Memory Total : "));
        assertTrue(cmd("cmd=getSessionMemory", null).contains("Session Memory Total : "));
        assertTrue(cmd("cmd=searchResource&value=ssc.main.SscTools", null).contains("SscTools.class"));
        // %3C arrives as '<'. The unknown command is echoed back HTML-escaped as &lt;.
        assertTrue(cmd("cmd=no%3Csuch", null).contains("no&lt;such"));
    }

    @Test
    public void changeLogLevelServerStateAndClusterSwitch() throws Exception {
        // The reply shows the old level, then " to \n", then the new one. The XML-RPC calls below
        // read and set the same "ssc" logger, and setLogLevel returns the name of the level it
        // set.
        assertTrue(cmd("cmd=changeLogLevel&value=WARNING", null).contains(" to \nWARNING"));
        assertEquals(Level.WARNING, Logger.getLogger("ssc").getLevel());
        assertEquals("WARNING", rpc.execute("XmlRpcRemoteServer.getLogLevel", new Object[0]));
        assertEquals("INFO", rpc.execute("XmlRpcRemoteServer.setLogLevel", new Object[] {"INFO"}));
        assertTrue(cmd("cmd=changeLogLevel", null).contains("No value"));

        // Only two facts are relied on: value 6 takes the server out of running mode and 0 brings
        // it back. It is restored because SessionConfig is shared with the other tests.
        cmd("cmd=changeServerState&value=6", null);
        assertFalse(SessionConfig.isRunningMode());
        cmd("cmd=changeServerState&value=0", null);
        assertTrue(SessionConfig.isRunningMode());

        // The reply reads old value, " to \n", new value; clustering is switched back on right
        // after.
        assertTrue(cmd("cmd=setClusterOn&value=false", null).contains("true\n to \nfalse"));
        assertFalse(SessionConfig.isClusterOn());
        cmd("cmd=setClusterOn&value=true", null);
        assertTrue(SessionConfig.isClusterOn());
    }

    @Test
    public void adminCallsOverXmlRpc() throws Exception {
        String sid = session("user=kim");
        assertTrue((Integer) rpc.execute("XmlRpcRemoteServer.getSessionCount", new Object[0]) > 0);
        // getSessionMemory answers with an array of exactly two entries.
        assertEquals(2, ((Object[]) rpc.execute("XmlRpcRemoteServer.getSessionMemory", new Object[0])).length);
        assertEquals("kim", ((SessionInfo) rpc.execute("XmlRpcRemoteServer.getFrontSession", new Object[] {sid})).get("user"));
        assertEquals("kim", ((SessionInfo) rpc.execute("XmlRpcRemoteServer.getBackupSession", new Object[] {sid})).get("user"));
        assertEquals("kim", ((SessionInfo) rpc.execute("XmlRpcRemoteServer.viewBackupSession", new Object[] {sid})).get("user"));
        assertEquals(Boolean.TRUE, rpc.execute("XmlRpcRemoteServer.connectionTest", new Object[] {"0"}));

        // a fail-over while debugYN=Y records the id change, handed out once
        String newSid = SscTestServer.get(base + "/app", "SSCSID=B&&" + sid).body().split(" ")[0];
        // The result maps each new id to a map whose BEF_SID holds the id it replaced.
        Map<?, ?> changes = (Map<?, ?>) rpc.execute("XmlRpcRemoteServer.getSessionIdChangeInfo", new Object[0]);
        assertEquals(sid, ((Map<?, ?>) changes.get(newSid)).get("BEF_SID"));
        assertTrue(((Map<?, ?>) rpc.execute("XmlRpcRemoteServer.getSessionIdChangeInfo", new Object[0])).isEmpty());

        // The first removal reports TRUE. The front copy is gone at once, but the backup
        // disappears asynchronously, hence the wait. Once both are gone, a second removal reports
        // FALSE.
        assertEquals(Boolean.TRUE, rpc.execute("XmlRpcRemoteServer.removeAllSession", new Object[] {sid}));
        assertNull(SessionHashStorage.getFrontSession(sid));
        assertTrue(SscTestServer.await(() -> SessionHashStorage.getBackupSession(sid) == null));
        assertEquals(Boolean.FALSE, rpc.execute("XmlRpcRemoteServer.removeAllSession", new Object[] {sid}));
    }

    /**
     * Swaps the global System.out for an autoflushing capture and restores it in finally, even
     * when the tool throws. Output from any thread during the run is captured too.
     */
    private static String run(Runnable tool) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            tool.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void sscToolsAndServerStateOptions() throws Exception {
        // -version must print a single line that ends in a number of the form digits.digits.
        assertTrue(run(() -> SscTools.main(new String[] {"-version"})).matches("[^\n]+ \\d+\\.\\d+\n"));
        assertTrue(run(() -> SscTools.main(new String[0])).startsWith("SscTools :: Not match argument!!"));
        // Each option given without its arguments must print its own usage line.
        for (String option : new String[] {"-send", "-listen", "-multicast", "-print", "-noprint", "-url", "-urltest"}) {
            assertTrue(option, run(() -> SscTools.main(new String[] {option})).startsWith("Usage: " + option));
        }
        // The URL tried is itself a changeLogLevel command, so the level turning FINE proves the
        // request reached the server, not just that a 200 came back.
        String url = base + "/SscServlet?cmd=changeLogLevel&value=FINE";
        assertTrue(run(() -> SscTools.main(new String[] {"-urltest", url})).contains("Return Code : 200"));
        assertEquals(Level.FINE, Logger.getLogger("ssc").getLevel());
        String resource = run(() -> SscTools.main(new String[] {"-resource", "ssc.main.SscTools"}));
        assertTrue(resource, resource.contains("SscTools.class"));

        assertTrue(run(() -> ServerState.main(new String[] {"-version"})).matches("[^\n]+ \\d+\\.\\d+\n"));
        assertTrue(run(() -> ServerState.main(new String[0])).startsWith("ServerState :: Not match argument!!"));
        // ServerState takes the same options except -urltest; its -url performs the command, shown
        // by the level turning CONFIG.
        for (String option : new String[] {"-send", "-listen", "-multicast", "-print", "-noprint", "-url"}) {
            assertTrue(option, run(() -> ServerState.main(new String[] {option})).startsWith("Usage: " + option));
        }
        run(() -> ServerState.main(new String[] {"-url", base + "/SscServlet?cmd=changeLogLevel&value=CONFIG"}));
        assertEquals(Level.CONFIG, Logger.getLogger("ssc").getLevel());
        assertNotNull(rpc);
    }

    @Test
    public void multicastToolsSendListenAndJoin() throws Exception {
        String ip = SessionConfig.getMulticastIP();
        // One above the configured multicast port, so test messages stay off the configured port
        // itself.
        String port = String.valueOf(SessionConfig.getMulticastPort() + 1);
        // Joining the group must echo its own message back ("Compare message  : OK") and then
        // leave the group.
        String joined = run(() -> SscTools.main(new String[] {"-multicast", ip, port, "2"}));
        assertTrue(joined, joined.contains("Compare message  : OK") && joined.contains("Leave group OK!!!"));
        String joinedToo = run(() -> ServerState.main(new String[] {"-multicast", ip, port, "2"}));
        assertTrue(joinedToo, joinedToo.contains("Compare message  : OK"));

        // -send repeats a numbered message every second, -listen prints what arrives: both run until killed
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // Both threads loop until the JVM exits, so they are daemons. The listener starts 300
            // ms ahead of the sender so it has joined before the first message goes out. The wait
            // ends when the first numbered message, hello__1, has been printed.
            Thread listener = new Thread(() -> SscTools.main(new String[] {"-listen", ip, port}));
            listener.setDaemon(true);
            listener.start();
            Thread.sleep(300);
            Thread sender = new Thread(() -> SscTools.main(new String[] {"-send", ip, port, "hello"}));
            sender.setDaemon(true);
            sender.start();
            assertTrue(SscTestServer.await(() -> captured.toString().contains("] SSC-MC-TEST=hello__1")));
        } finally {
            System.setOut(out);
        }
    }
}
