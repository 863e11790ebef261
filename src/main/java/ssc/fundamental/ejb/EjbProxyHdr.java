/*
 * Calls a named business method on a remote session bean by reflection, given its JNDI name,
 * optional host and credentials, and the parameter types and values. Every overload funnels into
 * the seven-argument invokeEjbMethod, which takes the home from the shared EjbCacheHdr, calls
 * create() on it for a fresh EJBObject, then finds and invokes the method. On most failures it
 * evicts the cached home and handle for that host and name so the next call does a fresh lookup,
 * and rethrows a plain Exception.
 */
package ssc.fundamental.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

public class EjbProxyHdr {

    private static final Logger LOG = Logger.getLogger(EjbProxyHdr.class.getName());

    private static EjbProxyHdr m_instance = null;

    private IEjbCache m_EjbCache = null;
    /**
     * 객체 생성자 메소드
     */
    private EjbProxyHdr() {
        m_EjbCache = new EjbCacheHdr();
    }

    /**
     * Synchronized so concurrent first calls create only one instance, and with it one shared
     * cache.
     */
    public static synchronized EjbProxyHdr getInstance() {
        if (m_instance == null) {
            m_instance = new EjbProxyHdr();
        }
        return m_instance;
    }

    /**
     * Wraps a single Hashtable argument into one-element arrays; classArg must be the exact
     * declared parameter type, and the cast outside the try throws ClassCastException if the
     * method returns something other than a Hashtable.
     */
    public static Hashtable invokeEjbMethod(String jndiName, String methodName, Class classArg, Hashtable objArg) throws Exception {
        Class[] classArgs = {classArg};
        Object[] objArgs = {objArg};
        return (Hashtable) invokeEjbMethod(jndiName, methodName, classArgs, objArgs);
    }

    public static Hashtable invokeEjbMethod(String hostIP, String jndiName, String methodName, Class classArg, Hashtable objArg) throws Exception {
        Class[] classArgs = {classArg};
        Object[] objArgs = {objArg};
        return (Hashtable) invokeEjbMethod(hostIP, jndiName, methodName, classArgs, objArgs);
    }

    public static Object invokeEjbMethod(String jndiName, String methodName, Class[] classArgs, Object[] objArgs) throws Exception {
        return invokeEjbMethod(null, jndiName, null, null, methodName, classArgs, objArgs);
    }

    public static Object invokeEjbMethod(String jndiName, String user, String passwd, String methodName, Class[] classArgs, Object[] objArgs) throws Exception {
        return invokeEjbMethod(null, jndiName, user, passwd, methodName, classArgs, objArgs);
    }

    public static Object invokeEjbMethod(String hostIP, String jndiName, String methodName, Class[] classArgs, Object[] objArgs) throws Exception {
        return invokeEjbMethod(hostIP, jndiName, null, null, methodName, classArgs, objArgs);
    }

    public static Object invokeEjbMethod(String hostIP, String jndiName, String user, String passwd, String methodName, Class[] classArgs, Object[] objArgs) throws Exception {
        LOG.fine("hostIP==>" + hostIP);
        LOG.fine("jndiName==>" + jndiName);

        Object retValue = null;

        EjbProxyHdr proxyHdr = getInstance();

        try {
            /*
             * 비지니스 메소드를 가지고 있는 EJB remote object를 lookup 한다.
             */
            EJBHome ejbHome = proxyHdr.m_EjbCache.getEJBHome(hostIP, jndiName, user, passwd);
            Class homeClass = ejbHome.getClass();
            Method homeCreateMethod = homeClass.getMethod("create", (Class[]) null);
            // A new EJBObject is created on every call; only the home is reused from the cache.
            EJBObject ejbObject = (EJBObject) homeCreateMethod.invoke(ejbHome, (Object[]) null);

            LOG.fine("EJBHome homeClass==>" + homeClass);

            // The Exception thrown here is caught by the generic handler below, which evicts the
            // cache entries and rethrows with the same message.
            if (ejbObject == null) {
                LOG.severe("ssc.fundamental.ejb.EjbProxyHdr.notFound : " + jndiName);
                throw new Exception("ssc.fundamental.ejb.EjbProxyHdr.notFound : " + jndiName);
            }
            /*
             * 비지니스 메소드 정보를 가져온다 비지니스 메소드를 invoke한다.
             */
            Class ejbClass = ejbObject.getClass();
            LOG.fine("ejbClass=======>" + ejbClass);

            // getMethod matches public methods by exact parameter types, so passing a subclass of
            // a declared parameter type raises NoSuchMethodException.
            Method ejbMethod = ejbClass.getMethod(methodName, classArgs);
            LOG.fine("ejbMethod=======>" + ejbMethod.getName());

            retValue = ejbMethod.invoke(ejbObject, objArgs);

            return retValue;
        } catch (NoSuchMethodException nsme) {
            proxyHdr.m_EjbCache.removeEJBObject(hostIP, jndiName);
            proxyHdr.m_EjbCache.removeEJBHome(hostIP, jndiName);

            LOG.severe(nsme.toString());
            throw new Exception("ssc.fundamental.ejb.EjbProxyHdr.noSuchMethodException");
        } catch (IllegalAccessException iae) {
            proxyHdr.m_EjbCache.removeEJBObject(hostIP, jndiName);
            proxyHdr.m_EjbCache.removeEJBHome(hostIP, jndiName);

            LOG.severe(iae.toString());
            throw new Exception("ssc.fundamental.ejb.EjbProxyHdr.illegalAccessException");
        } catch (InvocationTargetException e) {
            // there is a user exception from invocation
            Throwable th = e.getTargetException();
            // a remote failure, such as create() on the home of a restarted server, drops the cached home
            if (th instanceof java.rmi.RemoteException) {
                proxyHdr.m_EjbCache.removeEJBObject(hostIP, jndiName);
                proxyHdr.m_EjbCache.removeEJBHome(hostIP, jndiName);
            }

            // Only the target's message survives; its type and stack trace are dropped, so callers
            // cannot tell an application exception from a remote one.
            LOG.severe(th.getMessage());
            throw new Exception(th.getMessage());
        } catch (Exception e) {
            // Reached by any other failure, such as a ClassCastException from the casts, the
            // notFound exception above, or an exception from the cache lookup itself.
            proxyHdr.m_EjbCache.removeEJBObject(hostIP, jndiName);
            proxyHdr.m_EjbCache.removeEJBHome(hostIP, jndiName);

            LOG.severe(e.toString());
            throw new Exception(e.getMessage());
        }
    }
}
