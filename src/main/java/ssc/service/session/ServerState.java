/*
 * Command-line tool for checking multicast and HTTP reachability between cluster nodes. main picks
 * an action from the first argument and hands the remaining arguments, still as strings, to one of
 * the instance methods, which parse them. multicastJoinTest sends and receives on the same group
 * to check loopback. The four-argument multicastSend keeps sending numbered messages.
 * multicastListen prints what arrives until it receives the text RN-STOP. The three-argument
 * multicastSend sends a single control datagram. Each action opens and closes its own sockets, and
 * the methods share no state.
 */
package ssc.service.session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.UnknownHostException;

public class ServerState {


	/**
	 * Only -version and -multicast are compared ignoring case. The other options must match
	 * exactly, so "-SEND" runs nothing. A first argument that matches no option prints nothing at
	 * all; the usage text is shown only when no arguments are given.
	 */
	public static void main(String[] args) {
		if(args.length>0)
		{
			ServerState server = new ServerState();
			
			//java ssc.service.session.ServerState -version
			if(args[0].equalsIgnoreCase("-version"))
			{		
				System.out.println("AimToG ClusterPlus 2.2");
			}
			//java ssc.service.session.ServerState -multicast 234.0.0.1 9090
			else if(args[0].equalsIgnoreCase("-multicast"))
			{
				if(args.length<3)
				{
					System.out.println("Usage: -multicast {Multicast IP} {Multicast Port} [Try Count]");
					System.out.println("  ex) java ssc.service.session.ServerState -multicast 234.0.0.1 9090 10");
				}
				else
				{
					if(args.length==4)
						server.multicastJoinTest(args[1], args[2], args[3]);
					else
						server.multicastJoinTest(args[1], args[2], "1");
				}
			}
			//java ssc.service.session.ServerState -send {Multicast IP} {Multicast Port} {Multicast Message} [ttl]
			else if(args[0].equals("-send"))
			{
				// A fifth argument becomes the multicast TTL, and the default is "1". This call
				// never returns, because multicastSend loops forever.
				if(args.length==5)
					server.multicastSend(args[1], args[2], args[3], args[4]);
				else if(args.length==4)
					server.multicastSend(args[1], args[2], args[3], "1");
				else 
				{
					System.out.println("Usage: -send {Multicast IP} {Multicast Port} {Multicast Message} [ttl]");
					System.out.println("  ex) java ssc.service.session.ServerState -send 234.0.0.1 9090 message");
				}
			}
			//java ssc.service.session.ServerState -listen {Multicast IP} {Multicast Port}
			else if(args[0].equals("-listen"))
			{
				if(args.length==3)
					server.multicastListen(args[1], args[2]);
				else 
				{
					System.out.println("Usage: -listen {Multicast IP} {Multicast Port}");
					System.out.println("  ex) java ssc.service.session.ServerState -listen 234.0.0.1 9090");
				}				
			}
			//java ssc.service.session.ServerState -print {Multicast IP} {Multicast Port}
			else if(args[0].equals("-print"))
			{
				// Sends one datagram whose payload is exactly RN-PRINT. -noprint below does the
				// same with RN-NOPRINT.
				if(args.length==3)
					server.multicastSend(args[1], args[2], "RN-PRINT");
				else 
				{
					System.out.println("Usage: -print {Multicast IP} {Multicast Port}");
					System.out.println("  ex) java ssc.service.session.ServerState -print 234.134.134.134 9090");
				}				
			}
			//java ssc.service.session.ServerState -noprint {Multicast IP} {Multicast Port}
			else if(args[0].equals("-noprint"))
			{
				if(args.length==3)
					server.multicastSend(args[1], args[2], "RN-NOPRINT");
				else 
				{
					System.out.println("Usage: -noprint {Multicast IP} {Multicast Port}");
					System.out.println("  ex) java ssc.service.session.ServerState -noprint 234.134.134.134 9090");
				}				
			}
			//java ssc.service.session.ServerState -url {Target URL}
			else if(args[0].equals("-url"))
			{
				if(args.length==2)
				{
					try {
						URL url = new URL(args[1]);
						HttpURLConnection uc = (HttpURLConnection)url.openConnection();
						// Asking for the response code makes the request actually go out. The body
						// is never read, so only the request's side effect on the target matters.
						uc.getResponseCode();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else 
				{
					System.out.println("Usage: -url {Target URL}");
					System.out.println("  ex) java ssc.service.session.ServerState -url http://localhost:8080/SscServlet?cmd=changeLogLevel&value=INFO");
				}				
			}
		}
		else
		{
			System.out.println("ServerState :: Not match argument!!");
			System.out.println("Using -version or -multicast option");
		}
	}
	
	/**
	 * Multicast group에 join하여 메시지 송수신을 확인한다.
	 * @param multiIp
	 * @param multiPort
	 * @param count
	 */
	public void multicastJoinTest(String multiIp, String multiPort, String count)
	{
		MulticastSocket socket = null;
		MulticastSocket msocket = null;
		InetAddress mcast_grp = null;
		String _message="";
		int port = 0;
		String[] msgs;

		
		try {
			port = Integer.parseInt(multiPort);
			int tryCnt = Integer.parseInt(count);
			mcast_grp = InetAddress.getByName(multiIp);
			// The receiving socket is bound to the group port before any message is sent, so it
			// can receive the looped-back copies of the test messages.
			socket = new MulticastSocket(port);

			socket.joinGroup(mcast_grp);
	
			System.out.println("Joined group OK!!! - " + multiIp + ":" + multiPort);
			System.out.println("================================================");
			// Above 100 tries, every message is sent first and the replies are read afterwards.
			// Each reply is compared with the sent message at the same position, so a reordered
			// arrival counts as a mismatch. For 100 tries or fewer, each send waits for its own
			// receive before the next send.
			if (tryCnt > 100) {
				msgs = new String[tryCnt];
				
				for (int i = 1; i<=tryCnt; i++) {
					mcast_grp = InetAddress.getByName(multiIp);
					// Each message goes out through a fresh unbound socket that is closed right
					// after sending. The receiving socket therefore only sees the datagram through
					// the group.
					msocket = new MulticastSocket();
					_message = "Hello SSC! " + System.currentTimeMillis();
					msgs[i-1] = _message;
					msocket.send(new DatagramPacket(_message.getBytes(), _message.length(), mcast_grp, port));
					msocket.close();
					System.out.println("Sent message [" + i + "] : " + _message);
				}
				
				for (int i = 1; i<=tryCnt; i++) {
					// The 100-byte buffer is enough here: "Hello SSC! " plus a millisecond
					// timestamp is about 24 bytes.
					byte buf[] = new byte[100];
		
					DatagramPacket pack = new DatagramPacket(buf, buf.length);
					// This receive has no timeout set. If a datagram is lost or not looped back,
					// the test blocks here.
					socket.receive(pack);
			
					String tmpMsg = new String(pack.getData(), 0, pack.getLength());
		
					System.out.println("Received message [" + i + "]  : " + tmpMsg);
					String sentMsg = msgs[i-1];
					if (!sentMsg.equals(tmpMsg))
						System.out.println("Message compare Failure!!");
				}
			} else {
				for (int i = 1; i<=tryCnt; i++) {
					mcast_grp = InetAddress.getByName(multiIp);
					msocket = new MulticastSocket();
					_message = "Hello SSC! " + System.currentTimeMillis();
					msocket.send(new DatagramPacket(_message.getBytes(), _message.length(), mcast_grp, port));
					msocket.close();
					System.out.println("Sent message [" + i + "] : " + _message);
		
					byte buf[] = new byte[100];
		
					DatagramPacket pack = new DatagramPacket(buf, buf.length);
					socket.receive(pack);
			
					String tmpMsg = new String(pack.getData(), 0, pack.getLength());
					
					System.out.println("Received message : " + tmpMsg);
					System.out.println("Compare message  : " + ((_message.equals(tmpMsg)) ? "OK" : "Failure"));
				}
			}
			// mcast_grp is resolved again from the same multiIp on every round, so it still names
			// the group that was joined.
			socket.leaveGroup(mcast_grp);
			System.out.println("================================================");
			System.out.println("Leave group OK!!!");
				
			if (msocket != null) msocket.close();
			socket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (msocket != null) msocket.close();
			if (socket != null) socket.close();
		}
	}
	
	public void multicastSend(String multiIp, String multiPort, String message, String timeToLive)
	{
		MulticastSocket msocket = null;
		byte buf[] = null;
		// Each payload is this prefix plus a running counter. For example, message "hi" produces
		// "MC-TEST=hi1", then "MC-TEST=hi2" two seconds later, and so on.
		String init = "MC-TEST=" + message;	
		// The port is parsed outside the try, so a non-numeric port throws out of the method
		// instead of being printed.
		int port = Integer.parseInt(multiPort);
		String addr = null;
		int count = 1;
		
		try {
			InetAddress mcast_grp = InetAddress.getByName(multiIp);
			msocket = new MulticastSocket();
			msocket.setTimeToLive(Integer.parseInt(timeToLive));
			// Nothing breaks this loop. The inner catch prints a failed send or an interrupted
			// sleep, and the loop then goes on with the next counter value.
			while ( true )
			{
				try
				{
					addr = init + (count++);

					buf = addr.getBytes();
					msocket.send(new DatagramPacket(buf, buf.length, mcast_grp, port));
					System.out.println("SEND MSG: " + addr);
					
					Thread.sleep(2000);
				}
				catch (Exception e)
				{
					System.out.println("SessionTime Sync Error : " + e.toString());
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			msocket.close();
		}	
	}
	
	public void multicastListen(String multiIp, String multiPort)
	{
		MulticastSocket msocket = null;
		byte buf[] = new byte[128];

		try {
			InetAddress mcast_grp = InetAddress.getByName(multiIp);
			msocket = new MulticastSocket(Integer.parseInt(multiPort));
			// Asks for a 64 KB receive buffer so that bursts of datagrams are less likely to be
			// dropped while each one is printed.
			msocket.setReceiveBufferSize(1024*64);

			msocket.joinGroup(mcast_grp);

			// One packet object is reused for every receive. Each message is read from it before
			// the next receive overwrites the buffer.
			DatagramPacket pack = new DatagramPacket(buf, buf.length);

			while(true)
			{
				
				try {
					msocket.receive(pack);
					String msg = new String(pack.getData(), 0, pack.getLength());
					long cur = System.currentTimeMillis();
					System.out.println("[" + cur + "] " + msg);
					
					// Only an exact RN-STOP ends the loop and lets the socket leave the group.
					// Errors inside the loop are printed and listening continues.
					if(msg.equals("RN-STOP"))
						break;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			msocket.leaveGroup(mcast_grp);
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(msocket!=null) msocket.close();
		}	
	}
	
	public void multicastSend(String multiIp, String multiPort, String message)
	{
		MulticastSocket msocket = null;
		// Bytes come from the platform default charset. The message is sent once, with the
		// socket's default TTL.
		byte buf[] = message.getBytes();

		try {
			msocket = new MulticastSocket();
			InetAddress mcast_grp = InetAddress.getByName(multiIp);
			msocket.send(new DatagramPacket(buf, buf.length, mcast_grp, Integer.parseInt(multiPort)));			
			msocket.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			msocket.close();
		} catch (IOException e) {
			e.printStackTrace();
			msocket.close();
		} catch (Exception e) {
			e.printStackTrace();
			msocket.close();
		}	
	}
}
