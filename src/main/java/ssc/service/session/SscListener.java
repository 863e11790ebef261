/*
 * Listens to the container's session and attribute events to keep cluster state in step. Creation
 * and destruction move SessionCounter up or down, and a destroyed session's backup entry is
 * dropped when clustering is on. Each attribute change decides from SessionConfig and
 * SessionFormat whether to copy the name to SessionManager's global data. Names beginning
 * ssc.session. are skipped, as are sessions marked with the SESSION_POINT value Y.
 */
package ssc.service.session;

import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import ssc.common.Constants;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionCounter;
import ssc.engine.session.SessionFormat;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionManager;

public class SscListener implements HttpSessionListener, HttpSessionAttributeListener {
	
	private static final Logger LOG = Logger.getLogger(SscListener.class.getName());
	
	public SscListener() {
        // constructor 호출 시 초기화 함.
        System.out.println("=== <SscListener Initialized> ===");
    }

    /** 
     *  HttpSession이 새로 생성되었을 때 호출됨.
     */
    @Override
    public void sessionCreated(HttpSessionEvent event) {
    	
    	HttpSession sess = event.getSession();
    	String sid = "";
    	if(sess!= null) {
    		sid = sess.getId();
    	} 
    	
    	LOG.fine("New Session Created : "+sid);
    	SessionCounter.addCount();
    }

    /** 
     *  HttpSession이 소멸될 때 호출됨.
     */
    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
    	
    	HttpSession sess = event.getSession();
    	String sid = "";
		long gtime = 0;
		long utime = 0;

    	// gtime is the number of seconds idle before destruction, and utime the seconds from
    	// creation to the last access. Both stay 0 when there is no session or no access time.
    	if(sess!= null) {
    		sid = sess.getId();
    		long ctime = sess.getCreationTime();
    		long atime = sess.getLastAccessedTime();
    		if(atime > 0L) {
    			final long stime = System.currentTimeMillis();
    			gtime = (stime-atime)/1000;
    			utime = (atime-ctime)/1000;
    		}
    	} 

		// Idle time under the configured timeout means the session was ended early. For example,
		// timeout 1800 and a last access 60 seconds ago give gtime 60, which is logged as
		// INVALIDATION. When gtime is 0, any timeout above 0 is logged the same way.
		if(SessionConfig.getSessionTimeoutSec()> gtime) {
    		LOG.info("Session Destroyed [INVALIDATION] : "+sid+" ["+utime+ " : "+gtime+" ] Sec.");
    	} else {
    		LOG.info("Session Destroyed [TIMEOUT] : "+sid+" ["+utime+ " : "+gtime+" ] Sec.");
    	}
    	
		SessionCounter.subtractCount();
		
		// sid is empty here when the event carried no session.
		if(SessionConfig.isClusterOn()) {    		
			// remove backed-up session info
			SessionManager.removeBackupedSessionInfo(sid);
		}
    }
    /** 
     * Session 내 Attribute가 추가되었을 때 호출됨.
     */
    @Override
    public void attributeAdded(HttpSessionBindingEvent event) {
    	try {

    		String name = event.getName();

			if (SessionConfig.isClusterOn() && !name.startsWith("ssc.session.")) {
    			
    			HttpSession sess = event.getSession();
    			
				// Sessions whose SESSION_POINT attribute is Y are not replicated, which covers
				// every attribute event below.
				if (!"Y".equals(sess.getAttribute(Constants.SESSION_POINT))) {
	
					LOG.fine("Session Attribute Added : [" + name + "] " + sess.getId());
					
					// With key control off, every attribute name is copied to global data.
					if (!SessionConfig.useSessionKeyControl()) {
						
						SessionManager.putGlobalInfo(sess, name);
						
					} else {
						
						if (SessionFormat.isGlobalSession(name)) {  
		
							SessionManager.putGlobalInfo(sess, name);
		
						} else {
							
							// With key control on, a name that is neither global nor local is
							// removed from the session, but only when a local list exists. If
							// there is no local list, the name stays in the session without being
							// replicated. The removal raises attributeRemoved here, where the same
							// name can reach its warning branch.
							if (SessionFormat.getLocalCount() > 0 && !SessionFormat.isLocalSession(name)) {
								sess.removeAttribute(name);                                
							}
						}
					}
				}
    		}
    	} catch (Exception e) {
    		// Exceptions are logged instead of leaving the listener.
    		LOG.severe(e.toString());
    	}
    }

    /** 
     * Session 내 Attribute가 변경됐을 때 호출됨.
     */
    @Override
    public void attributeReplaced(HttpSessionBindingEvent event) {
    	try{
    		String name = event.getName();
            
			if (SessionConfig.isClusterOn() && !name.startsWith("ssc.session.")) {
    			
    			HttpSession sess = event.getSession();
    			
				if (!"Y".equals(sess.getAttribute(Constants.SESSION_POINT))) {
                    
					LOG.fine("Session Attribute Replaced : [" + name + "] " + sess.getId());
					
					// Follows the same rules as attributeAdded, but updates the global copy
					// instead of adding one.
					if (!SessionConfig.useSessionKeyControl()) {
	
						SessionManager.replaceGlobalInfo(sess, name);
						
	                } else {
	                    
	                    if (SessionFormat.isGlobalSession(name)) {
	                        
	                        SessionManager.replaceGlobalInfo(sess, name);
	    
	                    } else {
							if (SessionFormat.getLocalCount() > 0 && !SessionFormat.isLocalSession(name)) {
								sess.removeAttribute(name);
							}
	                    }
	                }
				}
    		}
    	} catch(Exception e) {
    		LOG.severe(e.toString());
    	}
    }

    /** 
     *  Session 내 Attribute가 삭제됐을 때 호출됨.
     */
    @Override
    public void attributeRemoved(HttpSessionBindingEvent event) {
        try {

			String name = event.getName();

			// Unlike the other attribute events, this one checks for a null name before using it.
			if (SessionConfig.isClusterOn() && name != null && !name.startsWith("ssc.session.")) {
				
				HttpSession sess = event.getSession();
				
				String sId = sess.getId();
				
				// Sessions that SessionHashStorage reports as removed are skipped too.
				if (!SessionHashStorage.isRemovedSession(sId)
					&& !"Y".equals(sess.getAttribute(Constants.SESSION_POINT))) {
				   
					LOG.fine("Session Attribute Removed : [" + name + "] " + sId);

					if (!SessionConfig.useSessionKeyControl()) {
                        
						SessionManager.removeGlobalInfo(sess.getId(),name);
                         
                    } else {
                        if (SessionFormat.isGlobalSession(name)) {
                            
                        	SessionManager.removeGlobalInfo(sess.getId(),name);
           
                        } else {
                        	// The attribute is already gone, so a name that is neither global nor
                        	// local is only logged as a warning.
                        	if (SessionFormat.getLocalCount() > 0 && !SessionFormat.isLocalSession(name)) {
								// Local Session 은 관리하지 않음.
								LOG.warning("Not Global/Local Session Key : " + name);
                        	}
                         }
                     }
                }
            }
        } catch (Exception e) {
        	LOG.severe(e.toString());
        }
    }

}
