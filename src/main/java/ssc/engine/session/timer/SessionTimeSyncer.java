/*
 * A thread that drains the shared queue of accessed session IDs, multicasting each as "ST-", this
 * instance ID, "=" and the session ID, so the instance backing this one up can refresh that
 * session's time. When the queue is empty it sleeps ten seconds before checking again. Otherwise
 * it sends back to back with no pause. The loop runs until contextOn is cleared, and a failure
 * within one iteration is logged without stopping the thread.
 */
package ssc.engine.session.timer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.status.SessionAccessInfo;

public class SessionTimeSyncer extends Thread {
	private String instanceId;
	private String mcastIP;
	private int mcastPort;	
	private static final Logger LOG = Logger.getLogger(SessionTimeSyncer.class.getName());
	
	public SessionTimeSyncer() {
		instanceId = SessionConfig.getInstanceId();
		mcastIP = SessionConfig.getMulticastIP();
		mcastPort = SessionConfig.getMulticastPort();
		LOG.info("SessionTimeSyncer Started...");
	}

	public void run() {
		DatagramPacket dp = null;
		MulticastSocket ms = null;
		InetAddress iAddr = null;
		String header = "ST-"+instanceId+"=";
		String sid = null;
		byte[] msg = null;

		try {
			iAddr = InetAddress.getByName(mcastIP);
			ms = new MulticastSocket();

			while(SessionConfig.contextOn) {
				try {
					if(SessionAccessInfo.isEmpty()) {
						sleep(10000L);
					} else {
						// Polling removes the ID, so each queued access is sent once. The header
						// format must match the prefix that receivers build from their configured
						// recovery instance.
						sid = SessionAccessInfo.poll();
						msg = (header+sid).getBytes();

						dp = new DatagramPacket(msg, msg.length, 
								iAddr, mcastPort);
						ms.send(dp);
		}
				} catch(InterruptedException e) {
					LOG.severe("SessionTime Oper Error : "+e.toString());
				} catch(IOException e) {
					LOG.severe("SessionTime Send Error : "+e.toString());
				} catch(Exception e) {
					LOG.severe("SessionTime Sync Error : "+e.toString());
	}
			}
			ms.close();
			LOG.info("SessionTimeSyncer Stopped......");
		} catch (UnknownHostException e) {
			LOG.severe("Time Sync Error: "+e.getMessage());
		} catch (IOException e) {
			LOG.severe("Time Sync Error: "+e.getMessage());
		} catch (Exception e) {
			LOG.severe("Time Sync Error: "+e.getMessage());
			ms.close();
		}
	}
}
