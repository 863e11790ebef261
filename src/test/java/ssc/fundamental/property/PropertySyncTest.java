package ssc.fundamental.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionFormat;
import ssc.fundamental.db.DBHdr;

/**
 * PropertySyncUtil driving PropertySyncMgrRPC on instance A (127.0.0.1:8081, as W_INSTANCE and
 * MS_INSTANCE of ssc_home/db/schema.sql name it), configured from the database.
 */
public class PropertySyncTest {
    private static final String SERVER = "t3://127.0.0.1:8081";
    private static Server server;

    private static int update(String sql, Object... args) throws Exception {
        return new DBHdr(null).executeUpdate(sql, args);
    }

    /**
     * Reads B's port from the in-memory MS_INSTANCE, not from the database, so it shows whether a
     * reload reached the instance.
     */
    private static String portOfB() {
        return PropertyHdr.get("MS_INSTANCE").getHashMap("B").get("INSTANCE_PORT");
    }

    @BeforeClass
    public static void start() throws Exception {
        // The approval log path is set so that the deploy log can be read back from
        // target/propertysync/logs.
        server = SscTestServer.start(SscTestServer.home("propertysync", 8081, "common.data.read_target=db",
                "ssc.approval.memory.logpath=target/propertysync/logs/"), "A", 8081);
    }

