/*
 * Home interface whose create method gives EJB clients a remote session-management bean.
 */
package ssc.service.session.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface EJBRemoteServerSessionHome extends EJBHome {
   public abstract EJBRemoteServerSession create() throws CreateException, RemoteException;
}
