package ssc.engine.session.status;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Session 접근 정보 관리 Class
 *
 *
 */
public class SessionAccessInfo2 {
	private static final Logger LOGGER = LogManager.getLogger(SessionAccessInfo2.class);

	private static SessionAccessInfo2 instance;
	
	private Queue<String> sessions = new LinkedList<String>();
	private SessionAccessInfo2(){}
	
	/**
	 * Lazily creates the single shared instance. It is synchronized so that concurrent first calls
	 * create only one; the methods on the queue hold the same class lock.
	 */
	private static synchronized SessionAccessInfo2 getInstance()
	{
		if(instance==null)
		{
			instance = new SessionAccessInfo2();
			LOGGER.info("SessionAccessInfo Initialized!!");
		}
		
		return instance;
	}
	
	/**
	 * Session key Queue가 Empty 인지 확인한다.
	 * @return true or false
	 */
	public static synchronized boolean isEmpty()
	{
		return getInstance().sessions.isEmpty();
	}
	
	/**
	 * Session key가 있는지 확인한다.
	 * @param sid : Session ID
	 * @return true or false
	 */
	public static synchronized boolean contains(String sid)
	{
		return getInstance().sessions.contains(sid);
	}
	
	/**
	 * Session Access 정보를 Queue로 Offer한다.
	 * @param sid : Session ID
	 */
	public static synchronized void offer(String sid)
	{

		SessionAccessInfo2 instance = getInstance();
		
		System.out.println("I N P U T 3 ---" + instance.sessions.size());
		
		// 1000건을 넘으면 Queue를 비운다.
		if (instance.sessions.size() > 1000) {
			// Past 1000 entries the whole queue is dropped rather than trimmed, so it never holds
			// more than 1001 IDs.
			instance.sessions.clear();
			System.out.println("I N P U T 4 ---" + instance.sessions.size());
		}
		
	
		// IDs already queued are skipped, so each ID appears at most once. The contains check
		// scans the whole list.
		if(!instance.sessions.contains(sid))
		{			
			instance.sessions.offer(sid);	
			
			System.out.println("I N P U T 5 ---" + instance.sessions.size());
		}

	}
	
	/**
	 * Session ID를 poll하여 제거한다.
	 * @return session ID
	 */
	public static synchronized String poll()
	{
		// Removes the oldest ID, or returns null when the queue is empty.
		return getInstance().sessions.poll();
	}
	
	/**
	 * Session ID Queue를 Array로 변환한다.
	 * @return Session ID Array
	 */
	public static synchronized String[] toArray() throws Exception
	{
		SessionAccessInfo2 instance = getInstance();
		System.out.println("before: " + instance.sessions.size());
		String[] retValue = instance.sessions.toArray(new String[instance.sessions.size()]);
		System.out.println("after: " + instance.sessions.size());
		return retValue;
	}
	
	/**
	 * 원하는 SID를 제거
	 * @param sids
	 * @throws Exception
	 */
	public static synchronized void removeAll(String[] sids) throws Exception
	{
		// Removes every queued occurrence of each given ID. IDs that are not queued are ignored.
		getInstance().sessions.removeAll(Arrays.asList(sids));
	}

}
