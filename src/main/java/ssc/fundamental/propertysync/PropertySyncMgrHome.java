/*
 * EJB home interface whose create method returns a remote PropertySyncMgr reference.
 */
package ssc.fundamental.propertysync;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PropertySyncMgrHome extends EJBHome {
	
	/** 새 객체 생성. */
	public PropertySyncMgr create() throws CreateException, RemoteException;
	
}
