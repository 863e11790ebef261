/*
 * Loads clustering and session settings into static fields once and exposes them through static
 * getters. init reads the product properties and the instance table keyed by instance id. From
 * them it derives this node's address, its backup, the node it backs up, the remote URL scheme and
 * many Y/N flags. It then starts the session handler, cluster status and session id change
 * subsystems in that order. Getters return whatever init stored, so they hold defaults or null
 * before it runs. A counter of failed liveness checks decides whether the node still counts as
 * running.
 */
package ssc.engine.session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import ssc.engine.session.status.ClusterStatus;
import ssc.fundamental.property.IProperty;
import ssc.fundamental.property.IPropertyCommon;
import ssc.fundamental.property.PropertyHdr;

public class SessionConfig{
    private static final Logger LOG=Logger.getLogger(SessionConfig.class.getName());
    /**
     * Seconds; init stores 0 when the property is absent.
     */
    private static int sessionTimeoutSec;
    /**
     * Cached row value for this node; 0 means not yet resolved, and getSessionBlockCount keeps
     * retrying until it is positive.
     */
    private static int sessionBlockCount;
    private static String m_instanceId;
    private static String m_serverIp;
    private static String m_serverPort;
    private static String m_backupInstanceId;
    /**
     * Id of an instance whose BACKUP_ID names this node; when several do, the last one the
     * iterator yields is kept, and it stays null when none does.
     */
    private static String m_recoveryInstanceId;
    /**
     * Built once in init, after the protocol settings, and null when no backup row is found.
     */
    private static String m_backupInstanceUrl;
    private static String cookieDomain;
    private static boolean useClustering;
    private static boolean backupSessionDeleteYN;
    private static boolean keyControlBoolean;
    private static boolean isCommunicateWithEJB;
    private static boolean isHttpOnlyCookie;
    private static boolean isSecureCookie;
    private static boolean useCookiePath;
    private static boolean sessionReplicationDebugBoolean;
    private static boolean subDomainReplication;
    private static boolean reuseExistSessionOnly;
    private static boolean replicationLogout;
    private static boolean replicationOrderForward;
    private static String commProtocol;
    private static String sscServletPath;
    private static String filterIgnoreUri;
    private static boolean useRemovalSession;
    private static String removalKey;
    private static String removalValue;
    private static String multicastIP;
    private static int multicastPort;
    private static int multicastInterval;
    private static boolean sessionKeepUp;
    /**
     * Failed liveness checks since the last success; once it passes 5 the node leaves running
     * mode.
     */
    private static int shutdownCheckCount;
    public static int threadPoolCount=100;            // default 100;
    /**
     * init replaces this with the configured value, or 30 when unset.
     */
    public static int maxConnPerHost=0;
    public static boolean contextOn=false;            // default OFF
    public static boolean securityLog=false;          // default OFF
    private static String splitChar;
    
    private SessionConfig(){}
    
