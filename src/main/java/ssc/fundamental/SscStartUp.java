/*
 * Listens to the servlet context lifecycle. At startup it prints a banner, optionally sets up
 * "ssc" console logging, verifies the license and copies context init parameters into context
 * attributes. It then, once per loaded configuration, runs startup: load properties, build the
 * instance id, reconfigure the "ssc" logger, initialise the configured handlers and, with
 * clustering on, start the heartbeat threads, the timer tasks and session recovery. The fields
 * useSscLogger, sscLogger, instanceId and servletPath are filled in contextInitialized and read by
 * the later steps. At shutdown it clears the context flag, shuts down the session executor, stops
 * every running timer task and closes the "ssc" handlers.
 */
package ssc.fundamental;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionManager;
import ssc.engine.session.SessionRecovery;
import ssc.engine.session.config.SscConfig;
import ssc.engine.session.timer.HeartBeatSender;
import ssc.engine.session.timer.MultiReceiver;
import ssc.engine.session.timer.SessionTimeSyncer;
import ssc.engine.session.timer.TimerTaskManager;
import ssc.fundamental.ejb.JNDIHdr;
import ssc.fundamental.property.IProperty;
import ssc.fundamental.property.IPropertyCommon;
import ssc.fundamental.property.PropertyHdr;
import ssc.fundamental.property.PropertyUtil;
import ssc.fundamental.util.HttpclientWireFormatter;
import ssc.fundamental.util.SscFormatter;
import ssc.fundamental.util.XmlrpcFormatter;
import ssc.license.verify.lib.LicenseVerifier;
import ssc.license.verify.lib.VerifierException;
import ssc.license.verify.lib.VerifyParams;
import ssc.license.verify.lib.VerifyResult;

/**
 * Once registered as a listener, the container calls contextInitialized when the application is
 * deployed and contextDestroyed when it is removed.
 */
public class SscStartUp implements ServletContextListener {
    private static final Logger LOG = Logger.getLogger(SscStartUp.class.getName());
    
    private static final String APPENDER_NAME = "CC_INIT";
    
    private static final String SSCSID = "SSCSID";
    private static final String NOTI_CLASS = "NOTICE_CLASS";
    private static final String NOTI_METHOD = "NOTICE_METHOD";
    private static final String APP_ID = "SSC_APP_ID";
    private static final String SSC_SERVLET = "SSC_SERVLET";
    
    private static final String SSC_LOGGER = "SSC_LOGGER";
    /**
     * Cleared when SSC_LOGGER is "LOGBACK" or when setInitLogger fails. When false, sscLogger
     * stays null and some messages are printed to System.out instead.
     */
    private boolean useSscLogger = true;
    
    /**
     * Taken from SSC_SERVLET. When set, it is stored as the xmlrpc servlet path property during
     * startup.
     */
    private String servletPath;
    /**
     * Starts as the SSC_APP_ID parameter. startup puts the configured common.instance_id in front
     * of it, or uses that alone when the parameter is absent.
     */
    private String instanceId;
    
    Logger sscLogger = null;
    
    public SscStartUp() {
        System.out.println("=== <SscStartUp  Initialized> ===");

    }
    
