/*
 * Reads and writes the cluster's session cookie, whose name is kept in the servlet context
 * attribute ssc.cookie.name. setCookie and removeSSCSID each take the domain, path and Secure flag
 * from SessionConfig. When subdomain replication is on and no domain is configured, both derive
 * the domain from the request's host name in the same way. So a removal targets the same cookie a
 * set created, since the browser deletes a cookie only when its domain and path match.
 */
package ssc.service.session;

import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ssc.engine.session.SessionConfig;

public class SessionUtil {
	
	private static final Logger LOG = Logger.getLogger(SessionUtil.class.getName());
	
	/**
	 * Cookie Value 변환
	 */
	public static String getCookie(HttpServletRequest request, String cookieName){
		// cookie 값 확보
		String cookieValue = null;
		// Returns the value of the first cookie with this name. It returns null when the request
		// has no cookies or none has that name.
		Cookie[] cookies = request.getCookies();

		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(cookieName)) {
					cookieValue = cookies[i].getValue();
					break;
				}
			}
		}
		return cookieValue;
	}
	
	/**
	 * Needs an existing session, because it reaches the servlet context through getSession(false)
	 * to read the cookie name.
	 */
	public static String getSSCSID(HttpServletRequest request) {
		
		String sscSid = (String) request.getSession(false).getServletContext().getAttribute("ssc.cookie.name");
		
		return getCookie(request, sscSid);
	}
	
	public static void setSSCSID(HttpServletRequest req, HttpServletResponse res, String value) {
		
		String sscSid = (String) req.getSession(false).getServletContext().getAttribute("ssc.cookie.name");
		
		setCookie(req,res,sscSid,value);
	}
	
	public static void setCookie(HttpServletRequest req, HttpServletResponse res, String name, String value) {
		
		String cookieDomain = SessionConfig.getDomain();

		String fullDomainName = req.getServerName();

		if (SessionConfig.isSubDomainReplication() && cookieDomain.length() == 0) {
			// domain name을 자동으로 설정함.
			try {
				int idx = fullDomainName.lastIndexOf(".");
				if (fullDomainName.length() > idx) {
					char idxChar = fullDomainName.substring(idx + 1).charAt(0);
					boolean isDomainName = Pattern.matches("[^0-9]", String.valueOf(idxChar));

					// 정상적인 Domain 형식인지 한번 더 체크
					if (isDomainName) {
						int tInt = fullDomainName.indexOf(".");
						int tInt2 = fullDomainName.indexOf(".", tInt + 1);
						if (tInt2 > 0) {
							if ((fullDomainName.substring(tInt, tInt2).length() > 3)
									|| (fullDomainName.substring(tInt2).length() > 3)) {
								cookieDomain = fullDomainName.substring(tInt);
							}
						}
					}
				}
			} catch (Exception e) {
				LOG.severe("Cookie Domain Error - " + e.getMessage() + " : " + fullDomainName);
			}
		}

		// Here the header is written by hand so it can carry the HttpOnly attribute. It has no
		// Max-Age, so the browser keeps it only for its own session.
		if (SessionConfig.isHttpOnlyCookie()) {
			String cookieString = name + "=" + value;
			
			if (cookieDomain.length() > 0) {
				cookieString += "; domain=" + cookieDomain;
			}
			
			if (SessionConfig.useCookiePath()) {
				cookieString += "; path=" + req.getContextPath();
			} else {
				cookieString += "; path=/";
			}

			if (SessionConfig.isSecureCookie()) {
				String secure = "; Secure";
				cookieString += secure;
			}

			String httpOnly = "; HttpOnly";
			cookieString += httpOnly;
			
			// Set-Cookie 헤더가 이미 있으면 추가, 없으면 설정
			if (res.containsHeader("Set-Cookie")) {
				// Adding keeps Set-Cookie headers already on this response; setHeader is used only
				// when there are none.
				res.addHeader("Set-Cookie", cookieString);
			} else {
				res.setHeader("Set-Cookie", cookieString);
			}
		} else {

			// Without HttpOnly, the same domain, path and Secure rules are applied through the
			// Cookie object.
			Cookie gtCookie = new Cookie(name, value);

			if (cookieDomain.length() > 0) {
				gtCookie.setDomain(cookieDomain);
			}
			if (SessionConfig.useCookiePath()) {
				gtCookie.setPath(req.getContextPath());
			} else {
				gtCookie.setPath("/");
			}

			if (SessionConfig.isSecureCookie()) {
				gtCookie.setSecure(true);
			}
			
			res.addCookie(gtCookie);
		}
		if (cookieDomain.length() > 0) {
			LOG.fine("Set Cookie <" + name + "> " + value + " - (" + cookieDomain + ")");
		} else {
			LOG.fine("Set Cookie <" + name + "> " + value);
		}
	}

	/**
	 * SSC 용 Cookie 설정
	 */
	public static void setCookie(HttpServletResponse res, String name, String value) {

		// Cookie
		Cookie loginCookie = new Cookie(name, value);
		// A max age of -1 makes a browser-session cookie. Here there is no domain, no Secure flag
		// and always the root path, whatever SessionConfig says.
		loginCookie.setMaxAge(-1);
		loginCookie.setPath("/");
		res.addCookie(loginCookie);

	}
	
	public static void removeSSCSID(HttpServletRequest req, HttpServletResponse res) {
		
		// Called when no session is left, so the context comes from the request.
		String sscSid = (String) req.getServletContext().getAttribute("ssc.cookie.name");		
		// cookie session default

		Cookie gtCookie = new Cookie(sscSid, "");

		// A max age of 0 tells the browser to delete the cookie. That happens only if the domain
		// and path below match the ones it was set with, so they repeat setCookie's rules.
		gtCookie.setMaxAge(0);

		String cookieDomain = SessionConfig.getDomain();

		String fullDomainName = req.getServerName();

		if (SessionConfig.isSubDomainReplication() && cookieDomain.length() == 0) {
			// domain name을 자동으로 설정함.
			// *********** 숫자를 체크함. *******************
			try {
				char idxChar = fullDomainName.substring(fullDomainName.lastIndexOf(".") + 1).charAt(0);
				boolean isDomainName = Pattern.matches("[^0-9]", String.valueOf(idxChar));

				// 정상적인 Domain 형식인지 한번 더 체크
				if (isDomainName) {
					int tInt = fullDomainName.indexOf(".");
					int tInt2 = fullDomainName.indexOf(".", tInt + 1);
					if (tInt2 > 0) {
						if ((fullDomainName.substring(tInt, tInt2).length() > 3)
								|| (fullDomainName.substring(tInt2).length() > 3)) {
							cookieDomain = fullDomainName.substring(tInt);
						}
					}
				}

			} catch (Exception e) {
				LOG.severe("Cookie Domain Error : " + e.getMessage() + " - " + fullDomainName);
			}
		}

		if (cookieDomain.length() > 0) {
			gtCookie.setDomain(cookieDomain); // Domain 입력(sub domain 허용)
		}

		// path setting
		if (SessionConfig.useCookiePath()) {
			gtCookie.setPath(req.getContextPath());
		} else {
			gtCookie.setPath("/");
		}

		res.addCookie(gtCookie);
	}

	/**
	 * Joins the parts with no separator; an empty array gives an empty string.
	 */
	public static String getMsg(String[] args) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<args.length;i++) {
			sb.append(args[i]);
		}
		return sb.toString();
	}
}
