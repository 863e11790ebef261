/*
 * Serves two roles over HTTP: POST requests go to the Apache XML-RPC servlet, whose handler
 * mapping is loaded from a properties resource, and GET requests are admin and diagnostic pages
 * chosen by the "cmd" parameter with an optional "value" parameter. The GET pages show container
 * session attributes with their serialized sizes, show SSC primary and backup session data, search
 * for a resource, change the SSC log level, cluster flag and server state, and report session
 * counts and memory totals. Output is HTML written straight to the response writer. The servlet
 * keeps no state of its own; it reads and changes static settings held by SessionConfig,
 * SessionCounter, SessionHashStorage, SessionMemory and SessionManager.
 */
package ssc.service.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.XmlRpcServlet;

import ssc.common.Constants;
import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionCounter;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.SessionInfo;
import ssc.engine.session.SessionManager;
import ssc.engine.session.SessionMemory;
import ssc.fundamental.util.LogUtil;
import ssc.main.SscTools;

/**
 *
 * SSC Service Servlet.<br>
 * 1. XmlRpc 요청 처리를 위한 Servlet (POST)<br>
 * 2. 세션/메모리/설정 정보 조회 및 변경 (GET)<br>
 * 
 * @see SscSessionAttributeListener
 * @see SscSessionListener
 * @see SessionManager
 * @see SessionHashStorage
 * @see SessionMemory
 */
public class SscServlet extends XmlRpcServlet {
	/** the serialVersionUID */
	private static final long serialVersionUID = -2536465576279291969L;
	/** Logger */
	private static final Logger LOG = Logger.getLogger(SscServlet.class.getName());
	
	protected XmlRpcHandlerMapping newXmlRpcHandlerMapping() throws XmlRpcException {
        // A resource name without a leading slash is resolved against this class's package. A
        // missing resource fails the mapping with an XmlRpcException instead of leaving a servlet
        // with no handlers.
        URL url = SscServlet.class.getResource(Constants.SERVLET_CONFIG_FILE);
        if (url == null) {
            throw new XmlRpcException("Failed to locate resource SscServlet.properties");
        }
        try {
  	      // Any IOException while reading the properties is wrapped, with the URL and cause kept,
  	      // so the XML-RPC layer reports it as a mapping failure.
  	      return newPropertyHandlerMapping(url);
        } catch (IOException e) {
  	      throw new XmlRpcException("Failed to load resource " + url + ": " + e.getMessage(), e);
        }
	}

