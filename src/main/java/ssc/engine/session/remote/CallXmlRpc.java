/*
 * Sends this instance's session replication calls over XML-RPC to the XmlRpcRemoteServer handlers
 * of other instances and turns their replies into local objects. init loads the backup instance
 * ID, URL and timeouts into static fields, so it must run before any call; until it does, the
 * timeouts are 0 and the backup URL is null. Backup-instance calls share one lazily built client.
 * Calls to other servers use per-server clients cached in XmlRpcConnection, and the bulk recovery
 * calls build a throwaway client. Most failures are logged rather than thrown, and the caller gets
 * null or false or a session flagged with setReservedBackupSync(true).
 */
package ssc.engine.session.remote;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;
import org.apache.xmlrpc.client.XmlRpcLiteHttpTransportFactory;

import ssc.engine.session.GlobalInfo;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.status.ClusterStatus;
import ssc.engine.session.status.XmlRpcConnection;
import ssc.fundamental.property.PropertyHdr;
import ssc.fundamental.util.StringUtil;

/**
 * Backup Session Storage와의 XMLRPC 통신을 위한 클래스
 */
public class CallXmlRpc {
	private static final Logger LOG = Logger.getLogger(CallXmlRpc.class.getName());
	/**
	 * Key used for the backup instance in XmlRpcConnection and ClusterStatus lookups.
	 */
	private static String backupInstanceId; // Backup Instance ID or Name
	/**
	 * When null, checkXmlRpcClient builds no client and syncBackupSessionTime skips its call.
	 */
	private static String backupInstanceURL; // Backup Instance URL or null
	/**
	 * Shared client for the backup instance. It is created once inside synchronized
	 * checkXmlRpcClient and then reused by every backup-side call.
	 */
	private static XmlRpcClient xmlrpcClient;

	
	/**
	 * Both timeouts hold milliseconds converted from second-valued properties by init.
	 */
	private static int xmlrpcConnectionTimeout = 0;	// millisecond
	private static int xmlrpcReplyTimeout = 0;	// millisecond
	/**
	 * Zero selects the lite HTTP transport in createXmlRpcClient. A positive value selects a
	 * pooled commons-httpclient transport with an idle-connection thread.
	 */
	private static int httpKeepAlive = 0;

	/**
	 * XMLRPC 설정 Global 변수 초기화
	 */
	public static void init() {
		backupInstanceId = SessionConfig.getBackupInstanceId();
		backupInstanceURL = SessionConfig.getBackupUrl();	
		
		// Property seconds are multiplied by 1000; with the default of 3 the timeout becomes 3000
		// ms.
		xmlrpcConnectionTimeout = PropertyHdr.getInstance().getInt("ssc.session.xmlrpc.connectionTimeoutSec", 3) * 1000;	// 3sec
		xmlrpcReplyTimeout = PropertyHdr.getInstance().getInt("ssc.session.xmlrpc.replyTimeoutSec", 3) * 1000;	// 3sec
		// The default of 0 leaves keep-alive off unless the property is set.
		httpKeepAlive = PropertyHdr.getInstance().getInt("ssc.session.xmlrpc.keepAliveSec", 0) * 1000;		// sec
		
		LOG.fine("XMLRPC ConnectionTimeoutSec: "+xmlrpcConnectionTimeout+"ms");
		LOG.fine("XMLRPC ReplyTimeoutSec: "+xmlrpcReplyTimeout+"ms");
		LOG.fine("XMLRPC KeepAliveSec: "+httpKeepAlive+"ms");
	}
	
	/**
	 * BackupInstance에 저장되어 있는 모든 SessionInfo를 조회하기 위해 remote 서버에서
	 * XMLRPC method 호출
	 * @param recoveryUrl
	 * @return HashMap
	 * 
	 * @see XmlRpcRemoteServer
	 */
	public static HashMap<String, Object> getAllFSession(String recoveryUrl) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.getAllFSession";
		LOG.fine("Exec "+callXmlRpcMethod);
		
