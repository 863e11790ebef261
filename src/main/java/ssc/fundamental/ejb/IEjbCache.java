/*
 * Declares the home and object lookups with their convenience overloads, and removal by host and
 * JNDI name, that EjbProxyHdr calls through its cache field.
 */
package ssc.fundamental.ejb;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

public interface IEjbCache {

    public EJBHome getEJBHome(String jndiName) throws Exception;

    public EJBHome getEJBHome(String jndiName, String user, String passwd) throws Exception;

    public EJBHome getEJBHome(String hostIP, String jndiName) throws Exception;

    public EJBHome getEJBHome(String hostIP, String jndiName, String user, String passwd) throws Exception;

    /**
     * Removal takes no credentials because EjbCacheHdr keys entries on host and JNDI name alone.
     */
    public void removeEJBHome(String hostIP, String jndiName) throws Exception;

    public EJBObject getEJBObject(String jndiName) throws Exception;

    public EJBObject getEJBObject(String jndiName, String user, String passwd) throws Exception;

    public EJBObject getEJBObject(String hostIP, String jndiName) throws Exception;

    public EJBObject getEJBObject(String hostIP, String jndiName, String user, String passwd) throws Exception;

    public void removeEJBObject(String hostIP, String jndiName) throws Exception;
}
