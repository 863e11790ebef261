/*
 * Caches EJB home references and EJB object handles in two Hashtables keyed by host plus JNDI
 * name, so repeated requests for one home skip the JNDI lookup. getEJBHome reads the home cache,
 * falls back to JNDIHdr.getHome on a miss and stores the result. getEJBObject reads the handle
 * cache or, on a miss, calls a home's no-argument create() by reflection. The remove methods evict
 * by the same key, so the next request looks the reference up again.
 */
package ssc.fundamental.ejb;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

public class EjbCacheHdr
        implements IEjbCache {

    private static final Logger LOG = Logger.getLogger(EjbCacheHdr.class.getName());

    private Hashtable<String, Handle> m_ejbHandleCache = null;

    private Hashtable<String, EJBHome> m_ejbHomeCache = null;
    /**
     * 객체 생성자 메소드
     */
    public EjbCacheHdr() {
        m_ejbHandleCache = new Hashtable<>();
        m_ejbHomeCache = new Hashtable<>();
    }

    public EJBHome getEJBHome(String jndiName) throws Exception {
        return getEJBHome(null, jndiName, null, null);
    }

    public EJBHome getEJBHome(String jndiName, String user, String passwd) throws Exception {
        return getEJBHome(null, jndiName, user, passwd);
    }

    public EJBHome getEJBHome(String hostIP, String jndiName) throws Exception {
        return getEJBHome(hostIP, jndiName, null, null);
    }

    public EJBHome getEJBHome(String hostIP, String jndiName, String user, String passwd) throws Exception {
        EJBHome ejbHome = null;
        String findName = null;
        // Hashtable rejects null keys, so a null hostIP together with a null jndiName makes the
        // cache get throw NullPointerException.
        if (hostIP != null) {
            findName = hostIP + jndiName;
        } else {
            findName = jndiName;
        }
        /*
         * 캐쉬에서 EJBHome 객체를 찾는다
         */
        ejbHome = m_ejbHomeCache.get(findName);
        if (ejbHome == null) {
            //JNDI lookup : Home object
            ejbHome = JNDIHdr.getHome(hostIP, jndiName, user, passwd);
            LOG.fine(ejbHome.getClass().getName() + "--EJBHome 객체를 JNDI lookup을 통하여 얻음");
        } else {
            LOG.fine(ejbHome.getClass().getName() + "--EJBHome 객체를 캐쉬에서 을 통하여 얻음");
        }

        //얻은 EJBHome 객체를 캐쉬에 저장
        m_ejbHomeCache.put(findName, ejbHome);
        return ejbHome;
    }

    public void removeEJBHome(String hostIP, String jndiName) throws Exception {
        String findName = null;
        if (hostIP != null) {
            findName = hostIP + jndiName;
        } else {
            findName = jndiName;
        }

        m_ejbHomeCache.remove(findName);
    }

    public EJBObject getEJBObject(String jndiName) throws Exception {
        return getEJBObject(null, jndiName, null, null);
    }

    public EJBObject getEJBObject(String jndiName, String user, String passwd) throws Exception {
        return getEJBObject(null, jndiName, user, passwd);
    }

    public EJBObject getEJBObject(String hostIP, String jndiName) throws Exception {
        return getEJBObject(hostIP, jndiName, null, null);
    }

    /**
     * Unlike getEJBHome, a miss here looks up the home directly without consulting or filling the
     * home cache, and each miss yields a new EJBObject from create().
     */
    public EJBObject getEJBObject(String hostIP, String jndiName, String user, String passwd) throws Exception {
        EJBObject ejbObject = null;
        String findName = null;

        try {

            if (hostIP != null) {
                findName = hostIP + jndiName;
            } else {
                findName = jndiName;
            }

            Handle ejbHandle = m_ejbHandleCache.get(findName);
            // A cached handle is turned back into a live EJBObject on each read; that call can
            // throw RemoteException, which is mapped below.
            if (ejbHandle != null) {
                LOG.fine(ejbHandle.getEJBObject().getClass().getName() + "--EJB remote 객체를 캐쉬에서 을 통하여 얻음");
                ejbObject = ejbHandle.getEJBObject();
            } else {
                /* 캐시에 없는 경우 */
                // Home 객체를 lookup한다

                Object homeObject = JNDIHdr.getHome(hostIP, jndiName, user, passwd);

                //Home 객체로 부터 EJB remote 객체를 얻음
                Class homeClass = homeObject.getClass();
                // Null parameter types select the public create() taking no arguments; a home
                // without one raises NoSuchMethodException.
                Method homeCreateMethod = homeClass.getMethod("create", (Class[]) null);
                ejbObject = (EJBObject) homeCreateMethod.invoke(homeObject, (Object[]) null);
                LOG.fine(homeClass.getClass().getName() + "--EJB remote 객체를 JNDI lookup 을 통하여 얻음");
            }

            return ejbObject;

        } catch (NoSuchMethodException nsme) {
            // The three known failures are logged and replaced by an Exception whose message is a
            // fixed key, without the original attached; anything else, including
            // InvocationTargetException from create(), is logged and rethrown unchanged.
            LOG.severe(nsme.toString());
            throw new Exception("ssc.fundamental.ejb.EjbCacheHdr.noSuchMethodException");
        } catch (IllegalAccessException iae) {
            LOG.severe(iae.toString());
            throw new Exception("ssc.fundamental.ejb.EjbCacheHdr.illegalAccessException");
        } catch (RemoteException re) {
            LOG.severe(re.toString());
            throw new Exception("ssc.fundamental.ejb.EjbCacheHdr.remoteException");
        } catch (Exception e) {
            LOG.severe(e.toString());
            throw e;
        }
    }

    public void removeEJBObject(String hostIP, String jndiName) throws Exception {
        String findName = null;

        if (hostIP != null) {
            findName = hostIP + jndiName;
        } else {
            findName = jndiName;
        }

        m_ejbHandleCache.remove(findName);
    }
}
