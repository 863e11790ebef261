/*
 * Each remote method is forwarded unchanged to a private XmlRpcRemoteServer, so results and
 * exceptions are whatever that server gives. The bean keeps no other state of its own. Only the
 * two-argument front and backup getters add anything: a fixed request id as a third argument.
 */
package ssc.service.session.remote;

import java.rmi.RemoteException;
import java.util.HashMap;

import ssc.engine.session.GlobalInfo;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.remote.XmlRpcRemoteServer;
import ssc.fundamental.ejb.BaseSessionBean;

/** <p><code>EJBRemoteServerSessionEJB</code>.<br>
 * EJBRemoteServerSession의 세션빈: XmlRpcRemoteServer와 같은 세션 저장소를 EJB로 제공한다.
 */
public class EJBRemoteServerSessionEJB extends BaseSessionBean {

	private static final long serialVersionUID = 4163307829446370411L;
	/** Request id of the recovery calls in the log. */
	private static final String REQ_ID = "EJB";

	/**
	 * Created with the bean, one per bean instance; every method below depends on it and does no
	 * work of its own.
	 */
	private final XmlRpcRemoteServer server = new XmlRpcRemoteServer();

	public Integer getSessionCount() throws RemoteException {
		return server.getSessionCount();
	}

	public Integer[] getSessionMemory() throws RemoteException {
		return server.getSessionMemory();
	}

	public String getLogLevel() throws RemoteException {
		return server.getLogLevel();
	}

	/**
	 * The level string is passed on without checks, and the returned string comes from the server.
	 */
	public String setLogLevel(String logLevel) throws RemoteException {
		return server.setLogLevel(logLevel);
	}

	public HashMap<String, HashMap<String, String>> getSessionIdChangeInfo() throws Exception {
		return server.getSessionIdChangeInfo();
	}

	public SessionInfo getBackupSession(String sessionId) throws RemoteException, Exception {
		return server.getBackupSession(sessionId);
	}

	/** delFlag "true" removes the copy that is handed out. */
	public SessionInfo getBackupSession(String sessionId, String delFlag) throws RemoteException, Exception {
		// The three-argument server call takes REQ_ID, which the one-argument form above does not
		// pass, so only these calls carry the "EJB" id.
		return server.getBackupSession(sessionId, delFlag, REQ_ID);
	}

	public SessionInfo getFrontSession(String sessionId) throws RemoteException, Exception {
		return server.getFrontSession(sessionId);
	}

	/** delFlag "true" removes the session that is handed out. */
	public SessionInfo getFrontSession(String sessionId, String delFlag) throws RemoteException, Exception {
		// Same pattern as getBackupSession: delFlag is passed as given and REQ_ID is added.
		return server.getFrontSession(sessionId, delFlag, REQ_ID);
	}

	public HashMap<String, Object> getAllFSession() throws RemoteException, Exception {
		return server.getAllFSession();
	}

	public HashMap<String, Object> getAllBSession() throws RemoteException, Exception {
		return server.getAllBSession();
	}

	public void setBackupSession(String sessionId, SessionInfo sessionInfo) throws RemoteException, Exception {
		server.setBackupSession(sessionId, sessionInfo);
	}

	public void setBackupSessionTime(String sessionId) throws RemoteException, Exception {
		server.setBackupSessionTime(sessionId);
	}

	/**
	 * The array is passed through as is; its layout and the meaning of the boolean are decided by
	 * the server.
	 */
	public boolean syncBackupSessionTime(Object[] syncData) throws RemoteException, Exception {
		return server.syncBackupSessionTime(syncData);
	}

	public void putGlobalInfo(String sessionId, GlobalInfo globalInfo) throws RemoteException, Exception {
		server.putGlobalInfo(sessionId, globalInfo);
	}

	public void putGlobalInfo(String sessionId, String name, Object value) throws RemoteException, Exception {
		server.putGlobalInfo(sessionId, name, value);
	}

	/**
	 * Removal of backup, front session and global info each map one to one onto the server call of
	 * the same name.
	 */
	public void removeBackupSession(String sessionId) throws RemoteException, Exception {
		server.removeBackupSession(sessionId);
	}

	public void removeFrontSession(String sessionId) throws RemoteException, Exception {
		server.removeFrontSession(sessionId);
	}

	public void removeGlobalInfo(String sessionId, String name) throws RemoteException, Exception {
		server.removeGlobalInfo(sessionId, name);
	}

	public SessionInfo viewBackupSession(String sessionId) throws RemoteException, Exception {
		return server.viewBackupSession(sessionId);
	}
}
