/*
 * Keeps a shared FIFO of session IDs that were accessed, each listed at most once, with every
 * guarded operation locking the queue itself. Producers add IDs with offer. Consumers either poll
 * them one at a time or take a snapshot with toArray and later removeAll that same snapshot, so
 * IDs added in between stay queued.
 */
package ssc.engine.session.status;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Logger;

public class SessionAccessInfo {
    private static final Logger LOG = Logger.getLogger(SessionAccessInfo.class.getName());
    private static Queue<String> m_accessedSID = new LinkedList<String>();

    public SessionAccessInfo() {
        LOG.info("SessionAccessInfo Initialized!!");
    }

    public static boolean isEmpty(){
    	synchronized (m_accessedSID) {
    		return m_accessedSID.isEmpty();
    	}
    }
    
    public static boolean contains(String sid){
    	synchronized (m_accessedSID) {
    		return m_accessedSID.contains(sid);
    	}
    }
    
	public static void offer(String sid) {
		synchronized (m_accessedSID) {
			// Duplicates are skipped, so a session accessed many times is queued once; contains
			// scans the whole list.
			if (!m_accessedSID.contains(sid)) {
				m_accessedSID.offer(sid);
				// Once the queue grows past 999 entries it is emptied completely, dropping all
				// pending IDs rather than only the oldest.
				if (m_accessedSID.size() > 999) {
					m_accessedSID.clear();
					LOG.info("SessionAccessInfo reached maximum count");
				}
			}
		}
	}

    public static String poll() {
    	synchronized (m_accessedSID) {
    		return m_accessedSID.poll();
    	}
    }
    
	public static int size(){
		return m_accessedSID.size();
    }
	
    public static Object[] toArray() throws Exception {
    	Object[] arrSid = null;
    	synchronized (m_accessedSID) {
    		arrSid = m_accessedSID.toArray();
    	}
    	return arrSid;
    }
	
    public static void removeAll(Object[] sids) throws Exception {
    	synchronized (m_accessedSID) {
    		m_accessedSID.removeAll(Arrays.asList(sids));
    	}
    }
}