	/**
	 * XmlRpc request.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	    // Request parsing, method dispatch and response writing all happen in XmlRpcServlet, using
	    // the mapping built by newXmlRpcHandlerMapping.
	    super.doPost(request, response);
	}

	/**
	 * normal http access.
	 * - view values.
	 * 
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The content type and charset are set before getWriter is called, because the writer's
		// encoding is fixed when it is obtained.
		response.setContentType("text/html; charset=euc-kr");
		
		// cmd, value
		String cmd = request.getParameter("cmd");
		// With no cmd parameter only a log line is written, and the response body stays empty.
		if (cmd == null) {
			LOG.info("SscServlet: cmd is null");
		} else {
			String val = request.getParameter("value");
			// The writer is obtained only once a command is present and is shared by every branch
			// below, including the helper methods.
			PrintWriter out = response.getWriter();
			
			if (cmd.equals("viewSession")) {				
				viewHTTPSession(request, out);
	        } else if (cmd.equals("viewSscSession")) {			   
				viewSscSession(val, out);
	        } else if (cmd.equals("searchResource")) {			   
				searchResource(val, out);
			} else if (cmd.equals("changeLogLevel")) {			   
				// A missing value writes a "No value" page and leaves the level unchanged.
				if (val != null) {
					// The current level is read before the change, so the page can show both the
					// old and the new level.
					String currLevel = LogUtil.getSscLoggerLevel();
					String chgdLevel = LogUtil.setSscLoggerLevel(val);
					out.println("<html><body><h3>");
					out.println("[" + SessionConfig.getInstanceId() + "]");
					out.println("Log Level is Changed from ");
					out.println(currLevel);
					out.println(" to ");
					out.println(chgdLevel);
					out.println("</h3></body></html>");
				} else {
					out.println("<html><body>");
					out.println("<h1>");
					out.println("No value");
					out.println("</h1");
					out.println("</body></html>");
				}
			} else if (cmd.equals("changeServerState")) {			   
				// A null value writes nothing. A value that is not a decimal int, for example
				// "abc", writes "Invalid value".
				if (val != null) {
					try {
						SessionConfig.isRunningMode(Integer.parseInt(val));
						LOG.info("SscServlet: Server shutdown state changed to " + val);
					} catch (NumberFormatException e) {
						LOG.warning("SscServlet: Server shutdown state is no number");
						out.println("Invalid value");
					}
				}
			} else if (cmd.equals("getSessionCount")) {
				// All three counts are read first, whatever the value is. A value other than null,
				// current, stored, backup, info or all writes an empty body.
				int current = SessionCounter.getSessionCount();
				int fCnt = SessionHashStorage.frontSessionCount();
				int bCnt = SessionHashStorage.backupSessionCount();
				if (val == null) {
					out.println("Current Session Count : " + current + "<br/>");
					out.println("Stored Session Count : " + fCnt + "<br/>");
					LOG.info("SscServlet: Current Session Count : " + current);
					LOG.info("SscServlet: Stored Session Count : " + fCnt);
				} else if (val.equals("current")) {
					out.println("Current Session Count : " + current);
					LOG.info("SscServlet: Current Session Count : " + current);
				} else if (val.equals("stored")) {
					out.println("Stored Session Count : " + fCnt);
					LOG.info("SscServlet: Stored Session Count : " + fCnt);
				} else if (val.equals("backup")) {
					out.println("Backup Session Count : " + bCnt);
					LOG.info("SscServlet: Backup Session Count : " + bCnt);
				} else if (val.equals("info")) {
					out.println("Stored Session Count : " + fCnt + "<br/>");
					out.println("Backup Session Count : " + bCnt + "<br/>");
					LOG.info("SscServlet: Stored Session Count : " + fCnt);
					LOG.info("SscServlet: Backup Session Count : " + bCnt);
				} else if (val.equals("all")) {
					out.println("Current Session Count : " + current + "<br/>");
					out.println("Stored Session Count : " + fCnt + "<br/>");
					out.println("Backup Session Count : " + bCnt + "<br/>");
					LOG.info("SscServlet: Current Session Count : " + current);
					LOG.info("SscServlet: Stored Session Count : " + fCnt);
					LOG.info("SscServlet: Backup Session Count : " + bCnt);
				}
			} else if (cmd.equals("getSessionMemory")) {
				// NumberFormat uses the default locale's grouping; in an English locale, for
				// example, 1234567 is shown as "1,234,567". Both figures are labelled as KB.
				String heapMem = NumberFormat.getInstance().format(SessionMemory.getTotalMemorySize());
				String sessMem = NumberFormat.getInstance().format(SessionMemory.getSessionMemorySize());
				if (val == null) {
					out.println("Heap Memory Total : " + heapMem + " (KB) <br/>");
					out.println("Session Memory Total : " + sessMem + "(KB) <br/>");
					LOG.info("SscServlet: Heap Memory Total : " + heapMem + " (KB)");
					LOG.info("SscServlet: Session Memory Total : " + sessMem + " (KB)");
				} else if (val.equals("heap")) {
					out.println("Heap Memory Total : " + heapMem + " (KB)");
					LOG.info("SscServlet: Heap Memory Total : " + heapMem + " (KB)");
				} else if (val.equals("session")) {
					out.println("Session Memory Total : " + sessMem + "(KB)");
					LOG.info("SscServlet: Session Memory Total : " + sessMem + " (KB)");
				}
			} else if (cmd.equals("setClusterOn")) {
				// Only "true" or "false", in any case, are accepted; any other value, or none,
				// writes nothing and leaves the flag unchanged.
				if (val != null && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false"))) {
					out.println("<html><body>");
					out.println("<h1>");
					out.println("Cluster Function is changed from ");
					// This is printed before setClusterOn runs, so the page shows the old value
					// first and then the new one.
					out.println(SessionConfig.isClusterOn());
					SessionConfig.setClusterOn(Boolean.parseBoolean(val));
					out.println(" to ");
					out.println(SessionConfig.isClusterOn());
					out.println("</h1");
					out.println("</body></html>");
					LOG.info("SscServlet: Use Cluster function changed : " + SessionConfig.isClusterOn());
				}
			} else {
				out.println("<html><body>");
				out.println("<h1>");
				// An unknown command is echoed back escaped, so markup in the cmd parameter is
				// shown as text rather than run as HTML.
				out.println(escapeHtml(cmd));
				out.println("</h1");
				out.println("</body></html>");
				LOG.info("SscServlet: received cmd -  " + cmd);
			}
			
			// Closing the writer ends the response; each branch above, and each helper it calls,
			// writes its full output before this line.
			out.close();
		}
	}

	/**
	 * Escapes HTML special characters of request values echoed into the page.
	 * 
	 * @param value raw value
	 * @return escaped value (null stays null)
	 */
	private static String escapeHtml(String value) {
		// A null input returns null rather than an empty string.
		if (value == null) {
			return null;
		}
		// The starting capacity is the input length; the builder grows when an entity replaces a
		// character, so "a<b" becomes "a&lt;b" (6 chars from 3).
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only these five characters are replaced, which covers element text and single- or
			// double-quoted attribute values; every other character is copied unchanged.
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Display HttpSession Info<br>
	 * (cmd=viewSession)
	 * 
	 * @param request
	 * @param out
	 */
	private void viewHTTPSession(HttpServletRequest request, PrintWriter out) {
		// Passing false looks up an existing session without creating one, so viewing this page
		// never starts a session.
		HttpSession session = request.getSession(false);
		
		try {
			// When there is no session, the header shows this placeholder and the attribute table
			// is skipped.
			String sid = "No Session ID";
			if (session != null) {
				sid = session.getId();
			}
			
			out.println("<html>");
			out.println("<head>");
			out.println("<title>SSC HttpSession View</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
			out.println("  <tr bgcolor='#9FEDEE' style='font-size:16pt;font-weight:bold'>");
			out.println("    <td height='30' width='100%' align='center'>HTTP Session Attributes</td>");
			out.println("  </tr>");
			out.println("  <tr bgcolor='#EFEDEE' style='font-family: sans-serif;'>");
			out.println("    <td>SessionID = [ " + sid + " ]</td>");
			out.println("  </tr>");
			out.println("</table>");
			
			out.println("<br/>");
			if (session != null) {
				out.println("<table border='0' cellspacing='3' width='100%' style='font-size:10pt;'>");
				out.println("  <tr valign='top' bgcolor='#CCCC9C'>");
				out.println("    <td width='15'><b>No.</b></td>");
				out.println("    <td align='left'><b>Name</b></td>");
				out.println("    <td align='left'><b>Class</b></td>");
				out.println("    <td align='left'><b>Value</b></td>");
				out.println("    <td align='left'><b>Size(bytes)</b></td>");
				out.println("    <td align='left'><b>Serialized</b></td>");
				out.println("  </tr>");
				
				String name = null;
				Object obj = new Object();
				int count = 0;
				int size = 0;
				int totSize = 0;
				boolean isSerialized = true;
				String serialChk = null;
				ByteArrayOutputStream baos = null;
				ObjectOutputStream oos = null;
				String bgColor = "#FEF6F6";
				
				Enumeration<?> attNames = session.getAttributeNames();
				while(attNames.hasMoreElements()) {
					count ++;
					name = (String) attNames.nextElement();
					obj = session.getAttribute(name);
					
					// Row colours alternate between two values on each attribute.
					if (bgColor.equals("#FEF6F6")) {
						bgColor = "#F6F6FE";
					} else {
						bgColor = "#FEF6F6";
					}
					
					out.println("  <tr valign='top' bgcolor='" + bgColor + "'>");
					out.println("    <td align='left' nowrap>" + count + "</td>");
					out.println("    <td align='left' nowrap>" + name + "</td>");
					out.println("    <td align='left' style='word-break:break-all'>" + obj.getClass().getName() + "</td>");
					out.println("    <td align='left' style='word-break:break-all'>" + obj.toString() + "</td>");
					
					// An attribute's size is found by Java-serializing it into memory; the size is
					// the stream's byte count, which includes the serialization header.
					try {
						isSerialized = true;
						baos = new ByteArrayOutputStream();
						oos = new ObjectOutputStream(baos);
						oos.writeObject(obj);
						size = baos.size();
						// Only attributes that serialize are added to the total. A failed one
						// shows size 0 and a red "Not Serialize" mark.
						totSize += size;
					} catch (Exception ex) {
						isSerialized = false;
						size = 0;
						LOG.info("SscServlet: Not serialized Object Found!! - " + name + " [" + obj.getClass() + "]");
					} finally {
						oos.close();
						baos.close();
					}
					
					if (isSerialized) {
						serialChk = "OK";
					} else {
						// RED Color
						serialChk = "<font color='red'><b>Not Serialize</b></font>";
					}
					out.println("    <td align='left' nowrap>" + size + "</td>");
					out.println("    <td align='left' nowrap>" + serialChk + "</td>");
					
					out.println("  </tr>");
				}
				
				out.println("  <tr valign='top' bgcolor='#EEEEFF'>");
				out.println("    <td align='center' colspan='4'><b>Total size / count of the serialized attributes</b></td>");
				out.println("    <td><b>" + NumberFormat.getInstance().format(totSize) + "</b></td>");
				// This count is every attribute listed, including those that failed to serialize,
				// while the size total covers only the serialized ones.
				out.println("    <td><b>" + count + "</b></td>");
				out.println("  </tr>");
				out.println("</table>");
				
				LOG.info("SscServlet: Session Attributes count - " + session.getId() + " : " + count);
			}

			out.println("</body>");
			out.println("</html>");
		} catch (Exception e) {
			// Any exception writes its message in place of the rest of the page, so whatever was
			// printed before it stays in the output.
			out.println("Exception : [ " + e.getMessage() + " ]");
		}
	}
	
	/**
	 * Display the SSC Session Info<br>
	 * (cmd=viewSscSession)<br>
	 * 
	 * @param sid
	 * @param out
	 */
	private void viewSscSession(String sid, PrintWriter out) {
		try {
			String[] types = {"Primary", "Secondary"};
			// A null id clears the type list, so only the search form is shown and no lookup runs.
			// Any other id is trimmed before the lookup.
			if (sid == null) {
				sid = "";
				types = new String[0];
			} else {
				sid = sid.trim();
			}
			
			String name = null;
			Object obj = new Object();
			int count = 0;
			int size = 0;
			int totSize = 0;
			boolean isSerialized = true;
			String serialChk = null;
			ByteArrayOutputStream baos = null;
			ObjectOutputStream oos = null;
			String bgColor = "#FEF6F6";
			SessionInfo sInfo = null;
			
			out.println("<html>");
			out.println("<body>");
			out.println("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
			out.println("  <tr bgcolor='#9FEDEE' style='font-size:16pt;font-weight:bold'>");
			out.println("    <td height='30' width='100%' align='center'>SSC Session Info.</td>");
			out.println("  </tr>");
			// The form sends cmd=viewSscSession back to this servlet with the typed id as the
			// value parameter, so the page can be used again from itself.
			out.println("  <form name='sendform' method='get'>");
			out.println("  <tr bgcolor='#EFEDEE' style='font-family: sans-serif;'>");
			out.println("    <td>Session ID : ");
			out.println("      <input type='hidden' name='cmd' id='cmd' value='viewSscSession'>");
			out.println("      <input type='text' name='value' id='value' value='" + escapeHtml(sid) + "' size='80'>");
			out.println("      <input type='submit'  value='submit'>");
			out.println("    </td>");
			out.println("  </tr>");
			out.println("  </form>");
			out.println("</table>");
					
			// The first pass reads the primary session and the second reads the backup, each into
			// its own table.
			for (int i = 0; i < types.length; i++) {
				// Each table counts its own attributes.
				count = 0;
				// Count and total size are reset for each table, but bgColor is not, so row
				// colours carry on from one table into the next.
				totSize = 0;

				if (types[i].equals("Primary")) {
					// sInfo is reassigned on each pass, so a session missing from one store does
					// not reuse the other store's result.
					sInfo = SessionManager.getSession(sid);
				} else if (types[i].equals("Secondary")) {
					sInfo = SessionManager.getBackupSession(sid);
				}
				
				out.println("<br/>");
				out.println("<b>" + types[i] + "</b>");
				out.println("<table border='0' cellspacing='3' width='100%' style='font-size:10pt;'>");
				out.println("  <tr valign='top' bgcolor='#EE9FED'>");
				
				if (sInfo != null) {
					out.println("    <td width='15'><b>No.</b></td>");
					out.println("    <td align='left'><b>Name</b></td>");
					out.println("    <td align='left'><b>Object</b></td>");
					out.println("    <td align='left'><b>Value</b></td>");
					out.println("    <td align='left'><b>Size(bytes)</b></td>");
					out.println("    <td align='left'><b>Serialized</b></td>");
					out.println("  </tr>");
					// ********************************************************
					// Global Info.
					Hashtable<String, Object> gHash = new Hashtable<String, Object>();
					// The new Hashtable made above is replaced at once by the session's global
					// info map; only that map's entries are listed.
					gHash = sInfo.getGlobalInfo();
					Enumeration<?> attNames = gHash.keys();
					while(attNames.hasMoreElements()) {
						count ++;
						name = (String) attNames.nextElement();
						obj = gHash.get(name);
						
						if (bgColor.equals("#FEF6F6")) {
							bgColor = "#F6F6FE";
						} else {
							bgColor = "#FEF6F6";
						}

						out.println("  <tr valign='top' bgcolor='" + bgColor + "'>");
						out.println("    <td align='left' nowrap>" + count + "</td>");
						out.println("    <td align='left' nowrap>" + name + "</td>");
						out.println("    <td align='left' nowrap>" + obj.getClass().getName() + "</td>");
						out.println("    <td align='left' style='word-break:break-all'>" + obj.toString() + "</td>");
						
						// The same in-memory serialization check as the HttpSession view: a
						// failure gives size 0, is left out of totSize and is flagged red.
						try {
							isSerialized = true;
							baos = new ByteArrayOutputStream();
							oos = new ObjectOutputStream(baos);
							oos.writeObject(obj);
							size = baos.size();
							totSize += size;
						} catch (Exception ex) {
							isSerialized = false;
							size = 0;
							LOG.info("SscServlet: Not serialized Object Found!! - " + name + " [" + obj.getClass() + "]");
						} finally {
								oos.close();
								baos.close();
						}
						
						if (isSerialized) {
							serialChk = "OK";
						} else {
							// RED Color
							serialChk = "<font color='red'><b>Not Serialize</b></font>";
						}
						out.println("    <td align='left' nowrap>" + size + "</td>");
						out.println("    <td align='left' nowrap>" + serialChk + "</td>");
												
						out.println("  </tr>");
					}
					
					out.println("  <tr valign='top' bgcolor='#EEEEFF'>");
					out.println("    <td align='center' colspan='4'><b>Total size / Total count</b></td>");
					out.println("    <td><b>" + NumberFormat.getInstance().format(totSize) + "</b></td>");
					out.println("    <td><b>" + count + "</b></td>");
					out.println("  </tr>");
					out.println("</table>");
				} else {
					out.println("  <tr valign='top' bgcolor='#EEEEFF'>");
					out.println("    <td align='center'><b>SessionInfo Not exist!!!</b></td>");
					out.println("  </tr>");
					out.println("</table>");
				}
				
				// This is also logged when the session was not found, with a count of 0.
				LOG.info("SscServlet: SSC " + types[i] + " Session Attributes count - " + sid + " : " + count);
			}
		
			out.println("</body>");
			out.println("</html>");
		} catch (Exception e) {
			out.println("Exception : [ " + e.getMessage() + " ]");
		}
	}
	
	/**
	 * Resource Searcher
	 * (cmd=searchResource&value=...)
	 * 
	 * @param name
	 * @param out
	 */
	private void searchResource(String name, PrintWriter out) {
		try {
			String result = null;
			// A null name is shown as an empty search box, but the search below runs only when a
			// name was actually given.
			String val = name;
			if (val == null) {
				val = "";
			}
			
			out.println("<html>");
			out.println("<head>");
			out.println("<title>SSC Resource Finder</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
			out.println("  <tr bgcolor='#9FEDEE' style='font-size:16pt;font-weight:bold'>");
			out.println("    <td height='30' width='100%' align='center'>Resource Finder</td>");
			out.println("  </tr>");
			out.println("  <tr><td> </td>");
			out.println("  </tr>");
			out.println("  <form name='sendform' method='get'>");
			out.println("  <tr bgcolor='#EFEDEE' style='font-family: sans-serif;'>");
			out.println("    <td height='50'>Search : ");
			out.println("      <input type='hidden' name='cmd' id='cmd' value='searchResource'>");
			// The search term is escaped before it is put in the value attribute, so quotes in it
			// cannot end the attribute.
			out.println("      <input type='text' name='value' id='value' value='" + escapeHtml(val) + "' size='80'>");
			out.println("      <input type='submit'  value='submit'>");
			out.println("    </td>");
			out.println("  </tr>");
			out.println("  </form>");
			out.println("</table>");
			
			out.println("<br/>");
			if (name != null) {
				// A null result from SscTools.searchResource is shown as "Not Found".
				result = new SscTools().searchResource(name);
				if (result == null) {
					result = "Not Found";
				}
				out.println("<table border='0' cellspacing='3' width='100%' style='font-size:10pt;'>");
				out.println("  <tr valign='top' bgcolor='#EEEEFF'>");
				out.println("    <td align='left' ><b>" + result + "</b></td>");
				out.println("  </tr>");
				out.println("</table>");
				LOG.info("SscServlet: Search for " + name + " : " + result);
			}
			
			out.println("</body>");
			out.println("</html>");
		} catch (Exception e) {
			out.println("Exception : [ " + e.getMessage() + " ]");
		}
	}

}
