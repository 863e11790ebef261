/*
 * Runs as a background thread that takes queued session keys from SessionAccessInfo and sends each
 * one as a UDP multicast datagram "ST-<instanceId>=<key>" to the configured group address and
 * port. The loop runs while SessionConfig.contextOn is true and sleeps ten seconds whenever the
 * queue is empty. The constructor reads the configuration once.
 */
package ssc.engine.session.timer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.status.SessionAccessInfo;

public class SessionTimeSync extends Thread {

    private String instanceId;
    private String multicastIp;
    private int multicastPort;

    private static final Logger logger = LogManager.getLogger(SessionTimeSync.class);

    public SessionTimeSync() {
        this.instanceId = SessionConfig.getInstanceId();
        this.multicastIp = SessionConfig.getMulticastIP();
        this.multicastPort = SessionConfig.getMulticastPort();
        logger.info("SessionTimeSync Started...");
    }
    public void run() {
        MulticastSocket udpServer = null;
        // Tags each message with this instance's id, so instance "a1" and key "k9" give
        // "ST-a1=k9".
        String prefix = "ST-"+instanceId+"=";
        try {
            InetAddress group = InetAddress.getByName(multicastIp);
            udpServer = new MulticastSocket();

            
            // contextOn is checked only between iterations, so stopping can lag by up to one
            // ten-second sleep.
            while (SessionConfig.contextOn) {

                try {
                    if(SessionAccessInfo.isEmpty()) {
                        // 10*1000l is ten seconds in milliseconds.
                        sleep(10*1000l);
                        continue;
                    }
                    String key = SessionAccessInfo.poll();
                    String message = prefix+key;
                    // getBytes encodes with the platform default charset.
                    byte[] bytes = message.getBytes();
                    DatagramPacket dp = new DatagramPacket(bytes, bytes.length, group, multicastPort);
                    udpServer.send(dp);
                } catch (InterruptedException iex){
                    logger.error("SessionTime Send Error : "+iex.toString());
                } catch (IOException e) {
                    logger.error("SessionTime Sync Error : " + e.toString());
                }
            }
            udpServer.close();
            logger.info("SessionTimeSync Stopped......");
        } catch (UnknownHostException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            udpServer.close();
        }
    }


}
