/*
 * A lazily created singleton that holds XML-RPC clients by server ID, plus a simple health state
 * and try counter per server. checkURLCondition decides whether a call to a server should be
 * attempted. An unknown server is registered as healthy, and a healthy one passes. A server marked
 * down by deleteConnectionConditionData is refused until enough checks have been made, after which
 * it is reset to healthy and tried again. setConnectionConditionData marks a server healthy
 * directly.
 */
package ssc.engine.session.status;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.client.XmlRpcClient;

import ssc.fundamental.property.PropertyHdr;

public class XmlRpcConnection {
	private static final Logger LOG = Logger.getLogger(XmlRpcConnection.class.getName());
	private static XmlRpcConnection m_instance = null;
	private Hashtable<String, XmlRpcClient> m_xmlrpcClient;
	private Hashtable<String, Boolean> m_ConnectConditionData;
	private Hashtable<String, Integer> m_ConnectTryoutData;
	private static int tryoutMaxCount;

	private XmlRpcConnection() {
		// This is the number of checks made against a down server before it is retried; it
		// defaults to 10 and is read once, when the singleton is built.
		tryoutMaxCount = PropertyHdr.getInstance().getInt("ssc.session.xmlrpc.tryoutMaxCount", 10);
		m_xmlrpcClient = new Hashtable<String, XmlRpcClient>(20);
		m_ConnectConditionData = new Hashtable<String, Boolean>();
		m_ConnectTryoutData = new Hashtable<String, Integer>();
	}

	private synchronized static XmlRpcConnection getInstance() {
	    synchronized (XmlRpcConnection.class) {
	        if (m_instance == null) {
	            m_instance = new XmlRpcConnection();
	            LOG.info("Initialize Connection List");
	        }
	    }
		return m_instance;
	}

	public static XmlRpcClient getXmlRpcClient(String serverId) {
		XmlRpcConnection hash = getInstance();
		return hash.m_xmlrpcClient.get(serverId);
	}

	public static void setXmlRpcClient(String serverId, XmlRpcClient xmlrpcClient) {
		XmlRpcConnection hash = getInstance();
		hash.m_xmlrpcClient.put(serverId, xmlrpcClient);
	}

	public static boolean getConnectionConditionData(String serverId) {
		XmlRpcConnection hash = getInstance();
		boolean result = false;
		try {
			// Unboxing a missing entry throws NullPointerException, which the catch turns into
			// false, so an unknown server reports as not connected.
			result = hash.m_ConnectConditionData.get(serverId);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static void setConnectionConditionData(String serverId) {
		XmlRpcConnection hash = getInstance();
		hash.m_ConnectConditionData.put(serverId, new Boolean(true));
	}

	public static void deleteConnectionConditionData(String serverId) {
		XmlRpcConnection hash = getInstance();
		// Marking a server down also resets its try counter, so the refusal window starts over.
		hash.m_ConnectConditionData.put(serverId, new Boolean(false));
		hash.m_ConnectTryoutData.put(serverId, new Integer(0));
	}

	public static boolean getURLCondition(String serverId){
		return true;
	}

	public static boolean checkURLCondition(String serverId) {
		XmlRpcConnection mgr = getInstance();

		if (!mgr.m_ConnectConditionData.containsKey(serverId)) {
			mgr.m_ConnectConditionData.put(serverId, new Boolean(true));
			mgr.m_ConnectTryoutData.put(serverId, new Integer(0));
			if(LOG.isLoggable(Level.FINE)) LOG.fine("New Connection Registered --> " + serverId);
			return true;
		} else {
			if (mgr.m_ConnectConditionData.get(serverId).booleanValue()) {
				if(LOG.isLoggable(Level.FINE)) LOG.fine("Remote XMLRPC Condition OK! --> " + serverId);
				return true;
			} else {
				// Example with tryoutMaxCount 10: after a server is marked down its counter is 0.
				// Checks 1 through 9 store the count and return false. The 10th check reaches 10,
				// resets the state to healthy with count 0, and returns true.
				int count = mgr.m_ConnectTryoutData.get(serverId).intValue() + 1;
				if(LOG.isLoggable(Level.FINE)) LOG.fine("Connect try count --> " + count);
				if (count >= tryoutMaxCount) {
					mgr.m_ConnectConditionData.put(serverId, new Boolean(true));
					mgr.m_ConnectTryoutData.put(serverId, new Integer(0));
					if(LOG.isLoggable(Level.FINE)) LOG.fine("Reset Connection Condition to OK! --> " + serverId);
					return true;
				}else{
					mgr.m_ConnectTryoutData.put(serverId, new Integer(count));
					if(LOG.isLoggable(Level.FINE)) LOG.fine("Try Count less then defined value --> " + serverId);
					return false;
				}
			}
		}
	}
}