		HashMap<String, Object> result = null;
		try {
			// A new client is built on every call and never cached. It always uses the commons
			// transport without the pooled HttpClient, whatever httpKeepAlive is.
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(recoveryUrl));
			config.setEnabledForExtensions(true);	// customized type conversion
			config.setConnectionTimeout(xmlrpcConnectionTimeout);
			// With the default reply timeout of 3000 ms this waits up to 15000 ms for the full
			// store.
			config.setReplyTimeout(xmlrpcReplyTimeout*5);	// 응답 대기 시간을 5배로 설정
			
			XmlRpcClient rpcClient = new XmlRpcClient();
			rpcClient.setTransportFactory(new XmlRpcCommonsTransportFactory(rpcClient));
			rpcClient.setConfig(config);

			Object[] params = new Object[0];
			// The remote reply is a map carrying "INFO" (session ID to SessionInfo) and "TIME"
			// (session ID to Long) entries.
			result = (HashMap) rpcClient.execute(callXmlRpcMethod, params);
			if (result != null) {
				// Each entry is copied into a Hashtable and put back under the same key, so
				// callers receive Hashtable values instead of the deserialized HashMaps.
				Hashtable<String, SessionInfo> info = new Hashtable<String, SessionInfo>();
				info.putAll((HashMap) result.get("INFO"));
				result.put("INFO", info);
				Hashtable<String, Long> time = new Hashtable<String, Long>();
				time.putAll((HashMap) result.get("TIME"));
				result.put("TIME", time);
			}
		} catch(XmlRpcException xe){
			// A refused connection logs only the cause's message. On any failure result stays null
			// unless the remote call already returned.
			if(xe.getCause() instanceof ConnectException){
				LOG.warning("ConnectException - "+xe.getCause().getMessage());
			}else{
				LOG.warning("XmlRpcException - "+xe.toString());
			}
		} catch (Exception e) {
			LOG.severe("BackupSession Recovery Failure - " + e.toString());
		}
		return result;
	}

	/**
	 * BackupInstance에 저장되어 있는 모든 SessionInfo를 조회하기 위해 remote 서버에서
	 * XMLRPC method 호출
	 * @param recoveryUrl
	 * @return HashMap
	 * 
	 * @see XmlRpcRemoteServer
	 */
	public static HashMap<String, Object> getAllBSession(String recoveryUrl) {
		// Same flow as getAllFSession; only the remote method name and the failure log text
		// differ.
		String callXmlRpcMethod = "XmlRpcRemoteServer.getAllBSession";
		LOG.fine("Exec "+callXmlRpcMethod);
		
		HashMap<String, Object> result = null;
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(recoveryUrl));
			config.setEnabledForExtensions(true);	// customized type conversion
			config.setConnectionTimeout(xmlrpcConnectionTimeout);
			config.setReplyTimeout(xmlrpcReplyTimeout*5);	// 응답 대기 시간을 5배로 설정
			
			XmlRpcClient rpcClient = new XmlRpcClient();
			rpcClient.setTransportFactory(new XmlRpcCommonsTransportFactory(rpcClient));
			rpcClient.setConfig(config);

			Object[] params = new Object[0];
			result = (HashMap) rpcClient.execute(callXmlRpcMethod, params);
			if (result != null) {
				Hashtable<String, SessionInfo> info = new Hashtable<String, SessionInfo>();
				info.putAll((HashMap) result.get("INFO"));
				result.put("INFO", info);
				Hashtable<String, Long> time = new Hashtable<String, Long>();
				time.putAll((HashMap) result.get("TIME"));
				result.put("TIME", time);
			}
		} catch(XmlRpcException xe){
			if(xe.getCause() instanceof ConnectException){
				LOG.warning("ConnectException - "+xe.getCause().getMessage());
			}else{
				LOG.warning("XmlRpcException - "+xe.toString());
			}
		} catch (Exception e) {
			LOG.severe("Front Session Recovery Failure - " + e.toString());
		}
		return result;
	}
	
	/**
	 * 해당 세션아이디에 해당하는 세션 정보를 remote 서버에서 가져오기 위해
	 * XMLRPC method 호출
	 * @param serverId
	 * @param sessionId
	 * @return SessionInfo
	 * @see XmlRpcRemoteServer
	 */
	public static SessionInfo getSession(String serverId, String sessionId, String delFlag) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.getFrontSession";
		
		SessionInfo sessionInfo = null;
		if(LOG.isLoggable(Level.FINE)) LOG.fine(StringUtil.genLogMsg(new String[]{"Get Session [", serverId, "] ", sessionId}));
		try {
			// The per-server client is created from SessionConfig.getRemoteUrl on first use and
			// stored in XmlRpcConnection, so later calls to the same server reuse it.
			XmlRpcClient rpcClient = XmlRpcConnection.getXmlRpcClient(serverId);
			if(rpcClient == null){
				rpcClient = createXmlRpcClient(SessionConfig.getRemoteUrl(serverId));
				XmlRpcConnection.setXmlRpcClient(serverId, rpcClient);
			}
			
			// A failed condition is turned into an XmlRpcException so it goes through the same
			// catch block, which clears the server's condition data.
			if(!XmlRpcConnection.getURLCondition(serverId)){
				throw new XmlRpcException("XMLRPC Condition Check Fail!");
			}
			
			// Parameter order (session ID, delete flag, this instance's ID) must match the remote
			// handler's signature.
			Object[] params = new Object[] { sessionId, delFlag , SessionConfig.getInstanceId() };
			sessionInfo = (SessionInfo) rpcClient.execute(callXmlRpcMethod, params);
		} catch (XmlRpcException xe) {
			// Any XML-RPC failure, including the self-thrown condition failure, clears the stored
			// condition for serverId. Other exceptions leave it in place and the method returns
			// null.
			XmlRpcConnection.deleteConnectionConditionData(serverId);
			LOG.warning("Remote Server["+serverId+"] Communication Error [ " + sessionId + " ] <- " + xe.toString());
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
		return sessionInfo;
	}
	
	/**
	 * BackupInstance에 세션데이타가 존재하는지 조회
	 * @param serverId
	 * @param sessionId
	 * @return SessionInfo
	 * @see XmlRpcRemoteServer
	 */
	public static SessionInfo getBackupSession(String serverId, String sessionId, String delFlag){
		// Mirrors getSession but calls the remote backup store and logs failures as severe.
		String callXmlRpcMethod = "XmlRpcRemoteServer.getBackupSession";
		
		SessionInfo sessionInfo = null;
		try {
			if(LOG.isLoggable(Level.FINE)) LOG.fine(StringUtil.genLogMsg("Get BackupSession [", serverId, "] ", sessionId));
			XmlRpcClient rpcClient = XmlRpcConnection.getXmlRpcClient(serverId);
			if(rpcClient == null){
				rpcClient = createXmlRpcClient(SessionConfig.getRemoteUrl(serverId));
				XmlRpcConnection.setXmlRpcClient(serverId, rpcClient);
			}
			
			if(!XmlRpcConnection.getURLCondition(serverId)){
				throw new XmlRpcException("XMLRPC Condition Check Fail!");
			}
			
			Object[] params = new Object[] { sessionId, delFlag , SessionConfig.getInstanceId() };
			sessionInfo = (SessionInfo) rpcClient.execute(callXmlRpcMethod, params);
		} catch (XmlRpcException xe) {
			XmlRpcConnection.deleteConnectionConditionData(serverId);
			LOG.severe("Remote Server["+serverId+"] Communication Error [ " + sessionId + " ] <-- " + xe.toString());
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
		return sessionInfo;
	}

	/**
	 * Remote 서버의 SessionInfo를 삭제한다.
	 * @param serverId
	 * @param sessionId
	 */
	public static void removeSession(String serverId, String sessionId) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.removeFrontSession";
		try {
			if(LOG.isLoggable(Level.FINE)) LOG.fine(StringUtil.genLogMsg(new String[]{"Remove Session [", serverId, "]", sessionId}));
			XmlRpcClient rpcClient = XmlRpcConnection.getXmlRpcClient(serverId);
			if(rpcClient == null){
				rpcClient = createXmlRpcClient(SessionConfig.getRemoteUrl(serverId));
				XmlRpcConnection.setXmlRpcClient(serverId, rpcClient);
			}
			
			// The condition check runs after the client lookup, so a missing client is still
			// created and cached even when the call is then refused.
			if(!XmlRpcConnection.getURLCondition(serverId)){
				throw new XmlRpcException("XMLRPC Condition Check Fail!");
			}
			// Only the session ID is sent; the remote side gets no caller instance ID for
			// removals.
			Object[] params = new Object[] { sessionId };
			rpcClient.execute(callXmlRpcMethod, params);
	
			if(LOG.isLoggable(Level.FINE)) LOG.fine(StringUtil.genLogMsg(new String[]{"SessionInfo Removed [", serverId, "]", sessionId}));
		} catch (XmlRpcException xe) {
			XmlRpcConnection.deleteConnectionConditionData(serverId);
			LOG.warning("Remote Server Communication Error [ " + sessionId + " ] - " + xe.toString());
		} catch (Exception e) {
			LOG.severe("Backuped SessionInfo Remove Failure! " + e.toString());
		}
	}

	/**
	 * Backup Instance에 sessionInfo를 백업한다.
	 * @param sessionId
	 * @param sessionInfo
	 * @return boolean
	 * @see XmlRpcRemoteServer
	 */
	public static boolean setBackupSession(String sessionId, SessionInfo sessionInfo) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.setBackupSession";
		boolean result = false;
		if(LOG.isLoggable(Level.FINE)) LOG.fine("Store Backup SessionInfo ("+ sessionInfo.getGlobalInfo().size() +") --> " + sessionId);
		try {
			// If backupInstanceURL is null, no client is created, and execute on the null field
			// throws a NullPointerException. The generic catch then re-flags the session and the
			// method returns false.
			checkXmlRpcClient();
			Object[] params = new Object[] { sessionId, sessionInfo };
			// The flag is cleared before sending, so success leaves it false and each failure path
			// sets it back to true.
			sessionInfo.setReservedBackupSync(false);
			xmlrpcClient.execute(callXmlRpcMethod, params);
			result = true;
		} catch(XmlRpcException xe){
			sessionInfo.setReservedBackupSync(true);
			if(xe.getCause() instanceof ConnectException){
				LOG.warning("XMLRPC Connection error - "+xe.getCause().getMessage());
				// Only a refused connection drops the backup instance from ClusterStatus; other
				// XML-RPC errors are just logged.
				ClusterStatus.removeInstance(backupInstanceId);
			}else{
				LOG.warning("Remote Server Communication Error [ " + sessionId + " ] --> " + xe.toString());
			}
		} catch (Exception e) {
			sessionInfo.setReservedBackupSync(true);
			LOG.severe(e.toString());
		}
		return result;
	}

	/**
	 * Backup Instance의 session access time을 새롭게 한다.
	 * @param sessionId
	 * @see XmlRpcRemoteServer
	 */
	public static void setBackupSessionTime(String sessionId) { 
		String callXmlRpcMethod = "XmlRpcRemoteServer.setBackupSessionTime";
		try {
			checkXmlRpcClient();
			
			// Unlike setBackupSession, this call is gated by the backup instance's connection
			// condition. A failure clears that condition data.
			if(!XmlRpcConnection.getURLCondition(backupInstanceId)){
				throw new XmlRpcException("XMLRPC Condition Check Fail!");
			}
			
			Object[] params = new Object[] { sessionId };
			xmlrpcClient.execute(callXmlRpcMethod, params);
		} catch(XmlRpcException xe){
			XmlRpcConnection.deleteConnectionConditionData(backupInstanceId);
			// Failures are logged only at FINE level, so a failed time refresh is silent under
			// default logging.
			if(LOG.isLoggable(Level.FINE)) LOG.fine("Last session accessed time set error : "+xe.toString());
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Remote Server 상의 Backup SessionInfo를 삭제한다.
	 * @param sessionId
	 * @see XmlRpcRemoteServer
	 */
	public static void removeBackupSession(String sessionId) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.removeBackupSession";
		if(LOG.isLoggable(Level.FINE)) LOG.fine("Backup SessionInfo remove : " + sessionId);
		
		try {
			// This call neither checks the connection condition nor flags any local session on
			// failure.
			checkXmlRpcClient();
			Object[] params = new Object[] { sessionId };
			xmlrpcClient.execute(callXmlRpcMethod, params);
		} catch(XmlRpcException xe){
			if(xe.getCause() instanceof ConnectException){
				LOG.warning("XMLRPC Connection error - "+xe.getCause().getMessage());
				ClusterStatus.removeInstance(backupInstanceId);
			}else{
				LOG.warning("Remote Server Communication Error [ " + sessionId + " ] -- " + xe.toString());
			}
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * SessionInfo의 GlobalInfo에 이름이 'key'인 키값을 'value'로 설정한다.
	 * @param sessionId
	 * @param key
	 * @param value
	 * @see XmlRpcRemoteServer
	 */
	public static void setBackupGlobalInfo(String sessionId, String key, Object value) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.putGlobalInfo";
		// The local front session must exist. Without it no remote call is made and no flag is
		// set.
		SessionInfo sInfo = SessionHashStorage.getFrontSession(sessionId);
		try {
			if(sInfo != null){
				if (LOG.isLoggable(Level.FINE)) LOG.fine("Put [" + key + "] {"+ value.getClass().toString() + "} - "+ sessionId);
				checkXmlRpcClient();
				// Key and value are wrapped in a GlobalInfo so the remote side receives them as
				// one object.
				GlobalInfo gInfo = new GlobalInfo(); // gInfo 객체 구성
				gInfo.setSessionKey(key);
				gInfo.setSessionValue(value);
				Object[] params = new Object[] { sessionId, gInfo };
				// A false reply means the remote side did not apply the put; the local session is
				// then flagged exactly as on a communication error.
				boolean rtnValue = (Boolean)xmlrpcClient.execute(callXmlRpcMethod, params);
				if(rtnValue == false){
					sInfo.setReservedBackupSync(true);
				}
			}else{
				//스토리지에 SessionInfo가 없으면 저장하지 않는다.
				LOG.info("Set Backup session - SessionInfo not exist : "+sessionId+" ["+key+"]");
			}
		} catch (XmlRpcException xe) {
			sInfo.setReservedBackupSync(true);
			if(xe.getCause() instanceof ConnectException){
				LOG.warning("XMLRPC Connection Error: put - "+xe.getCause().getMessage());
				ClusterStatus.removeInstance(backupInstanceId);
			}else{
				LOG.warning("XMLRPC Communication Error [ " + sessionId + " ] --> " + xe.toString());
			}
		} catch (Exception e) {
			if(sInfo != null) sInfo.setReservedBackupSync(true);
			LOG.severe(e.toString() +" - "+sessionId + " ["+key+"]");
		}
	}

	/**
	 * SessionInfo의 GlobalInfo에 이름이 'key'인 키값을 제거한다.
	 * @param sessionId
	 * @param key
	 * @see XmlRpcRemoteServer
	 */
	public static void removeBackupGlobalInfo(String sessionId, String key) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.removeGlobalInfo";
		SessionInfo sInfo = SessionHashStorage.getFrontSession(sessionId);
		try {
			if(sInfo != null){
				if(LOG.isLoggable(Level.FINE)) LOG.fine(StringUtil.genLogMsg(new String[]{"Remove key : ", key, "-", sessionId}));
				checkXmlRpcClient();
				Object[] params = new Object[] { sessionId, key };
				// Same Boolean contract as putGlobalInfo: false marks the local session as needing
				// a backup resync.
				boolean rtnValue = (Boolean)xmlrpcClient.execute(callXmlRpcMethod, params);
				if(rtnValue == false){
					sInfo.setReservedBackupSync(true);
				}
			}else{
				//스토리지에 SessionInfo가 없으면 삭제 요청을 보내지 않는다.
				LOG.info("Remove Backup session - SessionInfo not exist : "+sessionId+" ["+key+"]");
			}
		} catch (XmlRpcException xe) {
			sInfo.setReservedBackupSync(true);
			if(xe.getCause() instanceof ConnectException){
				LOG.warning("XMLRPC Connection Error: remove - "+xe.getCause().getMessage());
				ClusterStatus.removeInstance(backupInstanceId);
			}else{
				LOG.warning("XMLRPC Communication Error [ " + sessionId + " ] -- " + xe.toString());
			}
		} catch (Exception e) {
			if(sInfo != null) sInfo.setReservedBackupSync(true);
			LOG.severe(e.toString());
		}
	}

	/**
	 * View Backup Session
	 * @param serverId
	 * @param sessionId
	 * @return SessionInfo
	 * @see XmlRpcRemoteServer
	 */
	public static SessionInfo viewBackupSession(String serverId, String sessionId) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.viewBackupSession";
		SessionInfo sessionInfo = null;
		try {
			// Unlike getSession, no connection condition is checked before the call.
			XmlRpcClient rpcClient = XmlRpcConnection.getXmlRpcClient(serverId);
			if(rpcClient == null){
				rpcClient = createXmlRpcClient(SessionConfig.getRemoteUrl(serverId));
				XmlRpcConnection.setXmlRpcClient(serverId, rpcClient);
			}
			Object[] params = new Object[] { sessionId };
			sessionInfo = (SessionInfo) rpcClient.execute(callXmlRpcMethod, params);
		} catch (XmlRpcException xe) {
			XmlRpcConnection.deleteConnectionConditionData(serverId);
			LOG.severe("XMLRPC Communication Error - " + xe.toString());
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
		return sessionInfo;
	}

	/**
	 * 주어진 세션아이디 목록의 access time을 Backup서버와 동기화한다.
	 * @param arrSid
	 * @return boolean
	 * @see XmlRpcRemoteServer
	 */
	public static boolean syncBackupSessionTime(Object[] arrSid) {
		String callXmlRpcMethod = "XmlRpcRemoteServer.syncBackupSessionTime";
		boolean result = false;
		try {
			// Without a configured backup URL nothing is sent and false is returned.
			if(backupInstanceURL != null){
				checkXmlRpcClient();
				// The whole ID array goes as a single parameter, so the remote handler receives
				// one array argument.
				Object[] params = new Object[] { arrSid };
				result = (Boolean)xmlrpcClient.execute(callXmlRpcMethod, params);
			}
		} catch(XmlRpcException xe){
			// All failures here log at INFO or WARNING and return false.
			if(xe.getCause() instanceof ConnectException){
				LOG.info("ConnectException - "+xe.getCause().getMessage());
			}else{
				LOG.info("Session time sync error - "+xe.toString());
			}
		} catch (Exception e) {
			LOG.warning(e.toString());
		}
		return result;
	}
	
	/**
	 * XmlRpcClient Null Check
	 * @throws Exception 
	 * @throws XmlRpcException 
	 */
	private static synchronized void checkXmlRpcClient() throws XmlRpcException, Exception{
		// The null checks run under the class lock so concurrent first calls create only one
		// shared client.
		if(backupInstanceURL != null){
			if(xmlrpcClient == null){
				StringBuilder sb = new StringBuilder();
				sb.append("Backup XMLRPC Client : ");
				sb.append(backupInstanceURL);
				LOG.info(sb.toString());
				xmlrpcClient = createXmlRpcClient(backupInstanceURL);
			}
		}
	}
	
	/**
	 * XmlRpcClient 생성
	 * @param targetUrl Backup Instance URL
	 * @return XmlRpcClient
	 * @throws MalformedURLException
	 */
	private static XmlRpcClient createXmlRpcClient(String targetUrl) throws MalformedURLException{
		XmlRpcClient newXmlrpcClient = new XmlRpcClient();
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// An unparseable URL throws MalformedURLException to the caller. The per-server callers
		// catch it in their generic Exception block.
		config.setServerURL(new URL(targetUrl));
		config.setEnabledForExtensions(true);
		config.setConnectionTimeout(xmlrpcConnectionTimeout);
		config.setReplyTimeout(xmlrpcReplyTimeout);
		// Each call in this branch builds its own connection manager and idle thread. The pool
		// allows SessionConfig.maxConnPerHost connections per host and
		// SessionConfig.threadPoolCount in total.
		if(httpKeepAlive > 0){	// XMLRPC Http Keep Alive 사용시
			MultiThreadedHttpConnectionManager mthcm = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams hcmp = new HttpConnectionManagerParams();
			hcmp.setDefaultMaxConnectionsPerHost(SessionConfig.maxConnPerHost);
			hcmp.setMaxTotalConnections(SessionConfig.threadPoolCount);
			mthcm.setParams(hcmp);
			IdleConnectionTimeoutThread ictt = new IdleConnectionTimeoutThread();
			// The idle-connection sweep runs every httpKeepAlive ms; for example, keepAliveSec 30
			// gives a 30000 ms interval.
			ictt.setTimeoutInterval(httpKeepAlive);
			ictt.addConnectionManager(mthcm);
			ictt.start();
			HttpClient hc = new HttpClient(mthcm);
			XmlRpcCommonsTransportFactory xrctf = new XmlRpcCommonsTransportFactory(newXmlrpcClient);
			xrctf.setHttpClient(hc);
			newXmlrpcClient.setTransportFactory(xrctf);
		}else{	// 옵션 사용하지 않을 시
			// Without keep-alive the lite transport opens a fresh HTTP connection per request.
			newXmlrpcClient.setTransportFactory( new XmlRpcLiteHttpTransportFactory(newXmlrpcClient));
		}
		// Config is applied after the transport factory; both use the same URL and timeouts.
		newXmlrpcClient.setConfig(config);
		return newXmlrpcClient;
	}
	
	/**
	 * XMLRPC Connection test
	 * @param serverId
	 * @param sec
	 */
	public static void connectionTest(String serverId, String sec){
		String callXmlRpcMethod = "XmlRpcRemoteServer.connectionTest";
		// A null remote URL ends the test early with only a severe log.
		String backupUrl = SessionConfig.getRemoteUrl(serverId);
		if(backupUrl == null){
			LOG.severe("Error : Backup URL is null");
			return;
		}
		LOG.info("ConnectionTest URL:  " + backupUrl);
		
		try {
			Boolean resultXmlRpc = null;
			Object[] params = new Object[] { sec };
			// The client is reused or created exactly as in getSession, but no connection
			// condition is checked and failures do not clear condition data.
			XmlRpcClient rpcClient = XmlRpcConnection.getXmlRpcClient(serverId);
			if(rpcClient == null){
				rpcClient = createXmlRpcClient(SessionConfig.getRemoteUrl(serverId));
				XmlRpcConnection.setXmlRpcClient(serverId, rpcClient);
			}
			// The Boolean reply decides which INFO message is logged. A null reply throws on
			// unboxing and lands in the generic catch.
			resultXmlRpc = (Boolean)rpcClient.execute(callXmlRpcMethod, params);
			if(resultXmlRpc){
				LOG.info("XMLRPC Communication OK");
			}else{
				LOG.info("XMLRPC Communication Error");
			}
		} catch (XmlRpcException xe) {
			LOG.severe("XMLRPC Exception : " + xe.toString());
		} catch (Exception e) {
			LOG.severe("Exception : " + e.toString());
		} 
	}
}
