/*
 * Starts the web application from ssc_home with a null instance id on a free port, and expects the
 * state of a start without a licence. PropertyHdr has no instance and clustering is off. The
 * servlet still answers a session count and an XML-RPC call, and /app sets no SSCSID cookie. The
 * server is stopped in finally, so a failed assertion still releases the port and the static
 * state.
 */
package ssc.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

import ssc.SscTestServer;
import ssc.engine.session.SessionConfig;
import ssc.fundamental.property.PropertyHdr;

/** The web application as it starts without a licence: the cluster stays off, the servlet answers. */
public class LicenceRefusedTest {

    @Test
    public void withoutALicenceTheClusterStaysOffAndTheServletAnswers() throws Exception {
        int port = SscTestServer.freePort();
        String base = "http://127.0.0.1:" + port;
        Server server = SscTestServer.start(new File("ssc_home"), null, port);
        try {
            assertEquals(null, PropertyHdr.getInstance());
            assertFalse(SessionConfig.isClusterOn());
            String body = SscTestServer.get(base + "/SscServlet?cmd=getSessionCount&value=all", null).body();
            assertTrue(body, body.contains("Stored Session Count : 0"));
            // No SSCSID cookie is expected, since the session layer is off.
            assertEquals(null, SscTestServer.setCookie(SscTestServer.get(base + "/app", null), "SSCSID"));

            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(base + "/SscServlet"));
            // Lets the client accept the Apache XML-RPC extension types in the reply.
            config.setEnabledForExtensions(true);
            XmlRpcClient rpc = new XmlRpcClient();
            rpc.setConfig(config);
            // No session id changes are expected, so the returned map is empty.
            assertTrue(((Map<?, ?>) rpc.execute("XmlRpcRemoteServer.getSessionIdChangeInfo", new Object[0])).isEmpty());
        } finally {
            server.stop();
        }
    }
}
