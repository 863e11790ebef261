/*
 * Keeps a per-instance store of session records keyed by HTTP session id, copies each attribute
 * change to a configured backup instance, and moves a session's attributes over when a request
 * arrives carrying the instance id and session id it had elsewhere. checkSession is the entry
 * point for that move: it looks up the earlier record on its front or backup holder, then either
 * replays the record's attributes into the current HTTP session or stores a fresh record.
 * putGlobalInfo, replaceGlobalInfo and removeGlobalInfo apply one attribute change to the local
 * record and hand the backup copy to the shared thread pool. When the backup instance is not
 * alive, the record is flagged with a reserved backup sync instead of being sent. All state is
 * static and read from SessionConfig once, when the class loads.
 */
package ssc.engine.session;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ssc.common.Constants;
import ssc.engine.session.backup.PutGlobalInfo;
import ssc.engine.session.backup.RemoveBackupSession;
import ssc.engine.session.backup.RemoveGlobalInfo;
import ssc.engine.session.backup.RemoveRemoteSession;
import ssc.engine.session.backup.SetBackupSession;
import ssc.engine.session.status.ClusterStatus;
import ssc.fundamental.util.DateUtil;
import ssc.fundamental.util.StringUtil;
import ssc.service.session.SessionInterface;
import ssc.service.session.SessionUtil;

/**
 * Session object replication manager class
 *
 */
public class SessionManager {
  private static final Logger LOG = Logger.getLogger(SessionManager.class.getName());
  /**
   * Compared with server ids to choose between a local store lookup and a remote call, and placed
   * at the front of the value passed to setSSCSID.
   */
  private static String instanceId = SessionConfig.getInstanceId();
  private static boolean backupSessionDeleteFlag = SessionConfig.getBackupSessionDeleteYN();
  /**
   * The same delete setting as the boolean above, in string form, because the remote lookups in
   * SessionHandler take it as a string argument.
   */
  private static String strBackupSessionDeleteFlag = String.valueOf(SessionConfig.getBackupSessionDeleteYN());
  private static String SPLIT_CHAR = SessionConfig.getSplitChar();
  /**
   * Shared pool sized from config. Every backup send and remote removal runs on it, so callers
   * never wait for those calls and never learn whether they failed.
   */
  public static ExecutorService execSvc = Executors.newFixedThreadPool(SessionConfig.threadPoolCount);

  /**
   * Replicates session between front side and back side web servers
   * 
   * @param req - http request object
   * @param res - http response object
   * @param b_instanceId - backup session instance id
   * @param b_sessionId - session id
   */
  public static void checkSession(HttpServletRequest req, HttpServletResponse res, String b_instanceId, String b_sessionId) {
    SessionInfo sessionInfo = null;
    // getSession() creates a session when none exists, so isNew() below tells a first request on
    // this instance from a returning one.
    HttpSession httpSession = req.getSession();
    String sessionId = httpSession.getId();
    // Null means either not found or a failure, because searchBackupSession catches and logs every
    // exception.
    sessionInfo = searchBackupSession(b_instanceId, b_sessionId);

    if (sessionInfo == null) {
      LOG.info("Backup session not found - " + b_sessionId);
      if (httpSession.isNew() == false) {
        // Clears a returning session's attributes only in replication-logout mode and only when
        // the earlier instance is another one. b_instanceId must be non-null because equals is
        // called on it.
        if (SessionConfig.isReplicationLogout() && (b_instanceId.equals(instanceId) == false)) {
          LOG.info(" Clear HTTP Session attributes: invalidate - " + sessionId);
          removeHttpSession(httpSession);
        }
      }
      // No record was recovered, so a new record is built, or the stored one is reused or
      // repaired, as storeNewSession decides.
      storeNewSession(req, res, httpSession, b_sessionId);
    } else {
      if (httpSession.isNew() == false) {
        // Here a record was found but holds no attributes. In logout mode the local session is
        // emptied the same way before the empty record is replicated.
        if (SessionConfig.isReplicationLogout() &&
            (b_instanceId.equals(instanceId) == false) && (sessionInfo.getGlobalInfo().size() == 0)) {
          LOG.info(" Clear HTTP Session attributes: no attribute - " + sessionId);
          removeHttpSession(httpSession);
        }
      }
      replicateSession(req, res, sessionInfo);
    }
    // Debug-only record of the id change, keyed by the new session id. Exceptions are only logged
    // so that recording cannot break the request.
    if(SessionConfig.isReplicationDebugOn()){
      if(LOG.isLoggable(Level.FINE))
        LOG.fine("SessionIdChangeInfo added : " + b_sessionId + " ==> " + sessionId);
      try {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("BEF_SID", b_sessionId);
        map.put("BEF_INSID", b_instanceId);
        map.put("INSID", instanceId);
        // DATE holds epoch milliseconds as a decimal string.
        map.put("DATE", String.valueOf(System.currentTimeMillis()));
        map.put("USER_IP", req.getRemoteAddr());
        SessionIdChangeInfo.setSessionChangeInfo(sessionId, map);
      } catch (Exception de) {
        LOG.severe("Set session changeInfo : " + de.getMessage());
      }
    }
  }