    /**
     * The key and prop arguments are not read; every value comes from PropertyHdr. Any exception
     * is logged as severe and rethrown, and fields assigned before the failure keep their new
     * values.
     */
    public static void init(String key, IPropertyCommon prop) throws Exception{
        try{
            IProperty iprop=PropertyHdr.getInstance();
            m_instanceId=iprop.getString("common.instance_id");
            // A missing row for this id aborts init before anything but the id has been stored.
            HashMap<String, String> instanceMap=PropertyHdr.getInstance("MS_INSTANCE").getHashMap(m_instanceId);
            if(instanceMap==null) throw new Exception("SSC_ID not match with instance xml!");
            LOG.info("--------------------------------------------------------------");
            m_serverIp=instanceMap.get("INSTANCE_IP");
            m_serverPort=instanceMap.get("INSTANCE_PORT");
            m_backupInstanceId=instanceMap.get("BACKUP_ID");
            // Scans every row of the instance table for one whose BACKUP_ID equals this node's id.
            IProperty instProp=PropertyHdr.getInstance("MS_INSTANCE");
            Iterator<?> list=instProp.propertyNames();
            while(list.hasNext()){
                String tmpId=(String)list.next();
                if(m_instanceId.equals(instProp.getHashMap(tmpId).get("BACKUP_ID"))) m_recoveryInstanceId=tmpId;
            }
            // Used as the path of remote URLs when a row has no usable CONTEXT_PATH; empty by
            // default.
            sscServletPath=iprop.getString("ssc.session.xmlrpc.servletPath", "").trim();
            commProtocol=iprop.getString("ssc.session.backup.remoteCommProtocol", "http://").trim();
            String remoteCommType=iprop.getString("ssc.session.backup.remoteCommType", "XMLRPC").trim();
            if("EJB".equalsIgnoreCase(remoteCommType)){
                isCommunicateWithEJB=true;
                commProtocol="t3://";
            }else isCommunicateWithEJB=false;
            // getRemoteUrl reads commProtocol, the EJB flag and the servlet path, so this call has
            // to come after they are set.
            m_backupInstanceUrl=getRemoteUrl(m_backupInstanceId);
            LOG.info("INSTANCE_ID     : " + m_instanceId);
            LOG.info("INSTANCE_IP     : " + m_serverIp);
            LOG.info("INSTANCE_PORT   : " + m_serverPort);
            LOG.info("BACKUP_ID       : " + m_backupInstanceId);
            LOG.info("BACKUP_URL      : " + m_backupInstanceUrl);
            // Depends on m_instanceId, which is already set at this point.
            sessionBlockCount=getSessionBlockCount();
            // The match is exact and case-sensitive, so with the default "Y" clustering is on,
            // while "N" or even "y" turns it off.
            if("Y".equals(iprop.getString("ssc.session.clusteringYN", "Y").trim())) useClustering=true;
            else useClustering=false;           
            LOG.info("CLUSTERING ON   : " + useClustering);
            sessionTimeoutSec=iprop.getInt("ssc.session.timeoutSec", 0);
            // Keep-up defaults to on, unlike most flags here, which default to off.
            if("Y".equals(iprop.getString("ssc.session.shutdown.keepup", "Y").trim())) sessionKeepUp=true;
            else sessionKeepUp=false;
            if("Y".equals(iprop.getString("ssc.session.clustering.backupSessionDeleteYN", "N").trim())) backupSessionDeleteYN=true;
            else backupSessionDeleteYN=false;
            // These flags start false and are only ever set to true here, so a later init call
            // with "N" leaves an earlier true in place.
            if("Y".equals(iprop.getString("ssc.session.keyControlYN", "N").trim())) keyControlBoolean=true;
            LOG.info("USE KEY CONTROL : " + keyControlBoolean);
            // The key and value are read only when removal is enabled, and otherwise stay null.
            if("Y".equals(iprop.getString("ssc.session.removal.useYN", "N").trim())){
                useRemovalSession=true;
                removalKey=iprop.getString("ssc.session.removal.key");
                removalValue=iprop.getString("ssc.session.removal.value");
            }
            if("Y".equals(iprop.getString("ssc.session.replication.sub_domain", "N").trim())) subDomainReplication=true;
            if("Y".equals(iprop.getString("ssc.session.replication.logout", "N").trim())) replicationLogout=true;
            if("Y".equals(iprop.getString("ssc.session.replication.reuseOnly", "N").trim())) reuseExistSessionOnly=true;
            if("Y".equals(iprop.getString("ssc.session.replication.debugYN", "N").trim())) sessionReplicationDebugBoolean=true;
            // Only the first character counts: the default "1,2" gives forward order and "2,1"
            // does not. An empty value makes charAt(0) throw, which aborts init.
            if('1' == (iprop.getString("ssc.session.replication.order", "1,2").trim().charAt(0))) replicationOrderForward=true;
            if("Y".equals(iprop.getString("ssc.session.cookie.httpOnlyYN", "N").trim())) isHttpOnlyCookie=true;
            if("Y".equals(iprop.getString("ssc.session.cookie.secureYN", "N").trim())) isSecureCookie=true;
            if("Y".equals(iprop.getString("ssc.session.cookie.pathYN", "N").trim())) useCookiePath=true;
            // Compared after upper-casing, so "on" also enables it, unlike the case-sensitive Y/N
            // flags.
            if("ON".equals(iprop.getString("common.log.security", "OFF").trim().toUpperCase())) securityLog=true;
            // Not trimmed, unlike most strings here; the log line appears only when the value is
            // non-empty.
            filterIgnoreUri=iprop.getString("ssc.session.filter.ignoreUri", "");
            if(filterIgnoreUri.length() > 0) LOG.info("IGNORE_URI      : " + filterIgnoreUri);
            // Overwrites the field default; 100 when unset.
            threadPoolCount=iprop.getInt("ssc.session.threadpool", 100);
            maxConnPerHost=iprop.getInt("ssc.session.xmlrpc.maxConnectionsPerHost", 30);
            // Read without defaults, unlike the interval below.
            multicastIP=iprop.getString("ssc.session.clustering.multicast.ip");
            multicastPort=iprop.getInt("ssc.session.clustering.multicast.port");
            multicastInterval=iprop.getInt("ssc.session.clustering.multicast.interval", 0);
            // An interval of 0, the default, is only reported as no multicasting here; the IP and
            // port are still stored.
            if(multicastInterval == 0) LOG.info("MULTICASTING    : None");
            else LOG.info("MULTICASTING    : " + multicastIP + ":" + multicastPort + " [" + multicastInterval + " ms]");
            cookieDomain=iprop.getString("ssc.session.cookie.domain", "");
            // Defaults to "&&".
            splitChar=iprop.getString("ssc.session.cookie.splitchar", "&&");
            LOG.info("--------------------------------------------------------------");
            LOG.info("Sub-domain Replication: " + subDomainReplication);
            LOG.info("Cookie httponly: " + isHttpOnlyCookie);
            LOG.info("Cookie secure: " + isSecureCookie);
            LOG.info("Cookie path: " + useCookiePath);
            LOG.info("Cookie domain : " + cookieDomain);
            // Started last and in this order, so all the settings above are loaded before these
            // subsystems start.
            SessionHandler.init();
            ClusterStatus.init();
            SessionIdChangeInfo.init();
        }catch(Exception e){
            LOG.severe(e.toString());
            throw e;
        }
    }
    
