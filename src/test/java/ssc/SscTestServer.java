package ssc;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import ssc.fundamental.SscStartUp;

/**
 * Runs the web application of src/main/webapp (its web.xml) in Jetty, behind the licence check:
 * BehindLicence, declared after web.xml's listeners, sets what SscStartUp.contextInitialized sets
 * after the check and runs its start-up.
 */
public class SscTestServer {

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * A copy of ssc_home under target/NAME whose instances A and B both answer at 127.0.0.1:port
     * (a one-JVM cluster), with extra key=value lines after the shipped ssc.properties.
     */
    public static File home(String name, int port, String... props) throws Exception {
        Path config = Paths.get("target", name, "config");
        Files.createDirectories(config);
        StringBuilder sb = new StringBuilder(new String(Files.readAllBytes(Paths.get("ssc_home/config/ssc.properties")), "EUC-KR"));
        for (String p : props) {
            sb.append('\n').append(p);
        }
        Files.write(config.resolve("ssc.properties"), sb.append('\n').toString().getBytes("EUC-KR"));
        String xml = new String(Files.readAllBytes(Paths.get("ssc_home/config/ssc_instance.xml")), StandardCharsets.UTF_8);
        xml = xml.replaceAll("<INSTANCE_PORT>\\d+</INSTANCE_PORT>", "<INSTANCE_PORT>" + port + "</INSTANCE_PORT>");
        Files.write(config.resolve("ssc_instance.xml"), xml.getBytes(StandardCharsets.UTF_8));
        Path session = Paths.get("ssc_home/config/ssc_session.xml");
        if (Files.exists(session)) {
            Files.copy(session, config.resolve("ssc_session.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return config.getParent().toFile();
    }

    public static Server start(File home, String id, int port) throws Exception {
        System.setProperty("SSC_HOME", home.getPath());
        System.setProperty("SSC_ID", id);
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        context.setOverrideDescriptor("src/test/resources/behind-licence.xml");
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Sets the context attributes of contextInitialized and runs SscStartUp.startup. */
    public static class BehindLicence implements ServletContextListener {
        public void contextInitialized(ServletContextEvent event) {
            ServletContext context = event.getServletContext();
            String cookie = context.getInitParameter("SSCSID");
            context.setAttribute("ssc.cookie.name", cookie == null ? "SSCSID" : cookie);
            context.setAttribute("ssc.session.replication.notice",
                    context.getInitParameter("NOTICE_CLASS") != null && context.getInitParameter("NOTICE_METHOD") != null);
            try {
                Method startup = SscStartUp.class.getDeclaredMethod("startup", ServletContext.class);
                startup.setAccessible(true);
                if (!(Boolean) startup.invoke(new SscStartUp(), context)) {
                    throw new IllegalStateException("start-up failed");
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        public void contextDestroyed(ServletContextEvent event) {
        }
    }
}
