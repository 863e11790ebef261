package ssc.service.session;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.SessionManager;
import ssc.engine.session.status.SessionAccessInfo;

public class SscHttpFilter implements Filter {
	
	private static final String SERVLET_PATH	= "/SscServlet";
	private static final Logger LOG = Logger.getLogger(SscHttpFilter.class.getName());
	
	/**
	 * Static, so every filter instance shares the values from the last init call.
	 */
	private static String myInstanceId	= null;
	private static String SPLIT_CHAR	= null;

	private String[] ignoreURIs			= null;
	private String sscSid				= null;
	private boolean noticeFlag			= false;
	
	@Override
	public void destroy() {}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
		myInstanceId	= SessionConfig.getInstanceId();
		SPLIT_CHAR		= SessionConfig.getSplitChar();

		/*
		 * Session 에서 제외할 URI 목록을 설정한다.
		 */
		initIgnoreURIs();

		/*
		 * Noti Class 가 설정되어 있는지 여부를 설정한다.
		 */
        ServletContext ctx = filterConfig.getServletContext();
		if (ctx.getAttribute("ssc.session.replication.notice") != null) {
			noticeFlag = (Boolean)ctx.getAttribute("ssc.session.replication.notice");
		}

		/*
		 * Cookie 이름 설정
		 */
		if (ctx.getAttribute("ssc.cookie.name") != null) {
			sscSid = (String)ctx.getAttribute("ssc.cookie.name");
		}

