/*
 * Sets SSC_HOME and SSC_ID, initialises PropertyHdr from the startup config, and then reloads
 * twice with read_target=db while the database cannot serve the configuration. The first reload
 * points at a port with nothing listening, and the second at an owner schema without the tables.
 * Each time MS_INSTANCE is expected to come from the files, where instance A's port is 1 rather
 * than the database's 8081. The properties are changed on the live PropertyHdr instance, so they
 * apply to the load that follows.
 */
package ssc.fundamental.property;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.config.SscConfig;

/** PropertyHdr.load falls back to the files when the database cannot serve the configuration. */
public class DatabaseFallbackTest {

    @Test
    public void anUnreachableDatabaseOrAMissingTableLoadsTheFiles() throws Exception {
        // the files give instance A the port 1; the database says 8081
        File home = SscTestServer.home("fallback", 1, "common.data.read_target=db");
        System.setProperty("SSC_HOME", home.getPath());
        System.setProperty("SSC_ID", "A");
        PropertyHdr.init(SscConfig.loadStartupConfig());
        IProperty prop = PropertyHdr.getInstance();

        // Nothing is expected to listen on port 1, so the connection fails.
        prop.setProperty("ssc.db.url", "jdbc:mariadb://localhost:1/ssc");
        PropertyHdr.load(SscConfig.loadStartupConfig());
        assertEquals("1", PropertyHdr.getInstance("MS_INSTANCE").getHashMap("A").get("INSTANCE_PORT"));

        // The key is removed so that the second load has to build MS_INSTANCE again rather than
        // keep the set from the first load.
        PropertyHdr.keySet().remove("MS_INSTANCE");
        prop.setProperty("ssc.db.url", "jdbc:mariadb://localhost:3306/ssc");
        // The owner is set to information_schema, which has no MS_INSTANCE table.
        prop.setProperty("ssc.db.owner", "information_schema");
        PropertyHdr.load(SscConfig.loadStartupConfig());
        assertEquals("1", PropertyHdr.getInstance("MS_INSTANCE").getHashMap("A").get("INSTANCE_PORT"));
    }
}
