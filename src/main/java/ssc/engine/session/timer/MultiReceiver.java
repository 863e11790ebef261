/*
 * A thread that joins the configured multicast group and dispatches each received datagram by its
 * prefix until contextOn is cleared or RN-STOP arrives. "ST-" messages from the instance this one
 * backs up refresh that backup session's time. "HB-" messages from other instances refresh their
 * last receive time in ClusterStatus, while this instance's own heartbeat drives the sweep that
 * drops stale peers. RN-PRINT and RN-NOPRINT turn console echoing of every message on and off.
 */
package ssc.engine.session.timer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHashStorage;
import ssc.engine.session.status.ClusterStatus;

public class MultiReceiver extends Thread {
	private String instanceId;
	private String recoveryInstanceId;
	private String mcastIP;
	private int mcastPort;
	/**
	 * A datagram longer than 128 bytes is cut to fit this buffer, so every message must stay
	 * within that size.
	 */
	private int bufferSize = 128;
	private boolean printLog = false;
	private static final Logger LOG = Logger.getLogger(MultiReceiver.class.getName());

	public MultiReceiver() {
		instanceId = SessionConfig.getInstanceId();
		recoveryInstanceId = SessionConfig.getRecoveryInstanceId();		
		mcastIP = SessionConfig.getMulticastIP();
		mcastPort = SessionConfig.getMulticastPort();
	}

	public void run() {
		LOG.info("MultiReceiver Started... ("+mcastIP+":"+mcastPort+")");
		DatagramPacket dp = null;
		MulticastSocket ms = null;
		InetAddress iAddr = null;
		String ownMsg = "HB-"+instanceId;
		// Only sync messages from the configured recovery instance are applied, and the session ID
		// is whatever follows this prefix. Example: with recovery instance A, "ST-A=xyz" stores
		// the time for xyz, while "ST-B=xyz" is ignored.
		String stMsg = "ST-"+recoveryInstanceId+"=";
		String rcvMsg = null;
		int stMsgLength = stMsg.length();

		byte[] buffer = new byte[bufferSize];
		try {
			iAddr = InetAddress.getByName(mcastIP);
			ms = new MulticastSocket(mcastPort);
			ms.setReceiveBufferSize(65536);
			ms.joinGroup(iAddr);
			// One packet object is reused for every receive, and the text is built from only
			// getLength bytes, so leftover bytes from a longer earlier message are ignored.
			dp = new DatagramPacket(buffer, buffer.length);

			while(SessionConfig.contextOn) {
				try {
					ms.receive(dp);
					rcvMsg = new String(dp.getData(), 0, dp.getLength());
					long currSecs = System.currentTimeMillis();

					if(printLog) System.out.println("SSC_RCV: ["+rcvMsg+"]");

					if(rcvMsg.startsWith("ST-")) {
						if(rcvMsg.startsWith(stMsg))
							SessionHashStorage.storeBackupSessionTime(rcvMsg.substring(stMsgLength));

					} else if(rcvMsg.startsWith("HB-")) {
						if(rcvMsg.equals(ownMsg)) {
							// The own beat arrives once per sender interval, so the stale-peer
							// sweep runs at that rate without a separate timer.
							ClusterStatus.aliveCheck(currSecs);
						} else {
							// substring(3) strips "HB-", leaving the sender's instance ID as the
							// table key.
							ClusterStatus.setLastReceiveTime(rcvMsg.substring(3), currSecs);
						}
					} else if(rcvMsg.equals("RN-PRINT")) {
						printLog = true;
					} else if(rcvMsg.equals("RN-NOPRINT")) {
						printLog = false;
					} else if(rcvMsg.equals("RN-STOP")) {
						// Breaking out of the loop means the group is left and the socket closed
						// just as in a normal stop.
						break;
					}
				} catch(Exception e) {
					LOG.warning("Multicast Receive Error : "+e.getMessage());
				}
			}
			ms.leaveGroup(iAddr);
			ms.close();
			LOG.info("MultiReceiver Stopped......");
		} catch (UnknownHostException e) {
			LOG.severe("MR : "+e.getMessage());
		} catch (IOException e) {
			LOG.severe("MR : "+e.getMessage());
			if (ms != null) ms.close();
		} catch (Exception e) {
			LOG.severe("MR : "+e.getMessage());
			if (ms != null) ms.close();
		}
	}
}
