package ssc;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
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
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import ssc.engine.session.SessionHashStorage;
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

    /**
     * Starts instance id of home at 127.0.0.1:port, with context-params given as name, value
     * pairs; a null id leaves the start-up at the licence check.
     */
    public static Server start(File home, String id, int port, String... initParams) throws Exception {
        System.setProperty("SSC_HOME", home.getPath());
        if (id != null) {
            System.setProperty("SSC_ID", id);
        }
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        if (id != null) {
            context.setOverrideDescriptor("src/test/resources/behind-licence.xml");
        }
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        context.addServlet(AppServlet.class, "/app");
        for (int i = 0; i + 1 < initParams.length; i += 2) {
            context.setInitParameter(initParams[i], initParams[i + 1]);
        }
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * The application: /app?set=KEY&value=V, /app?append=KEY&value=V (to a list),
     * /app?remove=KEY, /app?invalidate; it answers with
     * the session id and its attributes.
     */
    public static class AppServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            HttpSession session = req.getSession();
            if (req.getParameter("set") != null) {
                session.setAttribute(req.getParameter("set"), req.getParameter("value"));
            } else if (req.getParameter("append") != null) {
                @SuppressWarnings("unchecked")
                java.util.ArrayList<String> list = (java.util.ArrayList<String>) session.getAttribute(req.getParameter("append"));
                list = list == null ? new java.util.ArrayList<String>() : list;
                list.add(req.getParameter("value"));
                session.setAttribute(req.getParameter("append"), list);
            } else if (req.getParameter("remove") != null) {
                session.removeAttribute(req.getParameter("remove"));
            } else if (req.getParameter("invalidate") != null) {
                session.invalidate();
                return;
            }
            StringBuilder sb = new StringBuilder(session.getId());
            for (String name : Collections.list(session.getAttributeNames())) {
                sb.append(' ').append(name).append('=').append(session.getAttribute(name));
            }
            res.getWriter().print(sb);
        }
    }

    /** A GET with the given cookie header (or none); answers the status line's body. */
    public static HttpResponse<String> get(String url, String cookie) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url));
        if (cookie != null) {
            req.header("Cookie", cookie);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The cookies of a session of instance A. */
    public static String cookie(String sid) {
        return "SSCSID=A&&" + sid + "; JSESSIONID=" + sid;
    }

    /**
     * A new session of instance A, once its backup copy is made, given attributes (KEY=VALUE)
     * by the application; its id.
     */
    public static String session(String base, String... attributes) throws Exception {
        String sid = get(base + "/app", null).body().split(" ")[0];
        if (!await(() -> SessionHashStorage.getBackupSession(sid) != null)) {
            throw new AssertionError("no backup of " + sid);
        }
        for (String attribute : attributes) {
            get(base + "/app?set=" + attribute.replace("=", "&value="), cookie(sid));
        }
        return sid;
    }

    /** The value of the cookie NAME that the response sets, or null. */
    public static String setCookie(HttpResponse<?> res, String name) {
        for (String header : res.headers().allValues("Set-Cookie")) {
            if (header.startsWith(name + "=")) {
                return header.substring(name.length() + 1, header.indexOf(';') < 0 ? header.length() : header.indexOf(';'));
            }
        }
        return null;
    }

    /** Waits up to five seconds for the condition (backups go out on a thread pool). */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Sets what contextInitialized sets after the licence check and runs SscStartUp.startup. */
    public static class BehindLicence implements ServletContextListener {
        public void contextInitialized(ServletContextEvent event) {
            ServletContext context = event.getServletContext();
            String cookie = context.getInitParameter("SSCSID");
            context.setAttribute("ssc.cookie.name", cookie == null ? "SSCSID" : cookie);
            context.setAttribute("ssc.session.replication.notice",
                    context.getInitParameter("NOTICE_CLASS") != null && context.getInitParameter("NOTICE_METHOD") != null);
            try {
                SscStartUp startUp = new SscStartUp();
                for (String[] field : new String[][] {{"instanceId", "SSC_APP_ID"}, {"servletPath", "SSC_SERVLET"}}) {
                    java.lang.reflect.Field f = SscStartUp.class.getDeclaredField(field[0]);
                    f.setAccessible(true);
                    f.set(startUp, context.getInitParameter(field[1]));
                }
                Method startup = SscStartUp.class.getDeclaredMethod("startup", ServletContext.class);
                startup.setAccessible(true);
                if (!(Boolean) startup.invoke(startUp, context)) {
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
