/*
 * A thread that announces this instance to the cluster by multicasting "HB-" plus its instance ID
 * once per interval until contextOn is cleared. Peers record these beats in ClusterStatus. When
 * this instance receives its own beat, MultiReceiver runs the stale-peer sweep.
 */
package ssc.engine.session.timer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;

public class HeartBeatSender extends Thread {
	private String instanceId;
	private String mcastIP;
	private int mcastPort;	
	private int mcastInterval;
	private static final Logger LOG = Logger.getLogger(HeartBeatSender.class.getName());
	
	public HeartBeatSender() {
		instanceId = SessionConfig.getInstanceId();
		mcastIP = SessionConfig.getMulticastIP();
		mcastPort = SessionConfig.getMulticastPort();	
		mcastInterval = SessionConfig.getMulticastInterval();
		LOG.info("HeartBeatSender Started...");
	}

	public void run() {
		DatagramPacket dp = null;
		MulticastSocket ms = null;
		InetAddress iAddr = null;
		
		// The message is built once, using the platform default charset, and the same bytes are
		// resent on every beat.
		byte[] msg = ("HB-"+instanceId).getBytes();
		try {
			ms = new MulticastSocket();
			iAddr = InetAddress.getByName(mcastIP);
			
			while(SessionConfig.contextOn) {
				try {
					dp = new DatagramPacket(msg, msg.length, 
							iAddr, mcastPort);
					ms.send(dp);
					// The sleep is in milliseconds, and the same interval sets the ClusterStatus
					// timeout of three intervals plus one second.
					sleep(mcastInterval);
				} catch(Exception e) {
					LOG.severe("HeartBeat Send Error : "+e.getMessage());
					// Sleeping after a failed send keeps a persistent error from spinning the
					// loop. An interruption during this sleep escapes to the outer handlers and
					// ends the thread.
					sleep(mcastInterval);
				}
			}

			ms.close();
			LOG.info("HeartBeatSender Stopped......");
		} catch (UnknownHostException e) {
			LOG.severe("HBS : "+e.getMessage());
			ms.close();
		} catch (IOException e) {
			LOG.severe("HBS : "+e.getMessage());
			ms.close();
		} catch (Exception e) {
			LOG.severe("HBS : "+e.getMessage());
			ms.close();
		}
	}
}
