/*
 * Logs the id of each created and destroyed session at FINE level. When a session is destroyed, it
 * also asks SessionManager to remove the backed-up info stored under that id.
 */
package ssc.service.session;

import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import ssc.engine.session.SessionManager;

/**
 *
 * SSC Session Listener
 * 
 * @see SscSessionAttributeListener
 */
public class SscSessionListener implements HttpSessionListener {
	/** Logger */
	private static final Logger LOG = Logger.getLogger(SscSessionListener.class.getName());
	
	/**
	 * HttpSession Created
	 */
	public void sessionCreated(HttpSessionEvent event) {
		HttpSession sess = event.getSession();
		// The id defaults to "" when the event carries no session.
		String sid = "";
		if (sess != null) {
			sid = sess.getId();	
		}
		
		LOG.fine("SscListener-sessionCreated: " + sid);
	}

	/**
	 * HttpSession Destroyed
	 */
	public void sessionDestroyed(HttpSessionEvent event) {
		HttpSession sess = event.getSession();
		// The same "" default applies here, and that empty id is then passed to
		// removeBackupedSessionInfo.
		String sid = "";
		if (sess != null) {
			sid = sess.getId();	
		}
		
		LOG.fine("SscListener-sessionDestroyed: " + sid);
		
		// Session Removed.
		SessionManager.removeBackupedSessionInfo(sid);
	}

}
