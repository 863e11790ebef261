/*
 * Runs against a local MariaDB database "ssc" with common.data.read_target=db. Before the server
 * starts, two CLUSTER_CONFIG flags are set to Y through plain JDBC, and stop sets them back to N.
 * The tests read configuration through SessionConfig, PropertyHdr and DBProperty, reload rows
 * after changing them, and call DBHdr, QResultSet and PropertyUtil directly. The database rows
 * outlive each test, so every test that moves B's INSTANCE_PORT puts back 8082 in finally.
 */
package ssc.fundamental.property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionFormat;
import ssc.fundamental.db.DBHdr;
import ssc.fundamental.db.DataSet;
import ssc.fundamental.db.Null;
import ssc.fundamental.db.QResultSet;

/** Configuration from the MariaDB of ssc_home/db/schema.sql (common.data.read_target=db). */
public class DatabaseConfigTest {
    private static Server server;

    /**
     * Uses a new DBHdr for each statement and returns the number of rows affected.
     */
    private static int update(String sql, Object... args) throws Exception {
        return new DBHdr(null).executeUpdate(sql, args);
    }

    @BeforeClass
    public static void start() throws Exception {
        int port = SscTestServer.freePort();
        // the row overrides the files' N and turns meta sessions on
        new org.mariadb.jdbc.Driver();
        // Connects directly with JDBC because the server has not started yet.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mariadb://localhost:3306/ssc", "ssc", "ssc")) {
            c.createStatement().executeUpdate("UPDATE CLUSTER_CONFIG SET BACKUP_SESSION_DELETE = 'Y', METASESSION_USE = 'Y'");
        }
        // the instance id "A" is "" from SSC_ID and "A" from the SSC_APP_ID context-param
        server = SscTestServer.start(SscTestServer.home("database", port, "common.data.read_target=db"), "", port,
                "SSC_APP_ID", "A");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Restores N for both flags so that the database matches the files again for other test
        // classes.
        update("UPDATE CLUSTER_CONFIG SET BACKUP_SESSION_DELETE = ?, METASESSION_USE = ?", "N", "N");
        server.stop();
    }

    @Test
    public void startsFromTheDatabase() throws Exception {
        assertEquals("A", SessionConfig.getInstanceId());
        assertEquals("http://127.0.0.1:8082/SscServlet", SessionConfig.getBackupUrl());
        assertEquals("B", SessionConfig.getRecoveryInstanceId());
        assertEquals("Y", PropertyHdr.getInstance().getString("ssc.session.clustering.backupSessionDeleteYN"));
        assertTrue(SessionConfig.useSessionKeyControl());
        assertTrue(SessionFormat.isGlobalSession("user"));
        assertTrue(SessionFormat.isLocalSession("cart"));
    }

    @Test
    public void reloadsPickUpChangedRows() throws Exception {
        // MS_INSTANCE is expected to be backed by a DBProperty, which offers the reload methods
        // used below.
        DBProperty instances = (DBProperty) PropertyHdr.get("MS_INSTANCE");
        try {
            // Each step writes a new port and then reloads in a different way: the whole set, by
            // row condition, and by deploy key. A stale map would still show the previous port.
            update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9092", "B");
            instances.reload();
            assertEquals("9092", instances.getHashMap("B").get("INSTANCE_PORT"));

            update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9093", "B");
            Vector<String> added = new Vector<String>();
            // The row to reload is given as a string holding a condition on INSTANCE_ID.
            added.add("B.INSTANCE_ID='B'");
            instances.reloadByRow(added, null);
            assertEquals("9093", instances.getHashMap("B").get("INSTANCE_PORT"));

            update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9094", "B");
            Vector<String> keys = new Vector<String>();
            keys.add("B");
            instances.reloadByDeployRow(keys, null);
            assertEquals("9094", instances.getHashMap("B").get("INSTANCE_PORT"));

            // Passing the same keys as the second argument instead of the first drops the entry
            // from memory.
            instances.reloadByDeployRow(null, keys);
            assertNull(instances.getHashMap("B"));
        } finally {
            // Both the row and the in-memory map are restored, so other tests see port 8082 again.
            update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "8082", "B");
            instances.reload();
        }
    }

    @Test
    public void loadsPropertiesOfTheirOwnQueries() throws Exception {
        // a key that DBProperty has no query for takes the one of its args
        Hashtable<String, Object> args = new Hashtable<String, Object>(((DBProperty) PropertyHdr.get("MS_INSTANCE")).getArgs());
        args.put("key", "W_COMPONENT_CONFIG");
        args.put("query", "SELECT INSTANCE_ID, INSTANCE_IP FROM MS_INSTANCE");
        args.put("rowreloadquery", "SELECT INSTANCE_ID FROM NO_SUCH_TABLE WHERE INSTANCE_ID = 'A'");
        DBProperty components = new DBProperty();
        components.init(args);
        assertEquals("127.0.0.1", components.getHashMap("B").get("INSTANCE_IP"));
        // a failed load of the engine's components fails the reload
        PropertyHdr.getInstance().setProperty("ssc.engine.component.memoryUploadId", "A");
        try {
            components.reload();
            fail("the engine components could not be read");
        } catch (Exception expected) {
        } finally {
            PropertyHdr.getInstance().remove("ssc.engine.component.memoryUploadId");
        }

        // a tree's row reload substitutes @variables@ as its load does
        PropertyHdr.getInstance().setProperty("tree.table", "MS_INSTANCE");
        args.put("key", "TREE");
        args.put("query", "SELECT INSTANCE_ID, 'ROOT' AS PARENT_ID, INSTANCE_PORT FROM @tree.table@ ORDER BY INSTANCE_ID");
        DBTreeProperty tree = new DBTreeProperty();
        tree.init(args);
        try {
            update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "9095", "B");
            Vector<String> keys = new Vector<String>();
            // B is listed both as a row to reload and as deleted; the test expects it back with
            // the new port.
            keys.add("INSTANCE_ID='B'");
            Vector<String> deleted = new Vector<String>();
            deleted.add("B");
            tree.reloadByRow(keys, deleted);
            assertEquals("9095", tree.getHashMap("B").get("INSTANCE_PORT"));
        } finally {
            // Only the row is restored, because this tree is local to the test.
            update("UPDATE MS_INSTANCE SET INSTANCE_PORT = ? WHERE INSTANCE_ID = ?", "8082", "B");
        }
    }

    @Test
    public void preparesRowQueriesAndBackupPaths() {
        // Expected result: each quoted literal becomes ? and its value moves to the array, a
        // doubled quote is reduced to one (O''K becomes O'K), and an empty literal gives the empty
        // string.
        Object[] where = PropertyUtil.getPreparedWhere("A='' AND B='O''K' AND C='x'");
        assertEquals("A=? AND B=? AND C=?", where[0]);
        assertArrayEquals(new Object[] {"", "O'K", "x"}, (Object[]) where[1]);
        // The expected result drops the FROM clause, appends the key and leaves a double space
        // behind.
        assertEquals("select a  k", PropertyUtil.getQueryOnlyKeySelect("select a from t", "k"));
        // With an empty directory, the file name is returned unchanged.
        assertEquals("x.properties", PropertyUtil.getBackupFile("", "x.properties"));
    }

    @Test
    public void readsResultsIntoAQResultSet() throws Exception {
        DBHdr db = new DBHdr(null);
        // A query with no rows is expected to give false from first().
        assertFalse(db.executeQuery("SELECT INSTANCE_ID FROM MS_INSTANCE WHERE INSTANCE_ID = 'none'").first());

        QResultSet rs = db.executeQuery("SELECT '2026-12-17 10:20:30' AS T, '2026-12-17' AS D");
        assertTrue(rs.next());
        // A datetime string read through getDate is expected to keep only its date part.
        assertEquals("2026-12-17", rs.getDate(1).toString());
        try {
            // The date-only string in column 2 is expected to be rejected as a timestamp with an
            // SQLException.
            rs.getTimestamp(2);
            fail("a date is no timestamp");
        } catch (java.sql.SQLException expected) {
        }

        // the metadata stays usable on the connection it opened
        assertTrue(db.getMetaData().getTables(null, null, "MS_INSTANCE", null).next());
        // The internal connection is closed only after the metadata call has been read.
        db.closeInternalConnection();

        // rows whose sort column is NULL keep their order
        rs = db.executeQuery("SELECT INSTANCE_ID, CONTEXT_PATH FROM MS_INSTANCE ORDER BY INSTANCE_ID");
        rs.sort(2, QResultSet.ASC);
        assertTrue(rs.first());
        assertEquals("A", rs.getString(1));
    }

    @Test
    public void queriesAndUpdatesWithParametersAndNull() throws Exception {
        DBHdr db = new DBHdr(null);
        // Null(Types.VARCHAR) stands for an SQL NULL of VARCHAR type in the argument array.
        Object[] args = {new Null(Types.VARCHAR), "1"};
        String sql = "UPDATE CLUSTER_CONFIG SET IGNORE_URI = ? WHERE CLUSTER_SEQ = ?";
        // getQueryString renders the statement with its arguments filled in, NULL bare and the
        // string quoted.
        assertTrue(DBHdr.getQueryString(sql, args).contains("SET IGNORE_URI = NULL WHERE CLUSTER_SEQ = '1'"));
        assertEquals(1, db.executeUpdate(sql, args));

        // The lower-case column is aliased, and the row is expected to be keyed by the alias
        // CLUSTER_ID.
        Hashtable<String, ?> rs = db.executeQueryRs("SELECT cluster_id AS CLUSTER_ID, IGNORE_URI FROM CLUSTER_CONFIG WHERE CLUSTER_SEQ = ?", new Object[] {"1"});
        Hashtable<?, ?> row = (Hashtable<?, ?>) ((java.util.List<?>) rs.get("ResultVector")).get(0);
        assertEquals("CLUSTER1", row.get("CLUSTER_ID"));
        // A NULL column is expected to keep its key in the row, with a null value.
        assertTrue(row.containsKey("IGNORE_URI"));
        assertNull(row.get("IGNORE_URI"));

        // The "0" argument is compared against INSTANCE_PORT, and both instances A and B are
        // expected back.
        DataSet ds = db.executeQueryDataSet("SELECT INSTANCE_ID FROM MS_INSTANCE WHERE INSTANCE_PORT > ? ORDER BY INSTANCE_ID", new Object[] {"0"});
        assertEquals(2, ds.getRowCount());
        assertEquals("INSTANCE_ID", ds.getName(0));
        // getValue takes a row and then a column, both counted from 0, so row 1 is B in
        // INSTANCE_ID order.
        assertEquals("B", ds.getValue(1, 0));
    }
}