    public static void setClusterOn(boolean tf){
        useClustering=tf;
    }
    
    public static boolean isClusterOn(){
        return useClustering;
    }
    
    public static boolean useSessionKeyControl(){
        return keyControlBoolean;
    }
    
    public static boolean isHttpOnlyCookie(){
        return isHttpOnlyCookie;
    }
    
    public static boolean isSecureCookie(){
        return isSecureCookie;
    }
    
    public static boolean useCookiePath(){
        return useCookiePath;
    }
    
    /**
     * Delegates to the session storage rather than to anything held in this class.
     */
    public static boolean isSessionInfoExist(String sessionId){
        return SessionHashStorage.isSession(sessionId);
    }
    
    /**
     * Throws NullPointerException if called before init has set the id.
     */
    public static boolean isInstance(String instance){
        return m_instanceId.equals(instance);
    }
    
    public static String getServerIP(){
        return m_serverIp;
    }
    
    public static String getServerPort(){
        return m_serverPort;
    }
    
    public static String getDomain(){
        return cookieDomain;
    }
    
    public static String getInstanceId(){
        return m_instanceId;
    }
    
    /**
     * Reads the table at call time for any instance instead of using cached fields, and returns
     * null when the table, the row or a non-blank BACKUP_ID is missing, so a blank entry counts as
     * no backup.
     */
    public static String getBackupId(String instanceId){
        IProperty prop=PropertyHdr.getInstance("MS_INSTANCE");
        if(prop != null){
            HashMap<String, String> info=prop.getHashMap(instanceId);
            if(info != null){
                String backupid=info.get("BACKUP_ID");
                if(backupid != null && !"".equals(backupid.trim())) return backupid;
            }
        }
        return null;
    }
    
    public static String getRecoveryInstanceId(){
        return m_recoveryInstanceId;
    }
    
    public static String getBackupUrl(){
        return m_backupInstanceUrl;
    }
    
    /**
     * Rebuilt on every call, unlike the cached backup URL, and null when no instance names this
     * node as its backup.
     */
    public static String getRecoveryUrl(){
        return getRemoteUrl(m_recoveryInstanceId);
    }
    
    public static String getRemoteUrl(String instanceId){
        // A null or blank id returns null without touching the table.
        if(instanceId == null || instanceId.trim().length() == 0) return null;
        IProperty prop=PropertyHdr.getInstance("MS_INSTANCE");
        if(prop != null){
            HashMap<String, String> info=prop.getHashMap(instanceId);
            if(info != null){
                StringBuilder sb=new StringBuilder();
                // EJB URLs carry no path.
                if(isCommunicateWithEJB){
                    sb.append(commProtocol).append(info.get("INSTANCE_IP"));
                    sb.append(":").append(info.get("INSTANCE_PORT"));
                }else{
                    sb.append(commProtocol).append(info.get("INSTANCE_IP"));
                    sb.append(":").append(info.get("INSTANCE_PORT"));
                    if(info.containsKey("CONTEXT_PATH")){
                        if(info.get("CONTEXT_PATH").trim().length() > 0) sb.append(info.get("CONTEXT_PATH")).append("/SscServlet");
                        else sb.append(sscServletPath);
                    }else sb.append(sscServletPath);
                }
                return sb.toString();
            }else LOG.info("INSTANCE_ID DOES NOT EXIST : " + instanceId);
        }else LOG.severe("INSTANCE IP INFORMATION WAS NOT LOADING !!!!]");
        return null;
    }
    
