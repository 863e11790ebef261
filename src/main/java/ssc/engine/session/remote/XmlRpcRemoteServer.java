/*
 * Serves XML-RPC calls from a peer server against the static session stores: it reports the
 * session count, memory sizes and logger level, hands out pending session-ID change records, and
 * reads, stores and deletes front and backup copies of sessions kept in SessionHashStorage. The
 * class keeps no state of its own beyond its logger. Front lookups and deletions work on the local
 * front table. The per-key put and remove methods work only on the backup table. removeAllSession
 * also reaches the backup peer through CallXmlRpc. Many methods catch any Exception, log it at
 * SEVERE and return a default value, but the removal, store and put methods have no catch, so
 * their exceptions reach the RPC layer.
 */
package ssc.engine.session.remote;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import ssc.engine.session.GlobalInfo;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionCounter;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionIdChangeInfo;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.SessionMemory;
import ssc.engine.session.status.ClusterStatus;
import ssc.fundamental.util.LogUtil;
import ssc.fundamental.util.StringUtil;

/**
 * XML-RPC 원격 호출에 응답하는 클래스
 * 1. getSessionCount 함수 : 현재 Session 개수를 반환
 * 2. getSessionMemory 함수 : 전체 메모리 및 Session 메모리 크기를 반환
 *
 */
public class XmlRpcRemoteServer {

    /**
     * Messages at FINE are built only inside isLoggable(Level.FINE) checks, so the string
     * concatenation costs nothing when FINE is off.
     */
    private static final Logger LOG = Logger.getLogger(XmlRpcRemoteServer.class.getName());