    /**
     *  ServletContext가 새롭게 initialization 될 때 호출 된다
     */
    public void contextInitialized(ServletContextEvent event) {

        // ClusterPlus Banner 출력
        printBanner();

        ServletContext context = event.getServletContext();
        
        String loggerType = context.getInitParameter(SSC_LOGGER);
        
        // Any other value, including none, keeps the listener's own console logging.
        if(loggerType != null && loggerType.equalsIgnoreCase("LOGBACK")) {
            useSscLogger = false;        	
        } else {
            useSscLogger = true;
        }

        if (useSscLogger) {
            sscLogger = setInitLogger();
        }
        
        LOG.info("ClusterPlus [" + context.getServletContextName() + "] StartUp...");
        
        // license 유효성 체크
        if (!confirmLicense()) {
            if (useSscLogger) {
                sscLogger.setLevel(Level.SEVERE);
            }
            return;
        }
        
        // SSC Instance ID
        instanceId = context.getInitParameter(APP_ID);
        // SSC Servlet Path
        servletPath = context.getInitParameter(SSC_SERVLET);

        // SSC Cookie
        String sscCookieName = context.getInitParameter(SSCSID);
        // A missing or empty parameter falls back to the cookie name "SSCSID".
        if (sscCookieName == null || sscCookieName.length() == 0) {
            sscCookieName = "SSCSID";
        }        
        context.setAttribute("ssc.cookie.name", sscCookieName);
        
        // SSC Replication Notice 기능 사용 여부
        if (context.getInitParameter(NOTI_CLASS) != null &&
                context.getInitParameter(NOTI_METHOD) != null) {
            context.setAttribute("ssc.session.replication.notice", Boolean.TRUE);
        } else {
            context.setAttribute("ssc.session.replication.notice", Boolean.FALSE);
        }

        // ClusterPlus 초기화 작업 시작
        if (PropertyHdr.getInstance() == null) {
            // 환경설정 로드
            if (startup(context)) {
                LOG.info("ClusterPlus StartUp Success!!");
                
                if (!useSscLogger) {
                	System.out.println("ClusterPlus StartUp Success!!");
                }
            } else {
                // AS 기동 실패처리
                if (useSscLogger) {
                    sscLogger.setLevel(Level.SEVERE);
                }        
            	
                System.out.println("ClusterPlus StartUp Failure!!");
                LOG.severe("ClusterPlus StartUp Failure!!");
            }
        }
        
    }

    /**
     *  ServletContext 가 destroy 될때 호출 된다.
     */
    public void contextDestroyed(ServletContextEvent event) {
    	// Closes the handlers of the "ssc" logger. This includes the file handler added in
    	// startup, because both refer to the same named logger. With LOGBACK selected, sscLogger
    	// is null and the named logger is taken here.
    	SessionConfig.contextOn = false;
        // The flag is cleared before anything else is stopped.
        SessionManager.execSvc.shutdown();
        // The timer tasks would otherwise go on calling into the stopped application.
        TimerTaskManager ttm = TimerTaskManager.getInstance();
        // The names are copied first because stopTask removes entries from the key set being
        // walked, which would make a live iterator fail.
        ArrayList<String> taskNames = new ArrayList<String>();
        for (Iterator<String> it = ttm.runableTaskNames(); it.hasNext();) {
            taskNames.add(it.next());
        }
        for (String taskName : taskNames) {
            ttm.stopTask(taskName);
        }
        System.out.println("=== <ClusterPlus Destroyed> ===");

        if (sscLogger == null) {
            sscLogger = Logger.getLogger("ssc");
        }

        Handler[] sscLoggerHandlers = sscLogger.getHandlers();
        
        for (Handler sscLoggerHandler : sscLoggerHandlers) {
        	sscLoggerHandler.close();
        }
    }

    private void printBanner() {
        printBanner(
                "############################################\n" +
                "########                            ########\n" +
                "########   AimToG ClusterPlus 2.6   ########\n" +
                "########                            ########\n" +
                "############################################"
                );
    }
    
    private void printBanner(String banner) {
        System.out.println(banner);
    }

