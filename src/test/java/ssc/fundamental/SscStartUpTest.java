/*
 * Starts the server from ssc_home as instance "A" on the fixed port 8081 and checks the
 * configuration read at start-up. It checks the instance id, backup URL, recovery instance and
 * cluster flag, and then asks the servlet for its session counts over plain HTTP. The server is
 * stopped in finally so that later tests can bind the same port.
 */
package ssc.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionConfig;
import ssc.fundamental.property.PropertyHdr;

public class SscStartUpTest {

    @Test
    public void startsFromSscHomeBehindTheLicenceCheck() throws Exception {
        // The port is fixed rather than free because the request below addresses 8081 directly.
        Server server = SscTestServer.start(new File("ssc_home"), "A", 8081);
        try {
            assertEquals("A", PropertyHdr.getInstance().getString("common.instance_id"));
            assertEquals("A", SessionConfig.getInstanceId());
            assertEquals("http://127.0.0.1:8082/SscServlet", SessionConfig.getBackupUrl());
            assertEquals("B", SessionConfig.getRecoveryInstanceId());
            assertTrue(SessionConfig.isClusterOn());

            HttpResponse<String> res = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://127.0.0.1:8081/SscServlet?cmd=getSessionCount&value=all")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, res.statusCode());
            // The reply is expected to include a backup count, which fits the cluster being on.
            assertTrue(res.body(), res.body().contains("Backup Session Count : 0"));
        } finally {
            server.stop();
        }
    }
}
