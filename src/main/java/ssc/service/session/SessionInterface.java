/*
 * Notifies an outside class, named in the servlet context's init parameters, that a session ID
 * changed, and tests a key or value against a list string split by StringUtil. When notices are
 * on, the filter calls setChangedSessionId after it checks a session whose cookie points to
 * another instance.
 */
package ssc.service.session;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import ssc.engine.session.backup.RemoveBackupSession;
import ssc.fundamental.util.StringUtil;

public class SessionInterface {

	private static final Logger LOG = Logger.getLogger(RemoveBackupSession.class.getName());
	private static final String NOTI_CLASS		= "NOTICE_CLASS";
	private static final String NOTI_METHOD		= "NOTICE_METHOD";

	/**
	 * Loads the class named by NOTICE_CLASS, builds it with its no-argument constructor and
	 * invokes NOTICE_METHOD on it. Only the name doChangeSession also receives the request; any
	 * other name must take exactly two Strings. Every failure, a missing parameter included, is
	 * caught and logged, so the caller goes on.
	 */
	public static void setChangedSessionId(String beforeSessId, String newSessId, HttpServletRequest req) {
		
		String notiClass	= req.getSession().getServletContext().getInitParameter(NOTI_CLASS);
		String notiMethod	= req.getSession().getServletContext().getInitParameter(NOTI_METHOD);
		
		LOG.fine("SessionID Change Notice : "+notiClass+"."+notiMethod);
		
		try {
			
			Class cl = Class.forName(notiClass);

			if (cl != null) {
				
				if (notiMethod.equals("doChangeSession")) {
					
					Object obj = cl.newInstance();
					
					Method method = cl.getMethod(notiMethod, new Class[]{String.class, String.class, HttpServletRequest.class});
					method.invoke(obj, new Object[]{beforeSessId, newSessId, req});
					
				} else {
					
					Object obj = cl.newInstance();
					
					Method method = cl.getMethod(notiMethod, new Class[]{String.class, String.class});
					method.invoke(obj, new Object[]{beforeSessId, newSessId});
					
				}
			} else {
				LOG.warning("Class "+notiClass+" or Method "+notiMethod+" Not Found!!");
			}
			
		} catch (Exception e) {
			LOG.severe("Error :"+e.getClass().getName()+" : "+e.getMessage());
		}
	}
	
	public static boolean isRemovalSessionKey(String removalKey, String key) {
		
		if (removalKey != null && removalKey.length() > 0) {
			String[] rmKeys = StringUtil.split(removalKey);
			
            for (int i = 0; i < rmKeys.length; i++) {
                // An exact match against one listed key; a null or empty list gives false.
                if (key.equals(rmKeys[i])) {
                    return true;
                }
            }
		}
		
		return false;
	}
	
	public static boolean isRemovalSessionValue(String removalValue, String value) {
		
		if (removalValue != null && removalValue.length() > 0) {
			String[] rmVals = StringUtil.split(removalValue);
			
            for (int i = 0; i < rmVals.length; i++) {
                // This is a prefix match, unlike the key check: a listed tmp matches the value
                // tmpCart.
                if (value.startsWith(rmVals[i])) {
                    return true;
                }
            }
		}
		
		return false;
	}
}