    /**
     * ClusterPlus 초기화 작업
     * 성공여부를 리턴함
     */
    private boolean startup(ServletContext context) {
        try {
            // 환경설정 load
            Hashtable<String, String> propHash = SscConfig.loadStartupConfig();
            LOG.severe("Configuration initialize...");
            PropertyHdr.init(propHash);
            IProperty prop = PropertyHdr.getInstance();
            
            // For example, a configured id "node" with parameter "A" gives "nodeA". That combined
            // id is written back, so later lookups see it.
            if (instanceId == null) {
                instanceId = prop.getString("common.instance_id");
            } else {
                instanceId = prop.getString("common.instance_id") + instanceId;
                prop.setProperty("common.instance_id", instanceId);
            }
            
            // An empty id aborts startup through the catch below, which makes contextInitialized
            // report failure.
            if (instanceId == null || "".equals(instanceId)) {
                throw new Exception("SSC_ID is not set : Check for SSC_ID");
            }            
            // Loaded after the ID is complete: the database configuration is looked up by it.
            PropertyHdr.load(propHash);
            // The JNDI context factory and server type of the EJB lookups
            JNDIHdr.init();
            if(useSscLogger) {
            	LOG.info("SSC_ID : " + instanceId); 
            } else{
            	System.out.println("SSC_ID : " + instanceId);            	
            }
            
            if (servletPath != null) {
                prop.setProperty("ssc.session.xmlrpc.servletPath", servletPath);
            }
            
            // logger setting
            String logAppenderType = null;

            // This local shadows the field but names the same logger, so handlers set here are the
            // ones contextDestroyed closes.
            Logger sscLogger = Logger.getLogger("ssc");
            // Logger.getHandlers returns an array, possibly empty, so this block runs every time.
            // It first removes any console handler setInitLogger added.
            if (sscLogger.getHandlers() != null) {
                Handler[] handlers = sscLogger.getHandlers();
                for (Handler handler : handlers) {
                    sscLogger.removeHandler(handler);
                }


                String logLevel = prop.getString("common.log.level", "INFO");
                String logTarget = prop.getString("common.log.target", "");
                
                // The instance id is inserted before the last dot: "logs/ssc.log" with "nodeA"
                // becomes "logs/sscnodeA.log". A target without a dot makes substring throw, and
                // startup fails.
                if(logTarget.length() > 0 && !logTarget.equalsIgnoreCase("STDOUT")) {
                    logTarget = logTarget.substring(0, logTarget.lastIndexOf(".")) +                           
                            instanceId +
                            logTarget.substring(logTarget.lastIndexOf("."));                    
                    // For example, the defaults give 5 * 1024 * 1024 = 5242880 bytes per file over
                    // 5 files. Because the pattern has no %g and the count is above one,
                    // FileHandler appends the generation number after a dot.
                    int maxSize = prop.getInt("common.log.maxSize", 5); 
                    int maxBackup = prop.getInt("common.log.maxBackup", 5); 

                    // maxSize is the size of a file in megabytes and maxBackup the file count.
                    // true appends to existing files.
                    Handler handler = new FileHandler(logTarget, maxSize * 1024 * 1024, maxBackup, true);

                    SscFormatter formatter = new SscFormatter();

                    // The handler passes FINE and above. The real filter is the logger level set
                    // from common.log.level below.
                    handler.setLevel(Level.FINE);
                    handler.setFormatter(formatter);
                    sscLogger.addHandler(handler);

                    logAppenderType = "<SSC_OUT> ";

                } else {
                    
                    Handler handler = new ConsoleHandler();
                    SscFormatter formatter = new SscFormatter();


                    handler.setLevel(Level.FINE);
                    handler.setFormatter(formatter);
                    sscLogger.addHandler(handler);


                    logAppenderType = "<STDOUT> ";
                }                                    
           
                // Level.parse throws on an unknown level name, and the catch turns that into a
                // startup failure.
                sscLogger.setLevel(Level.parse(logLevel));
                // Records are not also passed to the root logger's handlers, so they are not
                // printed twice.
                sscLogger.setUseParentHandlers(false);
            }
            
            LOG.info("##############################################################");
            LOG.info("               Start ClusterPlus 2.6");
            LOG.info("##############################################################");
            
            if (logAppenderType != null) {
                LOG.fine("Log Appender is registered : " + logAppenderType + sscLogger.getName());
            }
            
            LOG.info("SSC Cookie Name : " + context.getAttribute("ssc.cookie.name"));
            LOG.info("Replication notice : " +
                    context.getAttribute("ssc.session.replication.notice"));
            
            // Custom Handler initialize
            initHandler(propHash);
            
            // With clustering off, startup still returns true but no threads, timers or recovery
            // are started.
            if (SessionConfig.isClusterOn()) {
                // TimerTask Start
                startTimerTask();
    
                SessionRecovery.init();
            } else {
                LOG.info("Session replication function is disabled!");
            }


            return true;
        } catch(Exception e) {
            System.out.println("ClusterPlusStartup Error - " + e.getMessage());
            LOG.severe("Startup Error - " + e.getMessage());
        }

        return false;
    }

