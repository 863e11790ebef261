package ssc.fundamental.ejb;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import ssc.fundamental.property.PropertyHdr;

/**
 * Static helper that builds a JNDI initial context and looks up EJB homes. The context factory and
 * server type are static, so every caller shares whatever init() last loaded.
 */
public class JNDIHdr  {
	private static final Logger	LOG	= Logger.getLogger(JNDIHdr.class.getName());
	
	private static JNDIHdr m_instance = null;
	/**
	 * These defaults stay in effect until init() replaces them with the values from PropertyHdr.
	 */
	private static String m_dbContext = "weblogic.jndi.WLInitialContextFactory"; 
	private static String m_wasType = "weblogic"; 
	
	
	private JNDIHdr()
	{
		// empty
	}
	
	/**
	 * Reads "ssc.db.context" and "ssc.db.wasType", falling back to the same defaults. Each call
	 * also replaces the shared instance.
	 */
	public static void init() throws Exception
	{
		m_instance = new JNDIHdr();
		m_dbContext = PropertyHdr.getInstance().getString("ssc.db.context", "weblogic.jndi.WLInitialContextFactory");
		m_wasType = PropertyHdr.getInstance().getString("ssc.db.wasType", "weblogic");
	}	
	
	public static JNDIHdr getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new JNDIHdr();
		}
		return m_instance;
	}
	
	/**
	 * hostIP 없을때 호출용
	 * 
	 * @param jndiName - 원격지 EJB의 JNDI명
	 *
	 * @return	EJBHome Object 또는 null	 
	 *
	 */	
	public static EJBHome getHome(String jndiName)
		throws Exception
	{
		return getHome(null, jndiName, null, null);
	}
	
	/**
	 * hostIP 없을때 호출용
	 * 
	 * @param jndiName - 원격지 EJB의 JNDI명
	 * @param user	- 접속할 호스트의 접속 사용자
	 * @param passwd - 접속할 호스트의 사용자계정 패스워드
	 *
	 * @return	EJBHome Object 또는 null	 
	 *
	 */	
	public static EJBHome getHome(String jndiName, String user, String passwd)
		throws Exception
	{
		return getHome(null, jndiName, user, passwd);
	}	
	
	/**
	 * 사용자 ID 패스워드 없을때 호출용
	 * 
	 * @param hostIP - InitialContext를 생성할 원격지 호스트의 IP
	 * @param jndiName - 원격지 EJB의 JNDI명
	 *
	 * @return	EJBHome Object 또는 null	 
	 *
	 */	
	public static EJBHome getHome(String hostIP, String jndiName)
		throws Exception
	{
		return getHome(hostIP, jndiName, null, null);
	}
	
	/**
	 * 
	 * @param hostIP - InitialContext를 생성할 원격지 호스트의 IP
	 * @param jndiName - 원격지 EJB의 JNDI명
	 * @param user	- 접속할 호스트의 접속 사용자
	 * @param passwd - 접속할 호스트의 사용자계정 패스워드
	 *
	 * @return	EJBHome Object 또는 null	 
	 *
	 */	
	public static EJBHome getHome(String hostIP, String jndiName, String user, String passwd)
		throws Exception
	{
		// Each lookup opens and closes its own context. The returned home is used after that
		// context is closed.
		JNDIHdr	jndiMng = getInstance();
		EJBHome	ejbHome = null;
		Context	ctx = null;
		
		try {
				
			ctx		= jndiMng.getInitialContext(hostIP, user, passwd);
			ejbHome	= (EJBHome)ctx.lookup(jndiName);
		
		} catch (Exception e) {
			LOG.warning(e.getMessage());
			throw new Exception("JNDIHdr.notFoundEJB : " + jndiName);
		}
		finally {
			
			// A close failure throws from finally, which replaces both the return value and any
			// earlier exception.
			if (ctx != null)
			{
				try {
					ctx.close();
				} catch (NamingException e) {
					throw new Exception("JNDIHdr.failedCloseContext");
				}
			}
			
		}

		return ejbHome;
	}
	

	
	/**
	 * 
	 * @param hostIP - InitialContext를 생성할 원격지 호스트의 IP
	 * @param user	- 접속할 호스트의 접속 사용자
	 * @param passwd - 접속할 호스트의 사용자계정 패스워드
	 *
	 * @return	INITIAL CONTEXT
	 *
	 */	
	public Context getInitialContext(String hostIP, String user, String passwd)
		throws Exception
	{
		
		
		Context ctx = null;
		
		try {
	
			Hashtable<String, Serializable> env = new Hashtable<String, Serializable>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, m_dbContext);
			// Only "jeus" adds a URL package prefix. Any other type relies on the factory alone.
			if ("jeus".equals(m_wasType))
			{
				env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");    
			}
	
			// Hashtable rejects null values, so the provider URL is set only when a host is given.
			// Otherwise the JNDI environment decides.
			if (hostIP != null)
			{
				env.put(Context.PROVIDER_URL, hostIP);
	
			}
	
			// Credentials are sent only with a non-null user. A null passwd with a non-null user
			// makes Hashtable.put throw, which lands in the generic catch below.
			if (user			== null)	{
				ctx = new InitialContext(env);
			}
			else
			{
				env.put(Context.SECURITY_PRINCIPAL, user);
				env.put(Context.SECURITY_CREDENTIALS, passwd);
				ctx = new InitialContext(env);
			}
	
			return ctx;
		}
		catch (AuthenticationException ae)	{
			LOG.warning(ae.getMessage());
			throw new Exception("JNDIHdr.getInitialContext : Invalid User");
		} 
		catch (CommunicationException ce)	{
			LOG.warning(ce.getMessage());
			throw new Exception("JNDIHdr.getInitialContext : Not Found EJB", ce);	
		}
		catch (Exception e)					{
			LOG.warning(e.getMessage());
			throw new Exception("JNDIHdr.getInitialContext");				
		}
	}	
	
}
