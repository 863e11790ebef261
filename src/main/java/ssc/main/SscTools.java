/*
 * Command-line multicast and HTTP diagnostics: main reads a dash-prefixed option from the first
 * argument, checks the argument count and dispatches to a static multicast helper, an HTTP request
 * or the resource lookup. The four-argument multicastSend and multicastListen share a wire format
 * built from msgPrefix, "SSC-MC-TEST=message__n", where the sender counts n up by one each second
 * and the listener parses n to report gaps. multicastJoinTest joins a group and checks that its
 * own datagrams come back unchanged. The three-argument multicastSend sends one raw string, and
 * the listener leaves its loop on "RN-STOP".
 */
package ssc.main;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.UnknownHostException;

public class SscTools {
	/**
	 * Marks numbered messages; the listener parses a sequence number only from messages that start
	 * with this prefix and contain "__".
	 */
	private static String msgPrefix = "SSC-MC-TEST";
	
	/**
	 * Only "version" and "multicast" are matched ignoring case; every other option must match
	 * exactly, and each branch accepts only the argument counts it tests, printing usage
	 * otherwise.
	 */
	public static void main(String[] args) {
		String option = null;
		if (args.length > 0) {
			if (args[0].startsWith("-")) {
				option = args[0].substring(1);
				if (option.equalsIgnoreCase("version")) {
					System.out.println("AimToG ClusterPlus 2.6");
				} else if (option.equals("send")) {
					if (args.length == 5) {
						multicastSend(args[1], args[2], args[3], args[4]);
					} else if (args.length == 4) {
						// With the TTL left out, "1" is used, which keeps the datagrams from being
						// forwarded past the first router.
						multicastSend(args[1], args[2], args[3], "1");
					} else {
						System.out.println("Usage: -send {Multicast IP} {Multicast Port} {My Message} [ttl]");
						System.out.println("  ex) java ssc.main.SscTools -send 234.0.0.1 9090 mymessage");
					}
				} else if (option.equals("listen")) {
					if (args.length == 3) {
						multicastListen(args[1], args[2]);
					} else {
						System.out.println("Usage: -listen {Multicast IP} {Multicast Port}");
						System.out.println("  ex) java ssc.main.SscTools -listen 234.0.0.1 9090");
					}
				} else if (option.equalsIgnoreCase("multicast")) {
					if (args.length < 3) {
						System.out.println("Usage: -multicast {Multicast IP} {Multicast Port} [Try Count]");
						System.out.println("  ex) java ssc.main.SscTools -multicast 234.0.0.1 9090 10");
					} else {
						if (args.length == 4) {
							multicastJoinTest(args[1], args[2], args[3]);
						} else {
							// Any count other than four arguments, such as five or more, falls
							// through to a single try.
							multicastJoinTest(args[1], args[2], "1");
						}
					}
				} else if (option.equals("print")) {
					if (args.length == 3) {
						// Sent without the prefix or a number, so a listener prints it but does
						// not run the sequence check on it.
						multicastSend(args[1], args[2], "RN-PRINT");
					} else {
						System.out.println("Usage: -print {Multicast IP} {Multicast Port}");
						System.out.println("  ex) java ssc.main.SscTools -print 234.134.134.134 9090");
					}
				} else if (option.equals("noprint")) {
					if (args.length == 3) {
						multicastSend(args[1], args[2], "RN-NOPRINT");
					} else {
						System.out.println("Usage: -noprint {Multicast IP} {Multicast Port}");
						System.out.println("  ex) java ssc.main.SscTools -noprint 234.134.134.134 9090");
					}
				} else if (option.equals("url")) {
					if (args.length == 2) {
		                URL url = null;
		                try {
		                    url = new URL(args[1]);
		                    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
		                    // Reading the response code makes the connection send the request; the
		                    // code itself is discarded.
		                    uc.getResponseCode();
		                } catch(MalformedURLException e) {
		                    e.printStackTrace();
		                } catch(IOException e) {
		                    e.printStackTrace();
		                } catch(Exception e) {
		                    e.printStackTrace();
		                }
					} else {
						System.out.println("Usage: -url {Target URL}");
						System.out.println("  ex) java ssc.main.SscTools -url http://localhost:8080/SscServlet?cmd=changeLogLevel&value=INFO");
					}
				} else if (option.equals("urltest")) {
					if (args.length == 2) {
		                URL url = null;
		                // Stays -1 when the URL is malformed or the request fails, so a printed -1
		                // means no response was obtained.
		                int rtnCode = -1;
		                try {
		                    url = new URL(args[1]);
		                    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
		                    rtnCode = uc.getResponseCode();
		                } catch(MalformedURLException e) {
		                    e.printStackTrace();
		                } catch(IOException e) {
		                    e.printStackTrace();
		                } catch(Exception e) {
		                    e.printStackTrace();
		                }
		                System.out.println("Requested URL : " + args[1]);
		                System.out.println("  Return Code : " + rtnCode);
					} else {
						System.out.println("Usage: -urltest {Target URL}");
						System.out.println("  ex) java ssc.main.SscTools -urltest http://localhost:8080/SscServlet?cmd=changeLogLevel&value=INFO");
					}
				} else if (option.equals("resource")) {
		        	if (args.length == 2) {
		        		System.out.println("Search for " + args[1]);
		        		
		        		// An instance is needed because searchResource looks up resources through
		        		// getClass().
		        		String result = new SscTools().searchResource(args[1]);

		        		if (result == null) {
		        			result = "Not found!!";
		        		}
		        		
		        		System.out.println("  ==> " + result);
		        	}
		        	
				} else { // manual
					System.out.println("Usage: -[option] {arguments}");
				}
			} else {
				System.out.println("Usage: -[option] {arguments}");
				System.out.println("Using [ -version | -send | -listen | -multicast | -print | -noprint | -url | -urltest ]");
			}
		} else {
			System.out.println("SscTools :: Not match argument!!");
			System.out.println("Using [ -version | -send | -listen | -multicast | -print | -noprint | -url | -urltest ]");
		}
	}
	