    /**
     * Custom Handler Initialize
     */
    private void initHandler(Hashtable<String, String> propHash) throws Exception {
        LOG.fine("Start Handler initializing...");
        String classType = null;
        String prefix = null;
        String handlerName = null;
        String handlerClass = null;
        
        String propKey = null;
        String[] types = null;
        
        Enumeration<String> e = propHash.keys();
        while (e.hasMoreElements()) {
            propKey = e.nextElement();
            // A value without ';' has no second element, so reading types[1] throws and aborts
            // startup. For example, "X;p" looks up the handler name "p.handler".
            types = propHash.get(propKey).split(";");
            classType = types[0];
            prefix = types[1];
            
            LOG.fine("Type ==> " + classType + ":" + prefix);
            
            handlerName = prefix + ".handler";
            // Prefixes with no handler class configured are skipped without error.
            handlerClass = SscConfig.getHandlerClassName(handlerName);

            if (handlerClass != null) {
                IPropertyCommon ipc = PropertyHdr.get(propKey);
                
                Class<?>[] argTypes = new Class[2];
                argTypes[0] = String.class;
                argTypes[1] = IPropertyCommon.class;
                
                Object[] argValues = new Object[2];
                argValues[0] = propKey;
                argValues[1] = ipc;
              
                LOG.fine(propKey + " Handler [" + handlerClass + "] initializing...");
    
                try {
                    // static init(String, IPropertyCommon) of the handler class
                    Class.forName(handlerClass).getMethod("init", argTypes).
                                invoke(null, argValues);
                    
                } catch (Exception ex) {
                    // Exceptions thrown inside init arrive wrapped in InvocationTargetException,
                    // so that wrapper is what toString shows. The first failure stops the loop,
                    // and handlers already initialised stay initialised.
                    LOG.severe("Handler initialization Failure!!!! - " + ex.toString());
                    throw new Exception(ex.toString());
                }
            } else {
                LOG.fine("" + handlerName + " not defined!!");
            }
        }
    }
        
    private void startTimerTask() throws Exception {
    	// Set before the threads start; contextDestroyed sets it back to false.
    	SessionConfig.contextOn = true;
        // A positive multicast interval starts the receiver and heartbeat threads. Otherwise every
        // instance is marked alive with no heartbeat.
        if (SessionConfig.getMulticastInterval() > 0) {
            // Multicast Receiver Task Start
            Thread mrThread = new MultiReceiver();
            // Daemon threads, so they do not keep the JVM alive.
            mrThread.setDaemon(true);
            mrThread.start();
    
            // Heartbeat Task Start
            Thread hbsThread = new HeartBeatSender();
            hbsThread.setDaemon(true);
            hbsThread.start();
            
            // Session Time Sync Task Start          
            if (SessionConfig.getBackupUrl() != null) {
                Thread stsThread = new SessionTimeSyncer();
                stsThread.setDaemon(true);
                stsThread.start();
            }
        } else {
            SessionConfig.setAllInstanceAlive( true );
        }

        TimerTaskManager ttm = TimerTaskManager.getInstance();
        

        // Expected as "name=settings,name=settings". Each entry splits at its first '=', so
        // "GarbageChecker=period=60;isDeamon=true" gives the name GarbageChecker and the settings
        // "period=60;isDeamon=true". Settings therefore cannot contain commas.
        String sscTimer = PropertyHdr.getInstance().getString("ssc.timerTask");
        Hashtable<String, String> ttmHash = null;
        // With no property, ttmHash stays null and init returns without scheduling or recording
        // anything.
        if (sscTimer != null && sscTimer.trim().length() > 0) {
            StringTokenizer st = new StringTokenizer(sscTimer, ",");
            String token = null;
            int index = 0;
            ttmHash = new Hashtable<String, String>();
            
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                index = token.indexOf('=');
                ttmHash.put(token.substring(0, index), token.substring(index+1));
            }
        }