    /**
     * 현재 Session 개수를 반환
     *
     * @return Integer(Session count)
     */
    public Integer getSessionCount() {
        // Starts at 0 so that a failing counter call returns 0 rather than null.
        Integer sCount = 0;
        try {
            sCount = SessionCounter.getSessionCount();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("[Remote] Current Session Count --> " + sCount);
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
        return sCount;
    }

    /**
     * 전체 메모리 크기 및 Session 메모리 크기를 배열 형태로 반환
     *
     * @return Integer[](0: 전체 메모리, 1: Session 메모리)
     */
    public Integer[] getSessionMemory() {
        // Both slots are filled only after both sizes are read, so if either read throws, the
        // caller gets an array of two null entries, not a partial result.
        Integer[] value = new Integer[2];
        try {
            int totMem = SessionMemory.getTotalMemorySize();
            int sesMem = SessionMemory.getSessionMemorySize();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("[Remote] Current Session Memory --> " + sesMem + " / " + totMem);
            }

            value[0] = new Integer(totMem);
            value[1] = new Integer(sesMem);
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
        return value;
    }

    /**
     * Ssc logger 객체에 대한 log level 문자열 형태로 반환
     *
     * @return String(Ssc logger level)
     */
    public String getLogLevel() {
        // An exception leaves the empty string, which is how a caller can tell a failure from a
        // real level name.
        String level = "";
        try {
            level = LogUtil.getSscLoggerLevel();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("[Remote] Current Logger Level --> " + level);
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
        return level;
    }

    /**
     * Ssc logger 객체에 대한 Level 설정 후 결과 값 반환
     *
     * @param logLevel(문자열 형태의 logger level - ex.CONFIG, WARNING,..)
     * @return String(Ssc logger level)
     */
    public String setLogLevel(String logLevel) {
        String level = "";
        try {
            // The value returned to the caller is the level that LogUtil reports after the change,
            // not the argument echoed back.
            level = LogUtil.setSscLoggerLevel(logLevel);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("[Remote] Change Logger Level to --> " + level);
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
        return level;
    }

    /**
     * 마지막으로 생성 또는 변경된 SessionID 정보를 반환
     *
     * @return HashMap(SessionID --> SessionIdChangeInfo)
     */
    public HashMap<String, HashMap<String, String>> getSessionIdChangeInfo() {
        // A separate map is returned because the shared table is cleared below; putAll copies
        // entries shallowly, so the inner maps are the same objects the table held.
        HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
        // 전송 이후엔 삭제하도록: the table's lock keeps a change made meanwhile until the next call.
        synchronized (SessionIdChangeInfo.getSessionChangeInfo()) {
            result.putAll(SessionIdChangeInfo.getSessionChangeInfo());

            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("[Remote] Session ID Change count  --> " + result.size());
            }

            // Copying and clearing under the same lock hands each recorded change to exactly one
            // caller, as long as writers also lock on the object getSessionChangeInfo returns;
            // both calls here expect that same object.
            SessionIdChangeInfo.clearSessionChangeInfo();
        }
        return result;
    }

    /**
     * Front 특정 세션 SessionInfo 반환 (복구용) - 복구된 세션 프론트에서 삭제하지 않음.
     *
     * @param sessionId
     * @return SessionInfo
     */
    public SessionInfo getFrontSession(String sessionId) {
        // Stays null when the session is absent or the lookup throws, and the remote caller
        // receives that null.
        SessionInfo sessionInfo  = null;
        try {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("[Remote] Find SessionInfo --> " + sessionId);
            }
            
            sessionInfo = SessionHashStorage.getFrontSession(sessionId);

            if ( LOG.isLoggable(Level.FINE) ) {
                // The null check keeps the FINE message from dereferencing a missing session.
                if ( sessionInfo != null ) {
                    LOG.fine("[Remote] Found SessionInfo ("+sessionInfo.getGlobalInfo().size()+") --> "+sessionId);
                }
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return sessionInfo;
    }
    /**
     * Front 특정 세션 SessionInfo 반환 (복구용)
     *
     * @param sessionId
     * @param delFlag 반환 후 삭제 여부 ("true" 일 때 삭제)
     * @param reqId 로그 출력용 요청 ID
     * @return SessionInfo
     */
    public SessionInfo getFrontSession(String sessionId, String delFlag, String reqId) {
        SessionInfo sessionInfo  = null;
        try {
            
            // Unlike the one-argument overload, the lookup itself is not logged; reqId prefixes
            // every line so all lines of one request can be matched up.
            sessionInfo = SessionHashStorage.getFrontSession(sessionId);

            if ( sessionInfo != null ) {
                if ( LOG.isLoggable(Level.FINE) ) {
                    LOG.fine("[Remote-"+reqId+"] Found SessionInfo ("+sessionInfo.getGlobalInfo().size()+") --> "+sessionId);
                    
                    // With security logging on, only keys are written and values stay out of the
                    // log; otherwise each value's toString is logged. An exception in this loop
                    // jumps to the catch, which skips the delete step below while still returning
                    // the session found.
                    Enumeration<String> e = sessionInfo.getGlobalInfo().keys();
                    String key = null;
                    while( e.hasMoreElements() ) {
                        key = e.nextElement();
                        
                        if ( SessionConfig.isSecurityLog() ) {
                            LOG.fine("[Remote-"+reqId+"] "+key+" --> "+sessionId);
                            continue;
                        }
                        
                        LOG.fine("[Remote-"+reqId+"] "+key+" [" + sessionInfo.getGlobalInfo().get(key).toString() + "] --> "+sessionId);
                    }
                }
                
                // The flag is compared case-sensitively and null-safely, so only the exact string
                // "true" deletes; "TRUE", "yes" or null keep the session in front storage.
                if ( "true".equals(delFlag) ) {
                    SessionHashStorage.removeFrontSession(sessionId);
                    
                    if ( LOG.isLoggable(Level.FINE) ) {
                        LOG.fine("[Remote-"+reqId+"] Remove recovered session --> "+sessionId);
                    }
                }
            } else {
                if ( LOG.isLoggable(Level.FINE) ) {
                    LOG.fine("[Remote-"+reqId+"] SessionInfo not found --> "+sessionId);
                }
            }
            
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return sessionInfo;
    }

    /**
     *
     * Front server 의 특정 세션 메모리 강제 삭제
     *
     * @param sessionId
     * @return
     */
    public Boolean removeFrontSession(String sessionId) {
        // Returns TRUE only when the session existed at lookup; storage exceptions are not caught
        // here and propagate to the caller.
        SessionInfo sessionInfo = SessionHashStorage.getFrontSession(sessionId);
        if ( sessionInfo != null ) {
            SessionHashStorage.removeFrontSession(sessionId);

            if ( LOG.isLoggable(Level.FINE) ) {
                LOG.fine(StringUtil.genLogMsg(new String[]{"[Remote] Forcibly remove front session : ", sessionId}));
            }
            
            return Boolean.TRUE;
        } else {
            // An absent session counts as an ordinary outcome and is logged at INFO, whereas
            // removeAllSession logs the same case at SEVERE.
            LOG.info(StringUtil.genLogMsg(new String[]{"[Remote] Front session not exist : ", sessionId}));
            
            return Boolean.FALSE;
        }
    }

    /**
     *
     * Front/Backup server 의 특정 세션 메모리 강제 삭제
     *
     * @param sessionId
     * @return
     */
    public Boolean removeAllSession(String sessionId) {
        // The front copy decides everything: if it is absent, the backup peer is not contacted
        // even if it still holds a copy. The front copy is removed before the remote call, so if
        // CallXmlRpc throws, the front copy is already gone and the exception reaches the caller.
        SessionInfo sessionInfo = SessionHashStorage.getFrontSession(sessionId);
        if ( sessionInfo != null ) {
            SessionHashStorage.removeFrontSession(sessionId);
            CallXmlRpc.removeBackupSession(sessionId);

            if ( LOG.isLoggable(Level.FINE) ) {
                LOG.fine(StringUtil.genLogMsg(new String[]{"[Remote] Forcibly Remove Session : ", sessionId}));
            }
            
            return Boolean.TRUE;
        } else {
            LOG.severe(StringUtil.genLogMsg(new String[]{"[Remote] Session Not Found : ", sessionId}));
            return Boolean.FALSE;
        }
    }

    /**
     * 백업용 세션 정보를 저장
     *
     *
     * @param sessionId
     * @param sessionInfo
     */
    public void setBackupSession(String sessionId, SessionInfo sessionInfo) {
        // A null or empty ID, or a null session, is dropped with only a FINE message, so the
        // caller gets no sign that nothing was stored.
        if ( sessionId == null || sessionId.length() == 0 || sessionInfo == null ) {
            LOG.fine("[Remote] SessionInfo has a problem - "+sessionId);
            return;
        }
        
        int gInfoSize = sessionInfo.getGlobalInfo().size();

        // 빈 SessionInfo 가 오고 기존 백업 세션이 있으면 속성만 갱신
        if ( gInfoSize == 0 && SessionHashStorage.isBackupSession(sessionId) ) {
            // Example: an incoming session with 0 global entries and a stored backup holding 5
            // keeps those 5 entries; only creation time, start instance, status and user IP are
            // overwritten.
            SessionInfo cInfo = SessionHashStorage.getBackupSession(sessionId);
            
            cInfo.setCreationTime(sessionInfo.getCreationTime());
            cInfo.setStartInstance(sessionInfo.getStartInstanceId());
            cInfo.setStatus(sessionInfo.getStatus());
            cInfo.setUserIp(sessionInfo.getUserIp());
            if ( LOG.isLoggable(Level.FINE) ) {
                LOG.fine("[Remote] BackupSession filled (Status: "+sessionInfo.getStatus()+") - "+sessionId);
            }
            
        } else {
            // Otherwise the whole backup entry is replaced, so an empty session is stored as-is
            // when no backup existed for this ID yet.
            SessionHashStorage.storeBackupSession(sessionId, sessionInfo);
            if ( LOG.isLoggable(Level.FINE) ) {
                LOG.fine("[Remote] BackupSession stored (" + gInfoSize + ") - " + sessionId);
            }
        }
    }

    /**
     * 백업용 세션 시간을 저장
     *
     *
     * @param sessionId
     */
    public void setBackupSessionTime(String sessionId) {
        // No argument check is made here; how a null or unknown ID is handled is left to
        // SessionHashStorage.
        SessionHashStorage.storeBackupSessionTime(sessionId);

        if ( LOG.isLoggable(Level.FINE) ) {
            LOG.fine("[Remote] BackupSession Time stored - " + sessionId);
        }
    }

    /**
     * 백업용 세션 데이터를 삭제
     *
     *
     * @param sessionId
     */
    public void removeBackupSession(String sessionId) {
        if ( LOG.isLoggable(Level.FINE) ) {
            LOG.fine("[Remote] Remove BackupSession --> " + sessionId);
        }
        // The log line is written before the removal, so it appears even when the removal throws.
        SessionHashStorage.removeBackupSession(sessionId);
    }

    /**
     * Backup 특정 세션 SessionInfo 반환 (복구용) - 반환된 세션을 삭제하지 않음.
     *
     * @param sessionId
     * @return SessionInfo
     */
    public SessionInfo getBackupSession(String sessionId) {
        SessionInfo sessionInfo  = null;
        try {
            if ( LOG.isLoggable(Level.FINE) ) {
                LOG.fine("[Remote] Find BackupSession --> "+sessionId);
            }
            // This is a read only; the backup copy stays in storage.
            sessionInfo = SessionHashStorage.getBackupSession(sessionId);

            if ( LOG.isLoggable(Level.FINE) && sessionInfo != null ) {
                LOG.fine("[Remote] Found BackupSession ("+sessionInfo.getGlobalInfo().size()+") --> "+sessionId);
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return sessionInfo;
    }
    /**
     * Backup 특정 세션 SessionInfo 반환 (복구용)
     *
     * @param sessionId
     * @param delFlag 반환 후 삭제 여부 ("true" 일 때 삭제)
     * @param reqId 로그 출력용 요청 ID
     * @return SessionInfo
     */
    public SessionInfo getBackupSession(String sessionId, String delFlag, String reqId) {
        SessionInfo sessionInfo  = null;
        try {
            // Same flow as the three-argument getFrontSession, but against the backup table; a
            // logging exception again skips the delete step.
            sessionInfo = SessionHashStorage.getBackupSession(sessionId);

            if ( sessionInfo != null ) {
                if ( LOG.isLoggable(Level.FINE) ) {
                    LOG.fine("[Remote-"+reqId+"] Found Backup SessionInfo ("+sessionInfo.getGlobalInfo().size()+") --> "+sessionId);
                    
                    Enumeration<String> e = sessionInfo.getGlobalInfo().keys();
                    String key = null;
                    
                    while( e.hasMoreElements() ) {
                        key = e.nextElement();
                        
                        if ( SessionConfig.isSecurityLog() ) {
                            LOG.fine("[Remote-"+reqId+"] "+key+" --> "+sessionId);
                            continue;
                        }
                        
                        LOG.fine("[Remote-"+reqId+"] "+key+" [" + sessionInfo.getGlobalInfo().get(key).toString() + "] --> "+sessionId);
                    }
                }
                
                // Only the exact string "true" removes the backup copy after it has been read.
                if ( "true".equals(delFlag) ) {
                    SessionHashStorage.removeBackupSession(sessionId);
                    
                    if ( LOG.isLoggable(Level.FINE) ) {
                        LOG.fine("[Remote-"+reqId+"] Remove recovered backup session --> "+sessionId);
                    }
                }
            } else {
                if ( LOG.isLoggable(Level.FINE) ) {
                    LOG.fine("[Remote-"+reqId+"] Not found backup sessionInfo  --> "+sessionId);
                }
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return sessionInfo;
    }

    /**
     * Backup 특정 세션 SessionInfo 반환
     *
     * @param sessionId
     * @return SessionInfo
     */
    public SessionInfo viewBackupSession(String sessionId) throws Exception {
        // Although it declares throws Exception, every exception is caught and logged, so the
        // caller only ever gets a session or null; a hit is not logged.
        SessionInfo sessionInfo  = null;
        try {
            sessionInfo = SessionHashStorage.getBackupSession(sessionId);
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return sessionInfo;
    }

    /**
     * GlobalInfo 내용을 해당 세션의 SessionInfo 에 적재
     *
     * @param sessionId
     * @param gInfo(GlobalInfo)
     * @return
     */
    public Boolean putGlobalInfo(String sessionId, GlobalInfo gInfo) {
        // gInfo is dereferenced without a check, and this overload has no catch, so a null
        // argument fails with an exception returned to the caller.
        String key  = gInfo.getSessionKey();
        Object value = gInfo.getSessionValue();

        return putGlobalInfo(sessionId, key, value);
    }

    /**
     * key에 해당하는 object 를 해당 세션의 SessionInfo 에 적재
     * 세션이 없으면 새로 생성하여 저장 후 FALSE 반환
     *
     * @param sessionId
     * @param key(global info key)
     * @param value(global info value)
     * @return
     */
    public Boolean putGlobalInfo(String sessionId, String key, Object value) {
        // Only the backup table is consulted; a session held only in front storage counts as
        // absent here.
        SessionInfo sessionInfo = SessionHashStorage.getBackupSession(sessionId);

        if ( sessionInfo != null ) {
            // The new entry is put into the stored SessionInfo object, and the method returns TRUE
            // to mean an existing session was updated.
            sessionInfo.put(key, value);
            if ( LOG.isLoggable(Level.FINE) ) {
                StringBuilder sb = new StringBuilder();
                sb.append("[Remote] Put GlobalInfo : [");
                sb.append(key).append("]");
                
                if ( ! SessionConfig.isSecurityLog() ) {
                    sb.append(" (").append(value.toString()).append(")");
                }
                
                sb.append(" - ").append(sessionId);
                LOG.fine(sb.toString());
            }
            
            return Boolean.TRUE;
        } else {
            // With no backup session, a new SessionInfo holding just this one key is stored, and
            // FALSE tells the caller that a session was created rather than updated; this is
            // logged at INFO even when FINE is off.
            SessionInfo rInfo = new SessionInfo(null);
            rInfo.put(key, value);

            SessionHashStorage.storeBackupSession(sessionId, rInfo);

            StringBuilder sb = new StringBuilder();
            sb.append("[Remote] SessionInfo created : ");
            sb.append("[").append(key).append("]");
            if ( ! SessionConfig.isSecurityLog() ) {
                sb.append(" (").append(value.toString()).append(")");
            }
            sb.append(" - ").append(sessionId);
            LOG.info(sb.toString());

            return Boolean.FALSE;
        }
    }

    /**
     * key와 연결된 확장 object 삭제
     *
     * @param sessionId
     * @param key(global info key)
     * @return
     */
    public Boolean removeGlobalInfo(String sessionId, String key) {
        // Unlike putGlobalInfo, a missing session is not created: the call logs a warning and
        // returns FALSE.
        SessionInfo sessionInfo = SessionHashStorage.getBackupSession(sessionId);

        if ( sessionInfo != null ) {
            sessionInfo.remove(key);
            if ( LOG.isLoggable(Level.FINE) ) {
                StringBuilder sb = new StringBuilder();
                
                sb.append("[Remote] Remove GlobalInfo : ");
                sb.append(key);
                sb.append(" --> ").append(sessionId);
                
                LOG.fine(sb.toString());
            }
            
            return Boolean.TRUE;
        } else {
            
            StringBuilder sb = new StringBuilder();
            sb.append("[Remote] SessionInfo not exist [");
            sb.append(key).append("] - \t");
            sb.append(sessionId);
            
            LOG.warning(sb.toString());
            
            return Boolean.FALSE;
        }
    }

    /**
     * Passes the whole array of session IDs to the storage call in one step, and the result is
     * whatever SessionHashStorage returns.
     */
    public Boolean syncBackupSessionTime(Object[] arrSid) {
        if ( LOG.isLoggable(Level.FINE) ) {
            LOG.fine("[Remote] Sync BackupSession Time ( " + arrSid.length + " )");
        }
        
        return SessionHashStorage.syncBackupSessionTime(arrSid);
    }

    /**
     * The map holds "INFO" and "TIME" entries; if the first read throws, the map comes back empty,
     * and if only the second throws, it holds just "INFO".
     */
    public HashMap<String, Object> getAllFSession() {
        HashMap<String, Object> hmap = new HashMap<>();
        try {
            hmap.put("INFO", SessionHashStorage.getAllFSessionInfo());
            hmap.put("TIME", SessionHashStorage.getAllFSessionTime());
            
            // With a multicast interval of zero or less, this pull is recorded as contact from the
            // backup instance by setting its last receive time to now.
            if ( SessionConfig.getMulticastInterval() <= 0 ) {
                ClusterStatus.setLastReceiveTime(
                        SessionConfig.getBackupInstanceId(),
                        System.currentTimeMillis());
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return hmap;
    }

    /**
     * Same two keys as getAllFSession, but no receive time is recorded for this call.
     */
    public HashMap<String, Object> getAllBSession() {
        HashMap<String, Object> hmap = new HashMap<>();
        try {
            hmap.put("INFO", SessionHashStorage.getAllBSessionInfo());
            hmap.put("TIME", SessionHashStorage.getAllBSessionTime());
        } catch (Exception e) {
            LOG.severe(e.toString());
        }

        return hmap;
    }
    
    /**
     * 연결 테스트 - sec 초 만큼 대기 후 true 반환
     * @param sec
     * @return 
     */
    public Boolean connectionTest(String sec){
        // Example: "3" sleeps 3000 ms and returns true, and null returns true at once. Non-numeric
        // text, a negative value or anything above 2147483 (whose product with 1000 overflows int
        // and turns negative) throws, and the method returns false, as it also does when the sleep
        // is interrupted.
        Boolean rtn = false;
        try {
            if ( sec != null ) {
                Thread.sleep(Integer.parseInt(sec) * 1000);
            }
            
            rtn = true;
        } catch (Exception e){
            LOG.severe("Connection Test: "+e.getMessage());
        }
        
        return rtn;
    }
}
