/*
 * Holds per-peer-server state in one lazily created shared instance that every static method
 * fetches first. It keeps an alive flag stored as the string "1" or "0", an IP address, a counter
 * of repeated checks, sessions set aside per server, and temporary sessions keyed by session ID.
 * Marking a server alive resets its check counter and drops its set-aside sessions. Storing
 * set-aside sessions marks the server not alive, and getExceptionalSession hands each stored
 * session out only once.
 */
package ssc.engine.session.config;

import java.util.Hashtable;
import java.util.logging.Logger;

import ssc.engine.session.SessionInfo;
import ssc.fundamental.property.PropertyHdr;

public class RemoteServerConfig {

	private static final Logger LOG = Logger.getLogger(RemoteServerConfig.class.getName());

	private static RemoteServerConfig m_instance = null;

	/**
	 * Maps server ID to "1" (alive) or "0" (not alive); remoteServerIsAlive parses these values as
	 * integers.
	 */
	private Hashtable<Object,Object> m_InstanceInfo = new Hashtable();
	private Hashtable<Object,Object> m_temporarySessionInfo;
	/**
	 * Maps server ID to a table of session ID to SessionInfo.
	 */
	private Hashtable<String,Object> m_exceptionalSessionInfo;
	private Hashtable<Object,Object> m_InstanceIpInfo = new Hashtable();	
	/**
	 * Maps server ID to an Integer count used by remoteServerCheck.
	 */
	private Hashtable<Object,Object> m_InstanceCheck = new Hashtable();

	public RemoteServerConfig(){
		m_exceptionalSessionInfo = new Hashtable();
		m_temporarySessionInfo = new Hashtable();
	}

	public static synchronized RemoteServerConfig getInstance(){
		synchronized (RemoteServerConfig.class) {
			if (m_instance == null) {
				m_instance = new RemoteServerConfig();
			}
		}
		return m_instance;
	}

	public static void setRemoteServerAliveInfo(Hashtable<Object,Object> remoteServerAliveInfo){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		// Replaces the whole table instead of merging into it; the values must be strings that
		// parse as integers for remoteServerIsAlive.
		ctl.m_InstanceInfo = remoteServerAliveInfo;
	}
	
	public static void setRemoteServerIp(Hashtable<Object,Object> remoteServerIpInfo){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		ctl.m_InstanceIpInfo = remoteServerIpInfo;
	}
	
	public static String remoteServerIp(String serverId){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		if(ctl.m_InstanceIpInfo.containsKey(serverId)) return (String)ctl.m_InstanceIpInfo.get(serverId);
		else return null;
	}	

	public static void remoteServerAlive(String serverId,String serverIp){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		LOG.info("WebSession.RemoteServerCtl=>RemoteServer id:"+serverId+" Alived ");
		ctl.m_InstanceInfo.put(serverId,"1");
		ctl.m_InstanceIpInfo.put(serverId,serverIp);
		// Clearing the counter makes the next remoteServerCheck for this server start again from
		// 0.
		if(ctl.m_InstanceCheck.containsKey(serverId)) ctl.m_InstanceCheck.remove(serverId);
		removeExceptionalSession(serverId);		
	}
	
	/**
	 * Returns 1 or 0 for a known server and -1 for an unknown one.
	 */
	public static int remoteServerIsAlive(String serverId){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		if(ctl.m_InstanceInfo.containsKey(serverId)){
			return Integer.parseInt((String)ctl.m_InstanceInfo.get(serverId));
		}else{
			return -1;
		}
	}

	/**
	 * The first call stores 0 and returns false, and each later call increments the count. With
	 * the default limit of 30, call 33 sees 31, which is over 30, and returns true. From then on
	 * it keeps returning true without incrementing.
	 */
	public static boolean remoteServerCheck(String serverId){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		if(ctl.m_InstanceCheck.containsKey(serverId)){
			int TempCheck = (Integer)ctl.m_InstanceCheck.get(serverId);
			int maxCheck = PropertyHdr.getInstance().getInt("ssc.session.remoteServerAliveSkipCount",30);
			if(TempCheck > maxCheck) return true;
			ctl.m_InstanceCheck.put(serverId,(TempCheck+1));
		}else{
			ctl.m_InstanceCheck.put(serverId,0);
		}
		return false;
	}

	public static void remoteServerNotAlive(String serverId){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		LOG.info("WebSession.RemoteServerCtl=>RemoteServer id:"+serverId+" Not Alived/Hang");
		ctl.m_InstanceInfo.put(serverId,"0");
	}
	
	public static void remoteServerNotAliveRep(String serverId){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		LOG.info("WebSession.RemoteServerCtl=>RemoteServer id:"+serverId+" Not Alived/Hang");
		ctl.m_InstanceInfo.put(serverId,"0");
	}	

	public static void storeTemporarySession(String sessionId, SessionInfo sessionInfo) {
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		// Hashtable throws NullPointerException for a null sessionId or sessionInfo.
		ctl.m_temporarySessionInfo.put(sessionId, sessionInfo);
	}	

	public static void removeTemporarySession(String sessionId) {
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		if(ctl.m_temporarySessionInfo.containsKey(sessionId)) ctl.m_temporarySessionInfo.remove(sessionId);
	}	

	public static void storeExceptionalSession(String serverId,Hashtable<String,Object> exceptionalSession){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		LOG.info("WebSession.RemoteServerCtl=>RemoteServer id:"+serverId+" exceptional Session "+exceptionalSession.size()+" count stored");
		ctl.m_exceptionalSessionInfo.put(serverId,exceptionalSession);
		// Storing set-aside sessions also flags the server as not alive.
		ctl.m_InstanceInfo.put(serverId,"0");
	}

	public static SessionInfo getExceptionalSession(String serverId, String sessionId){
		SessionInfo sessionInfo = null;
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		if(!ctl.m_exceptionalSessionInfo.containsKey(serverId)){
			LOG.info("WebSession:RemoteServerCtl.getExceptionalSession=>Exceptional Session Info not existed => "+serverId);
			return null;
		}
		// tempHash is the stored table itself, so the removal below also affects later callers,
		// and a second request for the same session ID returns null.
		Hashtable<String,Object> tempHash = (Hashtable)ctl.m_exceptionalSessionInfo.get(serverId);
		if(tempHash.containsKey(sessionId)){
			sessionInfo = (SessionInfo) tempHash.get(sessionId);
			tempHash.remove(sessionId);
			LOG.info("WebSession:RemoteServerCtl.getExceptionalSession=>SUCCESS =>SESSION_ID:"+sessionId );
		}else{
			LOG.info("WebSession:RemoteServerCtl.getExceptionalSession=>SessionInfo not existed =>SESSION_ID:"+sessionId );
		}
		return sessionInfo;
	}

	public static void removeExceptionalSession(String serverId){
		RemoteServerConfig ctl = RemoteServerConfig.getInstance();
		if(!ctl.m_exceptionalSessionInfo.containsKey(serverId)){
			LOG.info("WebSession:RemoteServerCtl.removeExceptionalSession=>Exceptional Session Info not existed => "+serverId);
			return;
		}
		ctl.m_exceptionalSessionInfo.remove(serverId);
	}
}
