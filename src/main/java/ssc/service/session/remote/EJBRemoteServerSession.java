/*
 * Declares the remote EJB view that clients use to read and manage server-held session data. That
 * data is front and backup SessionInfo entries keyed by session id, GlobalInfo entries addressed
 * by a key and a name, session count and memory figures, and the log level. Clients get an
 * instance from the home interface's create method, and each call crosses the EJB remote boundary.
 */
package ssc.service.session.remote;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

import ssc.engine.session.GlobalInfo;
import ssc.engine.session.SessionInfo;

public abstract interface EJBRemoteServerSession extends EJBObject {
   public abstract Integer getSessionCount() throws RemoteException;

   public abstract Integer[] getSessionMemory() throws RemoteException;

   public abstract String getLogLevel() throws RemoteException;

   public abstract String setLogLevel(String logLevel) throws RemoteException;

   /**
    * Unlike the other methods, this declares only Exception, so callers must catch Exception
    * rather than RemoteException alone.
    */
   public abstract HashMap<String, HashMap<String, String>> getSessionIdChangeInfo() throws Exception;

   public abstract SessionInfo getBackupSession(String sessionId) throws RemoteException, Exception;

   public abstract SessionInfo getBackupSession(String sessionId, String key) throws RemoteException, Exception;

   public abstract SessionInfo getFrontSession(String sessionId) throws RemoteException, Exception;

   public abstract SessionInfo getFrontSession(String sessionId, String key) throws RemoteException, Exception;

   /**
    * Map values are typed as Object, so callers must cast each entry.
    */
   public abstract HashMap<String, Object> getAllFSession() throws RemoteException, Exception;

   public abstract HashMap<String, Object> getAllBSession() throws RemoteException, Exception;

   public abstract void setBackupSession(String sessionId, SessionInfo sessionInfo) throws RemoteException, Exception;

   public abstract void setBackupSessionTime(String sessionId) throws RemoteException, Exception;

   public abstract boolean syncBackupSessionTime(Object[] syncData) throws RemoteException, Exception;

   /**
    * Overloaded: this form stores a whole GlobalInfo, while the three-argument form passes a
    * separate name and value.
    */
   public abstract void putGlobalInfo(String key, GlobalInfo globalInfo) throws RemoteException, Exception;

   public abstract void putGlobalInfo(String key, String name, Object value) throws RemoteException, Exception;

   public abstract void removeBackupSession(String sessionId) throws RemoteException, Exception;

   public abstract void removeFrontSession(String sessionId) throws RemoteException, Exception;

   public abstract void removeGlobalInfo(String key, String name) throws RemoteException, Exception;

   public abstract SessionInfo viewBackupSession(String sessionId) throws RemoteException, Exception;
}