	/**
	 * 지정된 리소스의 정규화된 물리적 경로정보
	 * @param name	SscTools.class.getResource(name) + extension (.class, .jar, .ini, .xml)
	 * @return	Linux, Windows ..., system specific (정규화된 물리적 경로정보)
	 */
	public String searchResource(String name) {
		// Stays null when the name is null, nothing matches or an exception is caught, and main
		// prints "Not found!!" for null.
		String result = null;

		try {
			String pkgdelimiter = "/";
			String classExt = ".class";
			int idx = 0;
			URL resourceUrl = null;

			if (name != null) {
				// 패키지 구분자를 바꾸고...
				if(name.indexOf('.') != -1) name = name.replace(".", pkgdelimiter);

				// 자원을 검색하기 위해서는 패키지경로 부터를 지정해야 한다.
				if(!name.startsWith(pkgdelimiter)) name = pkgdelimiter + name;

				// Each pass tries the current name and, unless it already ends in .class, the name
				// plus .class, then turns its last '/' back into '.'. A hit is turned into a path
				// on the pass after it, a fourth one for a hit on the third. For example,
				// "conf.app.xml" becomes "/conf/app/xml", which fails, and then "/conf/app.xml" is tried.
				for (int i = 0; i < 3 || (i == 3 && resourceUrl != null); i++) {				
					if (resourceUrl == null) {
						// The leading '/' makes this lookup absolute from the classpath root
						// rather than relative to this class's package.
						resourceUrl = getClass().getResource(name);

						// Taken before the name is rewritten below, so it points at the '/' that
						// this pass turns back into '.'.
						idx = name.lastIndexOf(pkgdelimiter);

						if (resourceUrl == null) {
							// For "ssc.main.SscTools", the name "/ssc/main/SscTools" fails on the
							// first pass, this try finds "/ssc/main/SscTools.class", and the
							// second pass turns that URL into a path.
							if (!name.endsWith(classExt)) resourceUrl = getClass().getResource(name + classExt);

							// restore the last delimiter to '.' (e.g. a file extension) and retry
							if (idx > 0) name = name.substring(0, idx).concat(".").concat(name.substring(idx + 1));
						}
					} else {
						// The URL path is returned without decoding; for a class inside a jar it
						// reads like "file:/lib/a.jar!/ssc/main/SscTools.class", which the next
						// step cuts to "file:/lib/a.jar".
						result = resourceUrl.getPath();

						// strip the entry part of a jar path
						if(result != null && result.indexOf("!/") != -1) result = result.substring(0, result.lastIndexOf("!/"));

						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Datagrams are sent from a fresh unbound socket each time and read back on the socket bound
	 * to the group port, so every round depends on the host delivering its own multicast traffic
	 * to itself; receive has no timeout and blocks until a datagram arrives.
	 */
	public static void multicastJoinTest(String ip, String port, String tryCnt) {
		try {
			int iPort = Integer.parseInt(port);
			int iTryCnt = Integer.parseInt(tryCnt);
			String sendMsg = "";
			String recvMsg = "";
			byte[] buf = null;
			
			InetAddress rAddr = InetAddress.getByName(ip);
			MulticastSocket rms = new MulticastSocket(iPort);
			
			rms.joinGroup(rAddr);
			System.out.println("Joined group OK!!! - " + ip + ":" + port);
			System.out.println("================================================");
			
			InetAddress sAddr = null;
			MulticastSocket sms = null;
			DatagramPacket dp = null;
			DatagramPacket recv = null;
			// Above 100 tries, all messages are sent first and then received and matched by
			// position against arrMsg; otherwise each message is sent and received in the same
			// round.
			if (iTryCnt > 100) {
				String[] arrMsg = new String[iTryCnt];
				// Send msg.
				for (int i=1;i<=iTryCnt;i++) {
					sAddr = InetAddress.getByName(ip);
					sms = new MulticastSocket();
					sendMsg = "Hello SSC! " + System.currentTimeMillis();
					arrMsg[i-1] = sendMsg;
					// The character count equals the byte count here because the message holds
					// only ASCII text and digits.
					dp = new DatagramPacket(sendMsg.getBytes(), sendMsg.length(), sAddr, iPort);
					sms.send(dp);
					sms.close();
					System.out.println("Sent message [" + i + "] : " + sendMsg);
				}
				// Recv msg.
				for (int i=1;i<=iTryCnt;i++) {
					// A message is "Hello SSC! " (11 bytes) plus a millisecond timestamp,
					// currently 13 digits, so 24 bytes fit; a longer datagram would be cut to 100
					// bytes and fail the comparison.
					buf = new byte[100];
					recv = new DatagramPacket(buf, buf.length);
					
					rms.receive(recv);
					// getLength gives the size of the datagram just received, not the buffer size,
					// so stale bytes are not included.
					recvMsg = new String(recv.getData(), 0, recv.getLength());
					System.out.println("Received message [" + i + "]  : " + recvMsg);
					if (!arrMsg[i-1].equals(recvMsg)) {
						System.out.println("Message compare Failure!!");
					}
				}
			} else {
				for (int i=1;i<=iTryCnt;i++) {
					sAddr = InetAddress.getByName(ip);
					sms = new MulticastSocket();
					sendMsg = "Hello SSC! " + System.currentTimeMillis();
					dp = new DatagramPacket(sendMsg.getBytes(), sendMsg.length(), sAddr, iPort);
					sms.send(dp);
					sms.close();
					System.out.println("Sent message [" + i + "] : " + sendMsg);
					
					buf = new byte[100];
					recv = new DatagramPacket(buf, buf.length);
					
					rms.receive(recv);
					recvMsg = new String(recv.getData(), 0, recv.getLength());
					System.out.println("Received message : " + recvMsg);
					System.out.println("Compare message  : " + (sendMsg.equals(recvMsg) ? "OK" : "Failure"));
				}			
			}
			
			rms.leaveGroup(rAddr);
			System.out.println("================================================");
			System.out.println("Leave group OK!!!");
			if (sms != null) sms.close();
			rms.close();
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	
	/**
	 * Multicast Join and Listen!!!
	 * @param ip Multicast IP
	 * @param port Multicast Port
	 */
	public static void multicastListen(String ip, String port) {
		DatagramPacket dp = null;
		MulticastSocket ms = null;
		InetAddress iAddr = null;
		String rcvMsg = null;
		// Datagrams longer than 128 bytes are truncated, which can cut off the "__n" suffix and
		// make the number parse fail.
		byte[] buffer = new byte[128];
		int num = 0;
		
		try {
			iAddr = InetAddress.getByName(ip);
			ms = new MulticastSocket(Integer.parseInt(port));
			// This asks the operating system for a 64 KiB receive buffer; the size actually
			// granted is printed below.
			ms.setReceiveBufferSize(65536);
			ms.joinGroup(iAddr);
			System.out.println("getLocalPort:" + ms.getLocalPort());
			System.out.println("getPort:" + ms.getPort());
			System.out.println("getReceiveBufferSize:" + ms.getReceiveBufferSize());
			System.out.println("getSendBufferSize:" + ms.getSendBufferSize());
			System.out.println("getSoTimeout:" + ms.getSoTimeout());
			System.out.println("getTimeToLive:" + ms.getTimeToLive());
			System.out.println("getTrafficClass:" + ms.getTrafficClass());
			System.out.println("getBroadcast:" + ms.getBroadcast());
			System.out.println("getInetAddress:" + ms.getInetAddress());
			System.out.println("getInterface:" + ms.getInterface());
			System.out.println("getLocalAddress:" + ms.getLocalAddress());
			System.out.println("getLocalSocketAddress:" + ms.getLocalSocketAddress());
			System.out.println("getLoopbackMode:" + ms.getLoopbackMode());
			System.out.println("getNetworkInterface:" + ms.getNetworkInterface());
			System.out.println("getRemoteSocketAddress:" + ms.getRemoteSocketAddress());
			System.out.println("getReuseAddress:" + ms.getReuseAddress());
			dp = new DatagramPacket(buffer, buffer.length);

			// Runs until an exact "RN-STOP" arrives; an exception from a single datagram, such as
			// a suffix that is not a number, is printed and the loop keeps reading.
			while(true) {
				try {
					ms.receive(dp);
					rcvMsg = new String(dp.getData(), 0, dp.getLength());
					long currSecs = System.currentTimeMillis();
					System.out.println("[" + currSecs + "] " + rcvMsg);
					
					// Message: msgPrefix + "=" + message + "__" + num
					// ==> SSC-MC-TEST=mymessage__1
					if (rcvMsg.startsWith(msgPrefix) && rcvMsg.contains("__")) {
						// For "SSC-MC-TEST=mymessage__7" the text after the last "__" is "7", so i
						// is 7.
						int i = Integer.parseInt(rcvMsg.substring(rcvMsg.lastIndexOf("__")+2));
						// num is 0 until the first numbered message, so that one is never
						// reported; after 5, receiving 8 prints "Missing message before 8", and a
						// sender restarting at 1 is reported the same way.
						if (num > 0 && i != num+1) System.out.println("[" + currSecs + "] Missing message before " + i);
						num = i;
					}
					
					if(rcvMsg.equals("RN-STOP")) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached only after "RN-STOP"; the finally block then closes the socket.
			ms.leaveGroup(iAddr);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ms != null) {
				ms.close();
			}
		}
	}
	
	/**
	 * Sends one numbered datagram per second in an endless loop and so never returns normally; the
	 * number starts at 1.
	 */
	public static void multicastSend(String ip, String port, String message, String ttl) {
		DatagramPacket dp = null;
		MulticastSocket ms = null;
		InetAddress iAddr = null;
		String msg = msgPrefix + "=" + message + "__";
		// Parsed outside the try, so a non-numeric port throws NumberFormatException straight out
		// to main.
		int mcastPort = Integer.parseInt(port);
		byte[] bMsg = null;
		String val = null;
		int i = 1;
		
		try {
			iAddr = InetAddress.getByName(ip);
			ms = new MulticastSocket();
			// The TTL bounds how many router hops the datagrams may cross.
			ms.setTimeToLive(Integer.parseInt(ttl));
			System.out.println("getLocalPort:" + ms.getLocalPort());
			System.out.println("getPort:" + ms.getPort());
			System.out.println("getReceiveBufferSize:" + ms.getReceiveBufferSize());
			System.out.println("getSendBufferSize:" + ms.getSendBufferSize());
			System.out.println("getSoTimeout:" + ms.getSoTimeout());
			System.out.println("getTimeToLive:" + ms.getTimeToLive());
			System.out.println("getTrafficClass:" + ms.getTrafficClass());
			System.out.println("getBroadcast:" + ms.getBroadcast());
			System.out.println("getInetAddress:" + ms.getInetAddress());
			System.out.println("getInterface:" + ms.getInterface());
			System.out.println("getLocalAddress:" + ms.getLocalAddress());
			System.out.println("getLocalSocketAddress:" + ms.getLocalSocketAddress());
			System.out.println("getLoopbackMode:" + ms.getLoopbackMode());
			System.out.println("getNetworkInterface:" + ms.getNetworkInterface());
			System.out.println("getRemoteSocketAddress:" + ms.getRemoteSocketAddress());
			System.out.println("getReuseAddress:" + ms.getReuseAddress());
			
			while(true) {
				try {
					// The post-increment gives "SSC-MC-TEST=mymessage__1" first; if a later step
					// in a round fails, that number is already used, so the listener reports it as
					// missing.
					val = msg + (i++);
					bMsg = val.getBytes();
					dp = new DatagramPacket(bMsg, bMsg.length, iAddr, mcastPort);
					ms.send(dp);
					System.out.println("SEND MSG: " + val);
					Thread.sleep(1000);
				} catch (Exception e) {
					// Errors in one round are printed and the loop goes on to the next number.
					System.out.println("SessionTime Sync Error : " + e.toString());
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			ms.close();
		}
	}
	
	/**
	 * Sends one datagram carrying msg unchanged, with no prefix or number, at the socket's default
	 * TTL.
	 */
	public static void multicastSend(String ip, String port, String msg) {
		DatagramPacket dp = null;
		MulticastSocket ms = null;
		InetAddress iAddr = null;
		// Encoded with the platform default charset before the socket is opened.
		byte[] bMsg = msg.getBytes();
		
		try {
			ms = new MulticastSocket();
			iAddr = InetAddress.getByName(ip);
			dp = new DatagramPacket(bMsg, bMsg.length, iAddr, Integer.parseInt(port));
			ms.send(dp);
			ms.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			ms.close();
		} catch (IOException e) {
			e.printStackTrace();
			ms.close();
		} catch (Exception e) {
			e.printStackTrace();
			ms.close();
		}
	}
}