		System.out.println("=== <SscHttpFilter Initialized> ===");

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest)request;
		
		// ssc servlet 호출 건은 ssc servlet 으로 forward 하고 종료
		String requestURI = httpRequest.getRequestURI();
		// Any URI containing /SscServlet anywhere is forwarded and never passes down the chain.
		if(requestURI.indexOf(SERVLET_PATH)!=-1){
			request.getRequestDispatcher(SERVLET_PATH).forward(request, response);
		}else{
			
			String currSessionId = null;
	
			try {
				/*
				 * Ignore URI 는 처리하지 않음
				 */
				if (SessionConfig.isClusterOn() && !isIgnoreURI(requestURI)) {
					
					String requestedSID = httpRequest.getRequestedSessionId();
					if(LOG.isLoggable(Level.FINE)) {
						LOG.fine("Requested URI : "+requestURI + " - "+requestedSID);
					}
					
					HttpServletResponse httpResponse = (HttpServletResponse)response;
	
					// 1. Session 정보 확인
					HttpSession httpSession = httpRequest.getSession(false);
	
					// 2. Requested SessionID 가져옴.
					String sscVal = SessionUtil.getCookie(httpRequest, sscSid);
	
					// Session 이 생성되어 있지 않은 경우 Session 을 생성한다.
					if (httpSession == null) {
	
						// session not created by user.
						httpSession = httpRequest.getSession();
	
						if(LOG.isLoggable(Level.FINE)) {
							LOG.fine("New session is created by ClusterPlus : "+ httpSession.getId());
						}
					}
	
					// 3. Session ID 가져옴
					currSessionId = httpSession.getId();
	
					// Consider timeout set by web.xml
					if(SessionConfig.getSessionTimeoutSec()==0) {
						// The timeout is taken from the first session seen only while the
						// configured value is 0, so the web.xml timeout applies when nothing is
						// configured.
						SessionConfig.setSessionTimeoutSec(httpSession.getMaxInactiveInterval());
						LOG.info("Timeout <"+SessionConfig.getSessionTimeoutSec()+"> Sec");
					}
					
					if(LOG.isLoggable(Level.FINE)) {
						LOG.fine("Cookie <" + sscSid + "> " + sscVal);
					}
	
					// 4. If there's no cookie, store a new session.
					if (!(sscVal == null || "".equals(sscVal))) {
	
						// The cookie value is the instance ID, the split string, then the session
						// ID. For example, "A", "^" and "xyz" give "A^xyz". An equal value means
						// this instance already holds the session under the same ID.
						String currSscVal = myInstanceId + SPLIT_CHAR + currSessionId;
						
						// 4.2 These are different each other.
						if (!currSscVal.equals(sscVal)) {
	
							String b_instanceId = "";
							String b_sessionId = "";
	
							try {
								// Splits at the first split string. With none present,
								// substring(0, -1) throws and both parts stay "", so a new session
								// is stored.
								b_instanceId = sscVal.substring(0, sscVal.indexOf(SPLIT_CHAR));
								b_sessionId = sscVal.substring(sscVal.indexOf(SPLIT_CHAR) + SPLIT_CHAR.length());
							} catch (IndexOutOfBoundsException ae) {
								LOG.info("Invalid SSCSID :" + sscVal);
								b_instanceId = "";
								b_sessionId = "";
							}
	
							// instanceId 또는 sessionId 가 FULL 한 값이 넘어오지 않은 경우
							if (b_instanceId.equals("") || b_sessionId.equals("")) {

								SessionManager.storeNewSession(httpRequest, httpResponse, httpSession, null);
								
								// Session Id가 변경되어 있음.
							} else {
								
								// The cookie names another instance or an older ID. The session is
								// checked against that instance, then the handler gets the old and
								// new IDs when notice is on.
								LOG.info("Check session from [ " + b_instanceId + " ] " + b_sessionId + " for " + currSessionId);

								// instance id 와 session id 값을 기반으로 신규 Session 검증함.
								SessionManager.checkSession(httpRequest, httpResponse, b_instanceId, b_sessionId);
								
								// Session Id 값 변경 Notice를 처리한다.
								if (noticeFlag) {
									SessionInterface.setChangedSessionId(b_sessionId, currSessionId, httpRequest);
								}
							}
	
						} else {
							/*
							 * 5. Update last accessed time from front instance. 
							 */
							SessionHashStorage.storeFrontSessionTime(currSessionId);

							// Backup work runs only when a backup URL is configured, and a
							// reserved backup sync is sent on this access.
							if (SessionConfig.getBackupUrl() != null) {
								// Access time 정보를 queue에 쌓음
								SessionAccessInfo.offer(currSessionId);

								SessionInfo sessionInfo = SessionHashStorage.getFrontSession(currSessionId);

								if (sessionInfo != null) {
									boolean reservedBackupSync = sessionInfo.getReservedBackupSync();
									if (reservedBackupSync) {
										SessionManager.setBackupSession(currSessionId, sessionInfo);
									}
								}
							}
						}
	
					} else {
						// It's totally new session for this web server. Now try to put cookie to client.
						SessionManager.storeNewSession(httpRequest, httpResponse, httpSession, null);
					}
	
				}
			} catch (Exception e) {
				// Errors are logged and the request still goes through the chain.
				LOG.severe("Session Check Error : " + e.toString());
			}
	
			chain.doFilter(request, response);
	
			/*
			 * 6. 지정된 ignore url이 아닌 경우 Cookie 값을 다시 갱신한다. (session이 변경되었을 수 있음)
			 */
			try {
				// Runs after the chain because the application may have replaced or invalidated
				// the session. The cookie is rewritten only when the ID differs, and removed when
				// no session is left.
				if (SessionConfig.isClusterOn() && !isIgnoreURI(requestURI)) {
	
					String nowSessionId = null;
					if (httpRequest.getSession(false) != null) {
						nowSessionId = httpRequest.getSession().getId();
	
						// Seesion ID가 변경되었을 경우 Cookie 값도 변경함.
						if (!currSessionId.equals(nowSessionId)) {
	
							String sscVal = SessionConfig.getInstanceId() + SPLIT_CHAR + nowSessionId;
	
							SessionUtil.setSSCSID(httpRequest, (HttpServletResponse)response, sscVal);
							LOG.fine("Reset Cookie <" + sscSid + "> " + sscVal);
						} 
	
					} else {
						// Remove sscsid cookie value because it must be session changing page.
						SessionUtil.removeSSCSID(httpRequest,(HttpServletResponse) response);
						LOG.fine("Remove Cookie <" + sscSid + "> ");
					}
				}
				
			} catch (Exception e) {
				LOG.severe(sscSid+" Cookie Update Error : " + e.toString());
			}
		}
	}
	
	private void initIgnoreURIs(){
		try{
			if(SessionConfig.getFilterIgnoreUri().length() > 0){
				// Entries are split on commas without trimming. Empty config leaves the list null,
				// so no URI is ignored.
				ignoreURIs = SessionConfig.getFilterIgnoreUri().split(",");
				if(LOG.isLoggable(Level.FINE)) {
					for(int i =0;i<ignoreURIs.length; i++) {
						LOG.fine("Ignore URI ["+(i+1)+"] : "+ignoreURIs[i]);
					}
				}
			}
		}catch(Exception e){
			LOG.fine("Ignore URI initialize Error: "+e.getMessage());
		}
	}
	
	private boolean isIgnoreURI(String reqUri){
		
		boolean rtn = false;
		
		if(ignoreURIs!=null){
			for(int i=0; i<ignoreURIs.length; i++){
				// Substring match, so "/img" also ignores "/app/img/x.png".
				if(reqUri.indexOf(ignoreURIs[i]) != -1){
					rtn = true;
					break;
				}
			}
		}
		return rtn;
	}
}