  /*
   * Sessioninfo search routine
   * order 1 : Search current session as frontside web server
   * order 2 : Search current session as backside web server
   */
  private static SessionInfo searchSessionInfo(String serverId, String sessionId, int ord) throws Exception{
    // ord 1 looks in the front store of serverId and ord 2 in the store of its configured backup.
    // Any other ord returns null.
    SessionInfo sessionInfo = null;
    if (ord == 1) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine("Session Recovery from Front Session [" + serverId + "] " + sessionId);
      }
      if (serverId.equals(instanceId)) { // local instance
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Search Front Session From Local Instance - " + sessionId);
        }
        // Local hit: the record is read from this instance's front store and, when the delete flag
        // is set, dropped from it once recovered.
        sessionInfo = getSession(sessionId);
        if (sessionInfo != null) {
          if(backupSessionDeleteFlag){
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("Remove recovered local front session --> " + sessionId);
            }
            SessionHashStorage.removeFrontSession(sessionId);
          }
        }
      } else { // remote instance
        // A remote instance is asked only when ClusterStatus reports it alive. Otherwise the
        // result stays null and only a fine log is written.
        if(ClusterStatus.isAlive(serverId)){
          sessionInfo = SessionHandler.getSession(serverId, sessionId, strBackupSessionDeleteFlag);
        }else{
          if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("Server [" + serverId + "] is shutdown state!");
          }
        }
      }
      if (sessionInfo != null) {
        LOG.info(StringUtil.genLogMsg(new String[] {
                "Session found from [", serverId, "]", sessionId, "< Creation Time:", DateUtil.convertFormat(sessionInfo.getCreationTime()), ":: User IP:", sessionInfo.getUserIp(), ":: Status:", String.valueOf(sessionInfo.getStatus()), ":: Attributes:", String.valueOf(sessionInfo.getGlobalInfo().size()), ">" }));
      }
    } else if (ord == 2) {
      // Null when no backup is configured for serverId, which makes ord 2 return null without any
      // lookup.
      String backupId = SessionConfig.getBackupId(serverId);
      if(backupId != null){
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Session Recovery from Backup Session [" + backupId + "] " + sessionId);
        }
        if (backupId.equals(instanceId)) { // local instance
          if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("Search Backup Session From Local Instance - " + sessionId);
          }
          // Local backup copy. It is read from the backup store, not the front store, and is
          // removed from that store under the same delete flag.
          sessionInfo = getBackupSession(sessionId);
          if (sessionInfo != null) {
            if(backupSessionDeleteFlag){
              SessionHashStorage.removeBackupSession(sessionId);
              if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Remove recovered local backup session --> " + sessionId);
              }
            }
          }
        } else { // remote instance
          // Remote backup lookup, guarded by liveness the same way as the remote front lookup.
          if(ClusterStatus.isAlive(backupId)){
            sessionInfo = SessionHandler.getBackupSession(backupId, sessionId, strBackupSessionDeleteFlag);
          }else{
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("Server [" + backupId + "] is shutdown state!");
            }
          }
        }
        if (sessionInfo != null) {
          LOG.info(StringUtil.genLogMsg(new String[] {
                  "Session found from [", backupId, "]", sessionId, "< Creation Time:", DateUtil.convertFormat(sessionInfo.getCreationTime()), ":: User IP:", sessionInfo.getUserIp(), ":: Status:", String.valueOf(sessionInfo.getStatus()), ":: Attributes:", String.valueOf(sessionInfo.getGlobalInfo().size()), ">" }));
        }
      }
    }
    // Exceptions thrown by the handler calls are not caught here. They reach searchBackupSession,
    // which logs them.
    return sessionInfo;
  }



  /**
   * search backup session
   * 
   * @param serverId - server Id
   * @param sessionId - session id
   * @return found SessionInfo object, or null
   */
  private static SessionInfo searchBackupSession(String serverId, String sessionId) {
    SessionInfo sessionInfo = null;
    // Computed before the try, so it can be captured by the lambda below. It is null when serverId
    // has no backup.
    String backupId = SessionConfig.getBackupId(serverId);

    try {
      // An instance id with no configured remote URL is treated as unknown, and nothing is
      // searched.
      if (SessionConfig.getRemoteUrl(serverId) == null) {
        StringBuilder sb = new StringBuilder();
        sb.append("Not defined Instance ID!!! : [").append(serverId).append("] - ").append(sessionId);
        LOG.info(sb.toString());
        return null;
      }

      // front server session recovery
      if (SessionConfig.isReplicationOrderForward()) {
        // Forward order searches the front holder first and falls back to the backup holder. The
        // else branch reverses that order.
        sessionInfo = searchSessionInfo(serverId, sessionId, 1);
        if (sessionInfo != null) {
          // After a front hit, the now-redundant backup copy is dropped, but only with the delete
          // flag set, a backup configured and that backup alive.
          if (backupSessionDeleteFlag && backupId != null) {
            if(ClusterStatus.isAlive(backupId)){
              if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Remove the recovered backup session --> " + sessionId);
              }
              // The copy at backupId is held in its backup store.
              if (backupId.equals(instanceId)) {
                SessionHashStorage.removeBackupSession(sessionId);
              } else {
                // Issues a remote getBackupSession with delete "true" only for its side effect;
                // the returned record is discarded.
                execSvc.execute(() -> SessionHandler.getBackupSession(backupId, sessionId, "true"));
              }
            }
          }
        } else {
          // remote backup session recovery
          sessionInfo = searchSessionInfo(serverId, sessionId, 2);
        }
      } // back server session recovery
      else {
        sessionInfo = searchSessionInfo(serverId, sessionId, 2);
        if (sessionInfo != null) {
          // After a backup hit, the front copy on serverId is removed asynchronously when the
          // delete flag is set and serverId is alive.
          if (backupSessionDeleteFlag) { // front server synchronization
            if(ClusterStatus.isAlive(serverId)){
              if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Remove the recovered front session --> " + sessionId);
              }
              execSvc.execute(new RemoveRemoteSession(serverId, sessionId));
            }
          }
        } else {
          // remote front session recovery
          sessionInfo = searchSessionInfo(serverId, sessionId, 1);
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and not rethrown. The caller gets null, or the record found before
      // the failure, for example when the pool rejects the cleanup task.
      LOG.warning(StringUtil.genLogMsg(new String[] {"Exception occured when search backup session [", serverId, "] -->", sessionId, ">>", e.toString() }));
    }

    return sessionInfo;
  }


  /**
   * Save session attribute
   * 
   * @param session - http session
   * @param key - attribute key name
   */
  public static void putGlobalInfo(HttpSession session, String key) {
    String sessionId = session.getId();
    // The value is read back from the session, so the attribute must already be set there when
    // this is called.
    Object value = session.getAttribute(key);

    // The exclusion filters run only for a non-null value, and the value test comes before the key
    // test. A null value skips both filters and is stored.
    if (SessionConfig.useRemovalSession() && (value != null)) {
      String removalValue = SessionConfig.getRemovalValue();
      if ((removalValue != null) && SessionInterface.isRemovalSessionValue(removalValue, value.toString())) {
        if (LOG.isLoggable(Level.FINE)) {
          if (SessionConfig.isSecurityLog()) {
            LOG.fine("Exclude SessionInfo : [" + key + "] - " + sessionId);
          } else {
            LOG.fine("Exclude SessionInfo : [" + key + "] (" + value.toString() + ") - " + sessionId);
          }
        }
        return;
      }

      String removalKey = SessionConfig.getRemovalKey();
      if ((removalKey != null) && SessionInterface.isRemovalSessionKey(removalKey, key)) {
        if (LOG.isLoggable(Level.FINE)) {
          if (SessionConfig.isSecurityLog()) {
            LOG.fine("Exclude SessionInfo : [" + key + "] - " + sessionId);
          } else {
            LOG.fine("Exclude SessionInfo : [" + key + "] (" + value.toString() + ") - " + sessionId);
          }
        }
        return;
      }
    }

    // Front record present: the value goes into it, then is sent to the backup or marked for later
    // sync. A missing record is rebuilt from the whole HTTP session.
    SessionInfo sessionInfo = getSession(sessionId);
    if (sessionInfo != null) {
      if (LOG.isLoggable(Level.FINE)) {
        if (SessionConfig.isSecurityLog()) {
          LOG.fine("Add SessionInfo : [" + key + "] - " + sessionId);
        } else {
          LOG.fine("Add SessionInfo : [" + key + "] (" + value + ") - " + sessionId);
        }
      }
      sessionInfo.put(key, value);
      // With no backup URL configured, the change stays local and no reservation is set.
      if (SessionConfig.getBackupUrl() != null) {
        if (SessionConfig.isBackupInstanceAlive()) {
          execSvc.execute(new PutGlobalInfo(sessionId, key, value));
        } else {
          // Marks the record as holding changes the backup has not received. replicateSession
          // clears this mark after a full store.
          sessionInfo.setReservedBackupSync(true);
        }
      }
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append("Recover SessionInfo --> ");
      sb.append("[").append(key).append("]");
      if (!SessionConfig.isSecurityLog()) {
        sb.append(" (").append(value).append(")");
      }
      sb.append(" - ").append(sessionId);
      LOG.info(sb.toString());
      // The rebuilt record takes every current attribute from the session, this one included. key
      // and value are used only for logging.
      recoverSessionInfo(session, key, value);
    }
  }

  /**
   * Replace session attribute
   * 
   * @param session - http session
   * @param key - attribute key name
   */
  public static void replaceGlobalInfo(HttpSession session, String key) {
    String sessionId = session.getId();
    Object value = session.getAttribute(key);

    // The same exclusion filters as putGlobalInfo, with the same value-then-key order.
    if (SessionConfig.useRemovalSession() && (value != null)) {
      String removalKey = SessionConfig.getRemovalKey();
      String removalValue = SessionConfig.getRemovalValue();
      if ((removalValue != null) && SessionInterface.isRemovalSessionValue(removalValue, value.toString())) {
        if (LOG.isLoggable(Level.FINE)) {
          if (SessionConfig.isSecurityLog()) {
            LOG.fine("Exclude SessionInfo : [" + key + "] - " + sessionId);
          } else {
            LOG.fine("Exclude SessionInfo : [" + key + "] (" + value.toString() + ") - " + sessionId);
          }
        }
        return;
      }

      if ((removalKey != null) && SessionInterface.isRemovalSessionKey(removalKey, key)) {
        if (LOG.isLoggable(Level.FINE)) {
          if (SessionConfig.isSecurityLog()) {
            LOG.fine("Exclude SessionInfo : [" + key + "] - " + sessionId);
          } else {
            LOG.fine("Exclude SessionInfo : [" + key + "] (" + value.toString() + ") - " + sessionId);
          }
        }
        return;
      }
    }

    // A missing record is rebuilt as in putGlobalInfo, but the event is logged at warning level,
    // not info.
    SessionInfo sessionInfo = getSession(sessionId);
    if (sessionInfo != null) {
      // Only values of java.* classes are compared. A value of any other class is put again and
      // resent to backup even when equals returns true, and so is the same object set again,
      // such as a list changed in place.
      if (value != sessionInfo.get(key) && value.equals(sessionInfo.get(key)) && value.getClass().getCanonicalName().startsWith("java.")) {
        if (LOG.isLoggable(Level.FINE)) {
          if (SessionConfig.isSecurityLog()) {
            LOG.fine("Skip replace SessionInfo : " + key);
          } else {
            LOG.fine("Skip replace SessionInfo : " + key + " [" + value.toString() + "]");
          }
        }
      } else {
        if (LOG.isLoggable(Level.FINE)) {
          if (SessionConfig.isSecurityLog()) {
            LOG.fine("Replace SessionInfo : [" + key + "] - " + sessionId);
          } else {
            LOG.fine("Replace SessionInfo : [" + key + "] (" + value + ") - " + sessionId);
          }
        }
        sessionInfo.put(key, value);
        if (SessionConfig.getBackupUrl() != null) {
          if (SessionConfig.isBackupInstanceAlive()) {
            execSvc.execute(new PutGlobalInfo(sessionId, key, value));
          } else {
            sessionInfo.setReservedBackupSync(true);
          }
        }
      }
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append("Recover SessionInfo ==> ");
      sb.append("[").append(key).append("]");
      if (!SessionConfig.isSecurityLog()) {
        sb.append(" (").append(value).append(")");
      }
      sb.append(" - ").append(sessionId);
      LOG.warning(sb.toString());
      recoverSessionInfo(session, key, value);
    }
  }

  /**
   * Remove session attribute
   * 
   * @param sessionId - session id
   * @param key - attribute key name
   */
  public static void removeGlobalInfo(String sessionId, String key) {
    // Does nothing once the storage reports the session as removed, so attribute removals that
    // follow a session's destruction are only logged.
    if(SessionHashStorage.isRemovedSession(sessionId) == false){
      SessionInfo sessionInfo = getSession(sessionId);
      if (sessionInfo != null) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Remove Session Attribute :  [" + key + "] " + sessionId);
        }
        // Removes the key locally, then sends the removal to the backup or reserves sync, in the
        // same pattern as puts.
        sessionInfo.remove(key);
        if (SessionConfig.getBackupUrl() != null) {
          if(SessionConfig.isBackupInstanceAlive()){
            execSvc.execute(new RemoveGlobalInfo(sessionId, key));
          }else{
            sessionInfo.setReservedBackupSync(true);
          }
        }
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append("SessionInfo Does Not Exist - ");
        sb.append(sessionId);
        sb.append(" [");
        sb.append(key);
        sb.append("]");
        LOG.warning(sb.toString());
      }
    }else{
      if (LOG.isLoggable(Level.FINE)){
        LOG.fine("Session is destroyed already : " + sessionId + " [" + key + "]");
      }
    }
  }

  /**
   * remove the specified backup sesssion information
   * 
   * @param sessionId - session id
   */
  public static void removeBackupedSessionInfo(String sessionId) {
    // The local front record is always dropped. The backup is asked to drop its copy only when it
    // is alive, and unlike attribute changes, nothing is reserved when it is down.
    SessionHashStorage.removeFrontSession(sessionId);
    if (SessionConfig.getBackupUrl() != null) {
      if(SessionConfig.isBackupInstanceAlive()){
        execSvc.execute(new RemoveBackupSession(sessionId));
      }
    }
  }
  
  /**
   * save the new session information
   * 
   * @param req - http request object
   * @param res - http response object
   * @param httpSession - http session
   * @param b_sessionId - backup session id
   */
  public static void storeNewSession(HttpServletRequest req, HttpServletResponse res, HttpSession httpSession, String b_sessionId) {
    String sessionId = httpSession.getId();
    // Starts a new record tagged with this instance and the session's creation time. In some
    // branches below it is replaced by the stored record.
    SessionInfo sessionInfo = new SessionInfo(instanceId);
    sessionInfo.setCreationTime(httpSession.getCreationTime());

    String remoteAddr = req.getRemoteAddr();
    // With no client address, the new record keeps no user IP. "Unknown" is applied only when the
    // stored record is reused below.
    if (remoteAddr == null) { // exception
      LOG.fine(StringUtil.genLogMsg(new String[] { "Unknown Client IP", "SESSIONID :", sessionId }));
      remoteAddr = "Unknown";
    } else {
      sessionInfo.setUserIp(remoteAddr);
    }

    // A brand-new session gets an empty record, which is stored locally and sent to the backup.
    if (httpSession.isNew()) {
      storeSessionInfo(sessionId, sessionInfo);

      LOG.info(StringUtil.genLogMsg(new String[] {
              "New SessionInfo -", sessionId, "< Creation Time:", DateUtil.convertFormat(sessionInfo.getCreationTime()), ":: User IP:", sessionInfo.getUserIp(), ":: Status:", String.valueOf(sessionInfo.getStatus()), ":: Attributes:", String.valueOf(sessionInfo.getGlobalInfo().size()), ">" }));
    } else {
      if (SessionHashStorage.isSession(sessionId)) {
        // A returning session in logout mode with no earlier session id has its attributes
        // cleared, and the fresh empty record then replaces the stored one.
        if (SessionConfig.isReplicationLogout() && (b_sessionId == null)) {
          removeHttpSession(httpSession);
        } else {
          // Otherwise the stored record is kept and only its user IP is updated.
          sessionInfo = getSession(sessionId);
          sessionInfo.setUserIp(remoteAddr);
        }
      } else {
        // A returning session with no stored record gets a record rebuilt from its current
        // attributes.
        repairSessionInfo(httpSession, sessionInfo);
      }
      storeSessionInfo(sessionId, sessionInfo);
      
      LOG.info(StringUtil.genLogMsg(new String[] { "SessionInfo restored :", sessionId }));
    }

    // Example: for instance id A, split char ~ and session id S1, the value is A~S1. Both branches
    // of checkSession end by setting this value.
    String sscVal = instanceId + SPLIT_CHAR + sessionId;
    SessionUtil.setSSCSID(req, res, sscVal);
  }

  private static void storeSessionInfo(String sessionId, SessionInfo sessionInfo) {
    // Always stores locally first. The backup copy is attempted only when a backup URL is
    // configured, and is then sent or reserved by setBackupSession.
    SessionHashStorage.storeSession(sessionId, sessionInfo);
    if (LOG.isLoggable(Level.FINE))
      LOG.fine("Store SessionInfo (" + sessionInfo.getGlobalInfo().size() + ") - " + sessionId);
    if (SessionConfig.getBackupUrl() != null) {
      setBackupSession(sessionId, sessionInfo);
    }
  }

  private static void recoverSessionInfo(HttpSession session, String key, Object value) {
    String sessionId = session.getId();
    // The new record's attributes come from the current HTTP session, filtered by
    // repairSessionInfo, not from the key and value passed in.
    SessionInfo sessionInfo = new SessionInfo(instanceId);
    sessionInfo.setCreationTime(session.getCreationTime());
    repairSessionInfo(session, sessionInfo);

    storeSessionInfo(sessionId, sessionInfo);

    LOG.info("SessionInfo recovered with [" + key + "] - " + sessionId);
  }

  private static void replicateSession(HttpServletRequest req, HttpServletResponse res, SessionInfo sessionInfo) {
    HttpSession sess = req.getSession();
    String sessionId = sess.getId();
    int gInfoSize = sessionInfo.getGlobalInfo().size();
    // The recovered record's status is raised before use. In the merge branch this raised status
    // is copied onto the stored record.
    sessionInfo.increaseStatus();
    SessionInfo currSessionInfo;

    if (sess.isNew()) {
      if (gInfoSize > 0) {
        LOG.fine("Try to replicate session attributes (" + gInfoSize + ") - " + sessionId);
        // A new session has no attributes of its own, so every recovered attribute is written into
        // it.
        repairHttpSession(sess, sessionInfo);
      }

      sessionInfo.setUserIp(req.getRemoteAddr());
      // Cleared because storeSessionInfo below resends the whole record, which covers any pending
      // reserved changes.
      sessionInfo.setReservedBackupSync(false);
      
      LOG.info(StringUtil.genLogMsg(new String[] {
              "Replicated Session -", sessionId, "< Creation Time:", DateUtil.convertFormat(sessionInfo.getCreationTime()), ":: User IP:", sessionInfo.getUserIp(), ":: Status:", String.valueOf(sessionInfo.getStatus()), ":: Attributes:", String.valueOf(sessionInfo.getGlobalInfo().size()), ">" }));

      storeSessionInfo(sessionId, sessionInfo);
    } else {
      // In reuse-only mode, recovered attributes are not written into an existing HTTP session.
      if ((gInfoSize > 0) && (!SessionConfig.isReuseSessionOnly())) {
        LOG.fine("Try to replicate session attributes (" + gInfoSize + ") - " + sessionId);
        repairHttpSession(sess, sessionInfo);
      }
      currSessionInfo = getSession(sessionId);
      if (currSessionInfo == null) {
        // With no local record, the recovered record is stored as is, attributes included, even in
        // reuse-only mode.
        currSessionInfo = sessionInfo;
      } else {
        if ((gInfoSize > 0) && (!SessionConfig.isReuseSessionOnly())) {
          // Merge example: stored {a=1,b=2} and recovered {b=3,c=4} give {a=1,b=3,c=4}. Recovered
          // values win on shared keys, and local-only keys stay.
          currSessionInfo.getGlobalInfo().putAll(sessionInfo.getGlobalInfo());
          currSessionInfo.setStatus(sessionInfo.getStatus());
          LOG.info("Add or Replace SessionInfo (" + gInfoSize + ") - " + sessionId);
        }
      }
      currSessionInfo.setUserIp(req.getRemoteAddr());
      currSessionInfo.setReservedBackupSync(false);

      LOG.info(StringUtil.genLogMsg(new String[] {
              "Replicated Session -", sessionId, "< Creation Time:", DateUtil.convertFormat(currSessionInfo.getCreationTime()), ":: User IP:", currSessionInfo.getUserIp(), ":: Status:", String.valueOf(currSessionInfo.getStatus()), ":: Attributes:", String.valueOf(currSessionInfo.getGlobalInfo().size()), ">" }));
      storeSessionInfo(sessionId, currSessionInfo);
    }

    String sscVal = instanceId + SPLIT_CHAR + sessionId;
    SessionUtil.setSSCSID(req, res, sscVal);
  }

  private static void repairHttpSession(HttpSession httpSession, SessionInfo sInfo) {
    try {
      Hashtable<String, Object> globalHash = sInfo.getGlobalInfo();
      Enumeration<String> e = globalHash.keys();
      String keyString = null;
      // The marker attribute is present only while the copy runs. Its removal sits after the try,
      // so it happens even after an error.
      httpSession.setAttribute(Constants.SESSION_POINT, "Y");
      while (e.hasMoreElements()) {
        try {
          keyString = e.nextElement();
          // Each key is copied in its own try, so one failing attribute is logged and the rest are
          // still copied.
          httpSession.setAttribute(keyString, globalHash.get(keyString));
          if (LOG.isLoggable(Level.FINE))
            LOG.fine("Session Atrribute [" + keyString + "] replicated - " + httpSession.getId());
        } catch (Exception ee) {
          LOG.severe("Replication error [" + keyString + "]" + ee.toString());
        }
      }
    } catch (Exception e) {
      LOG.severe("Session replication error: " + e.toString() + " - " + httpSession.getId());
    }
    httpSession.removeAttribute(Constants.SESSION_POINT);
  }

  private static void repairSessionInfo(HttpSession httpsession, SessionInfo sInfo) {
    try {
      Hashtable<String, Object> globalHash = new Hashtable<String, Object>();
      Enumeration<?> e = httpsession.getAttributeNames();
      String keyString = null;

      while (e.hasMoreElements()) {
        try {
          keyString = (String) e.nextElement();
          // Keys under the ssc.session. prefix are never captured. With key control on, only keys
          // that SessionFormat accepts as global are kept.
          if (keyString.startsWith("ssc.session."))
            continue;
          if (SessionConfig.useSessionKeyControl() && (!SessionFormat.isGlobalSession(keyString)))
            continue;

          // Hashtable rejects null values. An attribute that reads back as null throws here and is
          // logged and skipped.
          globalHash.put(keyString, httpsession.getAttribute(keyString));
          if (LOG.isLoggable(Level.FINE))
            LOG.fine("SessionInfo [" + keyString + "] repaired");
        } catch (Exception ee) {
          LOG.severe(ee.toString());
        }
      }
      // Replaces the record's attribute map wholesale, so keys no longer in the HTTP session
      // disappear from the record.
      sInfo.setGlobalInfo(globalHash);
    } catch (Exception e) {
      LOG.severe(e.toString());
    }
  }

  private static void removeHttpSession(HttpSession httpSession) {
    try {
      String sessionId = httpSession.getId();
      Enumeration<?> enu = httpSession.getAttributeNames();
      String keyString = null;
      int count = 0;

      // The marker is set before the removals and cleared after the try, in the same way as in
      // repairHttpSession.
      httpSession.setAttribute(Constants.SESSION_POINT, "Y");
      while (enu.hasMoreElements()) {
        try {
          keyString = (String) enu.nextElement();
          // Each removal has its own try. count totals only the removals that succeeded, for the
          // fine log.
          httpSession.removeAttribute(keyString);
          count ++;
        } catch (Exception ee) {
          LOG.severe(ee.toString());
        }
      }
      if (LOG.isLoggable(Level.FINE))
        LOG.fine("All session attributes are removed (" + count + ") - " + sessionId);
      
      // Empties the stored front record so it matches the cleared session. With no stored record
      // this throws, and the outer catch logs it.
      getSession(sessionId).setGlobalInfo(new Hashtable<String, Object>());
    } catch (Exception e) {
      LOG.severe(e.toString());
    }
    httpSession.removeAttribute(Constants.SESSION_POINT);
  }

  //================================================================================================
  // session info access method
  //================================================================================================

  /**
   * To acquire session information as front server
   * 
   * @param sessionId - session id
   * @return SessionInfo object
   */
  public static SessionInfo getSession(String sessionId) {
    // Front-store read used by every attribute operation and by storeNewSession. It may return
    // null.
    return SessionHashStorage.getFrontSession(sessionId);
  }
  
  /**
   * To acquire session information as backup server
   * 
   * @param sessionId - session id
   * @return SessionInfo object
   */
  public static SessionInfo getBackupSession(String sessionId) {
    // Backup-store read, used for local lookups when this instance is the configured backup of the
    // earlier server.
    return SessionHashStorage.getBackupSession(sessionId);
  }

  /**
   * To set session information to backup server
   * 
   * @param sessionId - session id
   * @param sessionInfo - SessionInfo object
   */
  public static void setBackupSession(String sessionId, SessionInfo sessionInfo) {
    // An alive backup gets the whole record asynchronously. Otherwise the record is flagged for
    // later sync and nothing is sent.
    if(SessionConfig.isBackupInstanceAlive()){
      execSvc.execute(new SetBackupSession(sessionId, sessionInfo));
    }else{
      sessionInfo.setReservedBackupSync(true);
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine("Backup is shutdown state : Backup reserved - " + sessionId);
      }
    }
  }
  
  /**
   * 연결체크
   * 
   * @param sec
   */
  public static void connectionTest(String sec){
    // Passes the configured backup instance id together with sec to SessionHandler.connectionTest.
    SessionHandler.connectionTest(SessionConfig.getBackupInstanceId(), sec);
  }
  
}
