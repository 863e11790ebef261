package ssc.service.session;

import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import ssc.common.Constants;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionFormat;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionManager;

/**
 *
 * SSC Session Attribute Listener<br>
 * 세션 속성 추가/변경/삭제를 SessionManager 에 반영함.
 * 
 * @see SscSessionListener
 */
public class SscSessionAttributeListener implements HttpSessionAttributeListener {
	/** Logger */
	private static final Logger LOG = Logger.getLogger(SscSessionAttributeListener.class.getName());
	
	/**
	 * Constructor
	 */
	public SscSessionAttributeListener() {
		System.out.println("=== <SscSessionAttributeListener Initialized> ===");
	}

	/**
	 * Session Attribute Added
	 */
	public void attributeAdded(HttpSessionBindingEvent event) {
		try {
			String name = event.getName();
			if (!SessionConfig.isClusterOn() || name.startsWith("ssc.session.")) {
				// Do Nothing
			} else {				
				HttpSession sess = event.getSession();
				if (!"Y".equals(sess.getAttribute(Constants.SESSION_POINT))) {
					LOG.fine("Session Attribute Added : [" + name + "] " + sess.getId());
					
					// Global/Local Session
					if (!SessionConfig.useSessionKeyControl()) {
						// All Key Stored in SCC
						SessionManager.putGlobalInfo(sess, name);
					} else {
						// Only Global Key Stored in SCC
						if (SessionFormat.isGlobalSession(name)) {
							SessionManager.putGlobalInfo(sess, name);
						} else {
							// Local Key in SSC
							if ((SessionFormat.getLocalCount() > 0) && (!SessionFormat.isLocalSession(name))) {
								// Neither global nor local key - remove it
								sess.removeAttribute(name);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Session Attribute Replaced
	 */
	public void attributeReplaced(HttpSessionBindingEvent event) {
		try {
			String name = event.getName();
			if (!SessionConfig.isClusterOn() || name.startsWith("ssc.session.")) {
				// Do Nothing	
			} else {
				HttpSession sess = event.getSession();
				if (!"Y".equals(sess.getAttribute(Constants.SESSION_POINT))) {
					LOG.fine("Session Attribute Replaced : [" + name + "] " + sess.getId());
					
					// Global/Local Session
					if (!SessionConfig.useSessionKeyControl()) {
						// All Key Stored in SCC
						SessionManager.replaceGlobalInfo(sess, name);
					} else {
						// Only Global Key Stored in SCC
						if (SessionFormat.isGlobalSession(name)) {
							SessionManager.replaceGlobalInfo(sess, name);
						} else {
							// Local Key in SSC
							if ((SessionFormat.getLocalCount() > 0) && (!SessionFormat.isLocalSession(name))) {
								// Neither global nor local key - remove it
								sess.removeAttribute(name);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Session Attribute Removed
	 */
	public void attributeRemoved(HttpSessionBindingEvent event) {
		try {
			String name = event.getName();
			if (!SessionConfig.isClusterOn() || name == null || name.startsWith("ssc.session.")) {
				// Do Nothing	
			} else {
				HttpSession sess = event.getSession();
				String sId = sess.getId();
				if ((!SessionHashStorage.isRemovedSession(sId))
						&& (!"Y".equals(sess.getAttribute(Constants.SESSION_POINT)))) {
					LOG.fine("Session Attribute Removed : [" + name + "] " + sId);
					
					// Global/Local Session
					if (!SessionConfig.useSessionKeyControl()) {
						// All Key Stored in SCC
						SessionManager.removeGlobalInfo(sess.getId(), name);
					} else {
						// Only Global Key Stored in SCC
						if (SessionFormat.isGlobalSession(name)) {
							SessionManager.removeGlobalInfo(sess.getId(), name);
						} else {
							// Local Key in SSC
							if ((SessionFormat.getLocalCount() > 0) && (!SessionFormat.isLocalSession(name))) {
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