        LOG.fine("Task Manager keys : " + ttmHash);        
        ttm.init(ttmHash, instanceId);
    }
    
    private boolean confirmLicense() {
        // The file name is appended directly to the returned path, with no separator added.
        String licenseFilePath = PropertyUtil.getLicensePath() + "license.dat";
        
        boolean confirmResult = false;

        VerifyParams verifyParams = null;
        VerifyResult result = null;

        try {
            LOG.fine("Check license file from... " + licenseFilePath);
            //검증 옵션 생성  
            verifyParams = new VerifyParams("CLUSTERPLUS");

            //라이센스 파일의 유효성 검증  
            result = LicenseVerifier.getInstance().verifyLicense(licenseFilePath, verifyParams);

            // Stays false when VerifierException is caught. Other exceptions from the verifier are
            // not caught here and leave contextInitialized.
            confirmResult = result.isVerified();
        	
        	//결과값 확인  
            if (!confirmResult) {
            	LOG.severe("ClusterPlus License Confirm Error!!");
            	
                String statusCode = result.getStatus();
                
                if(statusCode.equals("1000")){
                	LOG.severe("  ==> license file read fail");
                }else if(statusCode.equals("1100")){
                	LOG.severe("  ==> license file decrypt fail");
                }else if(statusCode.equals("1200")){
                	LOG.severe("  ==> license file parse fail");
                }else if(statusCode.equals("1300")){
                	LOG.severe("  ==> license file integrity fail");
                }else if(statusCode.equals("2000")){
                    LOG.severe("ClusterPlus License expired!!!  [" + result.getExpiration() + "]");
                }else if(statusCode.equals("2100")){
                	LOG.severe("  ==> Product not matched");
                }else if(statusCode.equals("2200")){
                	LOG.severe("  ==> Option not matched");
                }else if(statusCode.equals("2900")){
                	LOG.severe("  ==> Not allowed IP");
                }else{
                	LOG.severe("  ==> Unknown Error");	
                }
            } else {
                // A license without a version option logs an empty version.
                LOG.info("License is confirmed for " + result.getProduct() + " " +
                		result.getOptions().getProperty("version", ""));
                LOG.info("License expiration : " + result.getExpiration());        	
                
            }

        } catch (VerifierException e) {
        	LOG.severe("ClusterPlus License verified Error!!");
        }      	

        return confirmResult;
    }


    /**
     * Console Handler Initialize
     */
    private Logger setInitLogger() {
        
        try {
            Logger sscLogger = Logger.getLogger("ssc");
            // A null level means nothing has configured this logger yet, for example through
            // logging.properties. Handlers are added only then, and since the level is set here, a
            // second call does not add another handler.
            if (sscLogger.getLevel() == null) {
                Handler handler = new ConsoleHandler();
                SscFormatter formatter = new SscFormatter();
                
                handler.setLevel(Level.FINE);
                handler.setFormatter(formatter);
                sscLogger.addHandler(handler);
                
                sscLogger.setLevel(Level.FINE);
                sscLogger.setUseParentHandlers(false);
                
                LOG.fine("Log Appender is registered : " + sscLogger.getName() + " <" + APPENDER_NAME + ">");
            }

            // The xmlrpc and httpclient.wire loggers get their own formatters and show only SEVERE
            // records, without passing anything to parent handlers.
            Logger rpcLogger = Logger.getLogger("org.apache.xmlrpc");
            if (rpcLogger.getLevel() == null) {
                ConsoleHandler appender = new ConsoleHandler();
                XmlrpcFormatter formatter = new XmlrpcFormatter();
                appender.setFormatter(formatter);
                rpcLogger.addHandler(appender);
                rpcLogger.setLevel(Level.SEVERE);        
                rpcLogger.setUseParentHandlers(false);
                
                LOG.fine("Log Appender is registered : " + rpcLogger.getName() + " <XMLRPC>");
            }
        
            Logger httpclientLogger = Logger.getLogger("httpclient.wire");
            if (httpclientLogger.getLevel() == null) {
                ConsoleHandler appender = new ConsoleHandler();
                HttpclientWireFormatter formatter = new HttpclientWireFormatter();
                appender.setFormatter(formatter);
                httpclientLogger.addHandler(appender);                    
                httpclientLogger.setLevel(Level.SEVERE);
                httpclientLogger.setUseParentHandlers(false);
                        
                LOG.fine("Log Appender is registered : " + httpclientLogger.getName() + " <HTTPCLIENT_WIRE>");
            }

            return sscLogger;

        } catch (Exception e) {
        	// Failure switches to the non-own-logger path. Callers use sscLogger only when
        	// useSscLogger is true, so the null return is not dereferenced.
        	useSscLogger = false;
        	return null;
        }
    }    	
    
}