    @AfterClass
    public static void stop() throws Exception {
        update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "8082", "B");
        server.stop();
    }

    @Test
    public void readsTheRemoteProperties() throws Exception {
        Map<?, ?> instances = PropertySyncUtil.syncGetProperties(SERVER, null, null, "MS_INSTANCE");
        assertEquals("8081", ((Map<?, ?>) instances.get("A")).get("INSTANCE_PORT"));
        assertEquals("A", PropertySyncUtil.syncGetProperty(SERVER, null, null, "default", "common.instance_id"));
        // a serialized object in a reply is read only from the classes of properties
        PropertyHdr.getInstance().setProperty("sync.file", new File("x"));
        try {
            PropertySyncUtil.syncGetProperty(SERVER, null, null, "default", "sync.file");
            fail("java.io.File is no property value");
        } catch (Exception expected) {
        } finally {
            PropertyHdr.getInstance().remove("sync.file");
        }
    }

    @Test
    public void changesTheRemotePropertiesAndReportsFailures() throws Exception {
        assertTrue(PropertySyncUtil.syncSetFileProperty(SERVER, null, null, "default", "sync.test", "v1"));
        assertEquals("v1", PropertyHdr.getInstance().getString("sync.test"));

        HashMap<String, String> c = new HashMap<String, String>();
        c.put("INSTANCE_ID", "C");
        // The array form takes one server, with a null entry for each of the two settings that the
        // single-server calls pass as null.
        PropertySyncUtil.syncSetProperty(new String[] {SERVER}, new String[1], new String[1], "MS_INSTANCE", "C", c);
        assertEquals("C", PropertyHdr.get("MS_INSTANCE").getHashMap("C").get("INSTANCE_ID"));
        assertTrue(PropertySyncUtil.syncRemoveProperty(SERVER, null, null, "MS_INSTANCE", "C"));
        assertNull(PropertyHdr.get("MS_INSTANCE").getHashMap("C"));

        // a whole property set replaced, and its handler run again
        DBProperty global = new DBProperty();
        global.setProperty("role", c);
        PropertySyncUtil.syncSetProperties(SERVER, null, null, "GLOBAL_SESSION", global);
        assertTrue(SessionFormat.isGlobalSession("role"));
        assertFalse(SessionFormat.isGlobalSession("user"));
        PropertyHdr.get("GLOBAL_SESSION").reload();

        try {
            // An unreachable instance is expected to throw, while an unknown property key below is
            // expected to return false.
            PropertySyncUtil.syncSetFileProperty("t3://127.0.0.1:1", null, null, "default", "sync.test", "v2");
            fail("no instance at port 1");
        } catch (Exception expected) {
        }
        assertFalse(PropertySyncUtil.syncRemoveProperty(SERVER, null, null, "NO_SUCH", "C"));
    }

    @Test
    public void reloadsByServerAndByInstanceFlag() throws Exception {
        update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9001", "B");
        IPropertyCommon reloaded = PropertySyncUtil.syncReloadProperties(SERVER, null, null, "MS_INSTANCE");
        assertEquals("9001", reloaded.getHashMap("B").get("INSTANCE_PORT"));
        assertEquals("9001", portOfB());

        update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9002", "B");
        Vector<String> pks = new Vector<String>();
        pks.add("B.INSTANCE_ID='B'");
        // A row reload by server is expected to return null once it succeeds.
        assertNull(PropertySyncUtil.syncReloadPropertyByRow(SERVER, null, null, "MS_INSTANCE", pks));
        assertEquals("9002", portOfB());

        // every instance of flag SSC in W_INSTANCE (B is not running)
        update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9003", "B");
        assertEquals("", PropertySyncUtil.syncReloadPropertyByRow("SSC", "MS_INSTANCE", pks));
        // The port is polled because the test expects the change to land after the call returns.
        assertTrue(SscTestServer.await(() -> "9003".equals(portOfB())));

        // without the instance list nothing is synced, and the caller hears of it
        update("ALTER TABLE W_INSTANCE RENAME TO W_INSTANCE_GONE");
        try {
            try {
                PropertySyncUtil.syncReloadPropertyByRow("SSC", "MS_INSTANCE", pks);
                fail("no instance list");
            } catch (java.sql.SQLException expected) {
            }
            try {
                PropertyUtil.syncReloadPropertyByRow("SSC", "MS_INSTANCE", pks);
                fail("no instance list");
            } catch (java.sql.SQLException expected) {
            }
        } finally {
            update("ALTER TABLE W_INSTANCE_GONE RENAME TO W_INSTANCE");
        }
    }

    /** Deploys the memory map as approval app and answers the status the admin instance logs. */
    private static String deploy(String app, HashMap<String, Vector<?>[]> memoryMap) throws Exception {
        // Any earlier row for the app is deleted and a fresh one is inserted with status R, so the
        // poll below waits only for this deploy.
        update("DELETE FROM W_ADMIN_MEMORY_LOG WHERE APPROVAL_REW_SEQ = ?", app);
        update("INSERT INTO W_ADMIN_MEMORY_LOG (APPROVAL_REW_SEQ, XWAF_FLAG, SERVER, DEPLOY_STATUS) VALUES (?, ?, ?, ?)",
                app, "SSC", "A", "R");
        PropertySyncUtil.reloadByMemoryMap("127.0.0.1", app, SERVER, memoryMap);
        String status = "SELECT DEPLOY_STATUS FROM W_ADMIN_MEMORY_LOG WHERE APPROVAL_REW_SEQ = ?";
        String[] found = new String[1];
        // Until the instance writes a status other than R, or while the query fails, the poll
        // keeps waiting; the last status read is returned.
        assertTrue(SscTestServer.await(() -> {
            try {
                List<?> rows = (List<?>) new DBHdr(null).executeQueryRs(status, new Object[] {app}).get("ResultVector");
                found[0] = (String) ((Map<?, ?>) rows.get(0)).get("DEPLOY_STATUS");
                return !"R".equals(found[0]);
            } catch (Exception e) {
                return false;
            }
        }));
        return found[0];
    }

    @Test
    public void aFailedReloadIsDeployedAsAnError() throws Exception {
        HashMap<String, Vector<?>[]> unknown = new HashMap<String, Vector<?>[]>();
        // The map keys have the same form as in the successful deploy test, and each maps to a
        // pair of vectors; both cases are expected to end with status E.
        unknown.put("NO_SUCH=A", new Vector[] {null, null});
        assertEquals("E", deploy("APP2", unknown));
        Vector<String> added = new Vector<String>();
        added.add("x");
        HashMap<String, Vector<?>[]> notFromTheDatabase = new HashMap<String, Vector<?>[]>();
        notFromTheDatabase.put("default=R", new Vector[] {added, null});
        assertEquals("E", deploy("APP3", notFromTheDatabase));
    }

    @Test
    public void deploysAMemoryMapAndAcknowledgesToTheAdmin() throws Exception {
        update("DELETE FROM W_ADMIN_MEMORY_LOG WHERE APPROVAL_REW_SEQ = ?", "APP1");
        update("INSERT INTO W_ADMIN_MEMORY_LOG (APPROVAL_REW_SEQ, XWAF_FLAG, SERVER, DEPLOY_STATUS) VALUES (?, ?, ?, ?)",
                "APP1", "SSC", "A", "R");
        update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9004", "B");
        Vector<String> added = new Vector<String>();
        added.add("B");
        HashMap<String, Vector<?>[]> memoryMap = new HashMap<String, Vector<?>[]>();
        // MS_INSTANCE is reloaded with B in the first vector, and GLOBAL_SESSION goes with both
        // vectors null.
        memoryMap.put("MS_INSTANCE=R", new Vector[] {added, null});
        memoryMap.put("GLOBAL_SESSION=A", new Vector[] {null, null});
        PropertySyncUtil.reloadByMemoryMap("127.0.0.1", "APP1", SERVER, memoryMap);

        String status = "SELECT DEPLOY_STATUS, DEPLOY_END_DATE FROM W_ADMIN_MEMORY_LOG WHERE APPROVAL_REW_SEQ = ?";
        assertTrue(SscTestServer.await(() -> {
            try {
                List<?> rows = (List<?>) new DBHdr(null).executeQueryRs(status, new Object[] {"APP1"}).get("ResultVector");
                return "S".equals(((Map<?, ?>) rows.get(0)).get("DEPLOY_STATUS"));
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("9004", portOfB());
        // The first file in the log directory is taken as the deploy log, which is expected to
        // name the app and the keys it added.
        File[] logs = new File("target/propertysync/logs").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("APP1") && log.contains("[SUCCESS][memoryKey : MS_INSTANCE. [added keys:B,]]"));
    }
}