    /**
     * Returns the cached count once it is positive; otherwise parses this node's MAX_USER. For
     * example, "500" gives 500 and is cached, while a present but blank value gives 1000. A
     * missing row or key leaves 0, and a non-numeric value is logged and leaves the old value, so
     * later calls try again.
     */
    public static int getSessionBlockCount(){
        if(sessionBlockCount > 0) return sessionBlockCount;
        IProperty prop=PropertyHdr.getInstance("MS_INSTANCE");
        String sessionBlockCountStr=null;
        if(prop != null){
            HashMap<String, String> info=prop.getHashMap(m_instanceId);
            if(info != null && info.containsKey("MAX_USER")){
                sessionBlockCountStr=info.get("MAX_USER");
                try{
                    if(sessionBlockCountStr != null && sessionBlockCountStr.trim().length() > 0) sessionBlockCount=Integer.parseInt(sessionBlockCountStr.trim());
                    else sessionBlockCount=1000;
                }catch(NumberFormatException ne){
                    LOG.severe("MAX_USER : " + sessionBlockCountStr);
                }
            }
        }
        return sessionBlockCount;
    }
    
    public static void setSscServletPath(String path){
        sscServletPath=path;
    }
    
    public static String getSscServletPath(){
        return sscServletPath;
    }
    
    public static String getBackupInstanceId(){
        return m_backupInstanceId;
    }
    
    public static boolean getBackupSessionDeleteYN(){
        return backupSessionDeleteYN;
    }
    
    public static void setSessionTimeoutSec(int timeoutSec){
        sessionTimeoutSec=timeoutSec;
    }
    
    public static int getSessionTimeoutSec(){
        return sessionTimeoutSec;
    }
    
    public static boolean isRemoteCommUsedEJB(){
        return isCommunicateWithEJB;
    }
    
    public static boolean isReplicationDebugOn(){
        return sessionReplicationDebugBoolean;
    }
    
    public static boolean isSubDomainReplication(){
        return subDomainReplication;
    }
    
    public static boolean isReuseSessionOnly(){
        return reuseExistSessionOnly;
    }
    
    public static boolean isReplicationLogout(){
        return replicationLogout;
    }
    
    public static boolean isReplicationOrderForward(){
        return replicationOrderForward;
    }
    
    public static String getFilterIgnoreUri(){
        return filterIgnoreUri;
    }
    
    public static boolean useRemovalSession(){
        return useRemovalSession;
    }
    
    public static String getRemovalKey(){
        return removalKey;
    }
    
    public static String getRemovalValue(){
        return removalValue;
    }
    
    public static String getMulticastIP(){
        return multicastIP;
    }
    
    public static int getMulticastPort(){
        return multicastPort;
    }
    
    public static int getMulticastInterval(){
        return multicastInterval;
    }
    
    public static boolean getSessionKeepUp(){
        return sessionKeepUp;
    }
    
    /**
     * Running until more than 5 failures are counted: counts 0 to 5 return true and 6 returns
     * false.
     */
    public static boolean isRunningMode(){
        if(shutdownCheckCount > 5) return false;
        return true;
    }
    
    /**
     * Overwrites the counter before testing it; passing 0 restores running mode.
     */
    public static boolean isRunningMode(int cnt){
        shutdownCheckCount=cnt;
        return isRunningMode();
    }
    
    /**
     * A successful check resets the count and a failed one adds one; the argument is returned
     * unchanged.
     */
    public static boolean checkRunningMode(boolean alive){
        if(alive) shutdownCheckCount=0;
        else shutdownCheckCount++;
        return alive;
    }
    
    /**
     * Only true does anything: each instance id in the table, this node included, is passed to
     * ClusterStatus.setLastReceiveTime with 100L, which the log calls setting it alive; false is
     * ignored.
     */
    public static void setAllInstanceAlive(boolean aliveFlag){
        if(aliveFlag){
            IProperty prop=PropertyHdr.getInstance("MS_INSTANCE");
            Iterator<?> list=prop.propertyNames();
            String insId=null;
            LOG.info("All Instance state set to alive! " + prop.size());
            while(list.hasNext()){
                insId=(String)list.next();
                LOG.info("INSTANCE_ID [" + insId + "] set state to Alive!");
                ClusterStatus.setLastReceiveTime(insId, 100L);
            }
        }
    }
    
    /**
     * true stamps the backup with the same 100L time, and false removes it from ClusterStatus
     * entirely.
     */
    public static void setBackupInstanceStatus(boolean aliveFlag){
        if(aliveFlag) ClusterStatus.setLastReceiveTime(m_backupInstanceId, 100L);
        else ClusterStatus.removeInstance(m_backupInstanceId);
    }
    
    /**
     * False when no backup id was configured; otherwise ClusterStatus decides.
     */
    public static boolean isBackupInstanceAlive(){
        if(m_backupInstanceId != null) return ClusterStatus.isAlive(m_backupInstanceId);
        return false;
    }
    
    public static String getSplitChar(){
        return splitChar;
    }
    
    public static boolean isSecurityLog(){
        return securityLog;
    }
}
