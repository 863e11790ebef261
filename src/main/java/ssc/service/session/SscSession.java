/*
 * Wraps an existing HttpSession and forwards each call to it unchanged. The one exception is
 * getSessionContext, which returns null without asking the wrapped session.
 */
package ssc.service.session;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 *
 * SSC Session
 * - wraps an HttpSession and delegates to it.
 */
public class SscSession implements HttpSession {
	/** HttpSession */
	private HttpSession sess;
	
	/**
	 * 생성자
	 * 
	 * @param orgSession HttpSession
	 */
	public SscSession(HttpSession orgSession) {
		// The wrapped session is stored as given, and every delegating method calls through this
		// reference.
		this.sess = orgSession;
	}
	
	public Object getAttribute(String name) {
		return this.sess.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return this.sess.getAttributeNames();
	}

	public long getCreationTime() {
		return this.sess.getCreationTime();
	}

	public String getId() {
		return this.sess.getId();
	}

	public long getLastAccessedTime() {
		return this.sess.getLastAccessedTime();
	}

	public int getMaxInactiveInterval() {
		return this.sess.getMaxInactiveInterval();
	}

	public ServletContext getServletContext() {
		return this.sess.getServletContext();
	}

	public HttpSessionContext getSessionContext() {
		// Returns null directly instead of delegating, so callers get no session context from the
		// wrapped session.
		return null;
	}

	/**
	 * getValue, getValueNames, putValue and removeValue are the older servlet names for the
	 * attribute methods and are also forwarded as they are.
	 */
	public Object getValue(String name) {
		return this.sess.getValue(name);
	}

	public String[] getValueNames() {
		return this.sess.getValueNames();
	}

	public void invalidate() {
		this.sess.invalidate();
	}

	public boolean isNew() {
		return this.sess.isNew();
	}

	public void putValue(String name, Object value) {
		this.sess.putValue(name, value);
	}

	public void removeAttribute(String name) {
		this.sess.removeAttribute(name);
	}

	public void removeValue(String name) {
		this.sess.removeValue(name);
	}

	public void setAttribute(String name, Object value) {
		this.sess.setAttribute(name, value);
	}

	public void setMaxInactiveInterval(int value) {
		this.sess.setMaxInactiveInterval(value);
	}

}
