/*
 * Session bean that serves this server's property registry to remote callers, passing each call to
 * PropertyHdr by the registry key iKey. reloadByMemoryMap hands a map of changed properties to a
 * background thread. That thread reloads each entry fully or by rows under a class-wide lock and
 * collects a timestamped result row per step. It then reports the overall outcome to the sender by
 * calling updateStatus on the sender's bean, up to three times, and appends the rows to a daily
 * log file. updateStatus is the receiving end of that report and records it in W_ADMIN_MEMORY_LOG.
 */
package ssc.fundamental.propertysync;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import ssc.fundamental.db.DBHdr;
import ssc.fundamental.ejb.BaseSessionBean;
import ssc.fundamental.ejb.EjbProxyHdr;
import ssc.fundamental.property.IDBPropertyCommon;
import ssc.fundamental.property.IProperty;
import ssc.fundamental.property.IPropertyCommon;
import ssc.fundamental.property.PropertyHdr;
import ssc.fundamental.util.StringUtil;

/** <p><code>PropertySyncMgrEJB</code>.<br>
 * Management Server의 Property들을 관리한다.
 */
public class PropertySyncMgrEJB extends BaseSessionBean {

	private static final long serialVersionUID = -8729821416654253458L;
	private final static Logger LOG = Logger.getLogger(PropertySyncMgrEJB.class.getName());

	/**
	 * Both formats are used only inside writeLog, which is synchronized on the bean: the first for
	 * the daily file suffix and the second for each row's timestamp.
	 */
	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat m_timeFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");


	/** Management Server's Property를 설정함. */
	public void setProperties(final String iKey, final IPropertyCommon newProp) throws RemoteException{
		LOG.info("###[PropertySyncMgr][setProperties(final String iKey, final IPropertyCommon newProp)].[iKey ==>"+iKey+"]###");
		PropertyHdr.set(iKey, newProp);
	}

	/** Management Server's Property를 읽어옴. */
	public IPropertyCommon getProperties(final String iKey) throws RemoteException {
		LOG.info("###[PropertySyncMgr][getProperties(final String iKey)].[iKey ==>"+iKey+"]###");
		return PropertyHdr.get(iKey);
	}

	/** Management Server's Property를 읽어옴. */
	public Object getProperty(final String iKey, final String key) throws RemoteException {
		LOG.info("###[PropertySyncMgr][getProperty(final String iKey, final String key)].[ iKey ==>"+iKey+" ]###"+"[key ==>"+key+"]");
		return PropertyHdr.get(iKey).getProperty(key);
	}

	/**
	 * Management Server's Property를 재로딩하고 최신 Property를 얻음.
	 * */
	public IPropertyCommon reloadProperties(final String iKey) throws RemoteException, Exception {
		LOG.info("###[PropertySyncMgr][reloadProperties(final String iKey)].[ iKey ==> "+iKey+" ]###");
		// The reload changes the registered instance, which is then looked up again so the caller
		// gets whatever is registered under iKey after the reload.
		PropertyHdr.get(iKey).reload();
		return PropertyHdr.get(iKey);
	}

	/** Management Server's Property를 설정함. */
	public boolean setProperty(final String iKey, final String key, final String value) throws RemoteException {
		LOG.info("###[PropertySyncMgr][setProperty(final String iKey, final String key,"+
				"\tfinal Object value)].[ iKey ==> "+iKey+" ]###"+"[key ==>"+key+"]");

		final IPropertyCommon prop = PropertyHdr.get(iKey);
		boolean result = false;
		// False means only that no property is registered under iKey; once one exists the result
		// is true, whatever setProperty does with the value.
		if (prop != null) {
			prop.setProperty(key, value);
			result = true;
		}
		return result;
	}


	/** Management Server's Property를 설정함. */
	public boolean setProperty(final String iKey, final String key, final HashMap value) throws RemoteException {
		LOG.info("###[PropertySyncMgr][setProperty(final String iKey, final String key,"+
				"\tfinal Object value)].[ iKey ==> "+iKey+" ]###"+"[key ==>"+key+"]");

		final IPropertyCommon prop = PropertyHdr.get(iKey);
		boolean result = false;
		if (prop != null) {
			prop.setProperty(key, value);
			result = true;
		}
		return result;
	}

	/** Management Server's 특정 key의 Property를 삭제함. */
	public boolean removeProperty(final String iKey, final String key) throws RemoteException {
		LOG.info("###[PropertySyncMgr][removeProperty(final String iKey, final String key)].[ iKey ==> "+iKey+" ]###"+"[key ==>"+key+"]");

		// Found through getInstance rather than get, and reports false only when that returns
		// null.
		final IPropertyCommon prop = PropertyHdr.getInstance(iKey);
		boolean result = false;
		if (prop != null) {
			prop.remove(key);
			result = true;
		}
		return result;
	}

	/** Management Server's Property를 주어진 pk로 재로딩함. */
	public void reloadPropertyByRows(final String iKey, final Vector pks) throws RemoteException , Exception {
		LOG.info("###[reloadPropertyByRows(final String iKey, final Vector pks)].[ iKey ==> "+iKey+" ]###");

		// The given pks go in as the added list, with null as the deleted list.
		reloadPropertyByRows(iKey, pks,null);
	}

	/** Management Server's Property를 추가/삭제된 pk로 재로딩함. */
	public void reloadPropertyByRows(final String iKey, final Vector addedPks, final Vector deletedPks) throws RemoteException , Exception {
		LOG.info("###[reloadPropertyByRows(final String iKey, final Vector addedPks,final Vector deletedPks)].[ iKey ==> "+iKey+" ]###");

		// The cast throws ClassCastException if the property under iKey is not an
		// IDBPropertyCommon; a missing one is skipped silently.
		final IDBPropertyCommon prop = (IDBPropertyCommon)PropertyHdr.get(iKey);
		if (prop != null) {
			prop.reloadByRow(addedPks, deletedPks);
		}
	}

	/** Management Server's Property를 배포 행 기준으로 재로딩함. */
	public void reloadPropertyByDeployRow(final String iKey, final Vector addedPks, final Vector deletedPks) throws RemoteException, Exception {
		LOG.info("###[reloadPropertyByDeployRow(final String iKey, final Vector addedPks,final Vector deletedPks)].[ iKey ==> "+iKey+" ]###");

		final IDBPropertyCommon prop = (IDBPropertyCommon)PropertyHdr.get(iKey);
		if (prop != null) {
			prop.reloadByDeployRow(addedPks, deletedPks);
		}
	}

	/** 해당서버의 모든 Property 값을 리턴함. */
	public HashMap getAll() throws RemoteException {
		return PropertyHdr.getAll();
	}

	/** 전달받은 메모리 맵으로 별도 스레드에서 Property를 갱신한다. */
	public void reloadByMemoryMap(final String clientAddr, final String appCode, final HashMap memoryMap) throws RemoteException , Exception {
		// Returns as soon as the thread starts, so the caller learns nothing of the outcome; that
		// travels back through the acknowledgement and the log file.
		final PropertySyncThread thread = new PropertySyncThread(clientAddr, appCode, memoryMap);
		thread.start();
	}

	/**
	 * Inner rather than static, so run can call the enclosing bean's reload methods and writeLog.
	 */
	private class PropertySyncThread extends Thread {

		private String clientAddr;
		private String appCode;
		private HashMap memoryMap;
		private String xWafFlag;

		public PropertySyncThread(final String clientAddr, final String appCode, final HashMap memoryMap) {
			this.clientAddr = clientAddr;
			this.appCode    = appCode;
			this.memoryMap  = memoryMap;
			// The flag is read once here and only chooses the wording of the final result row.
			xWafFlag = PropertyHdr.getInstance().getString("common.x_flag");
		}


		public void run() {
			Exception exception = null;
			boolean bSuccess = true;

			LOG.info("###[PropertySyncMgr][reloadByMemoryMap]. 수신시작. appCode:"+appCode);
			LOG.info("###[MemoryMap] ==>"+memoryMap.size());

			final Iterator memoryIt = memoryMap.keySet().iterator();
			LOG.info("###[Iterator memoryIt ] ==>"+memoryIt.toString());

			final ArrayList<String>list = new ArrayList<String>();

			String temp;

			// W_PAGE_CONFIG, W_DOMAIN_SITE_MAP 키를 앞쪽에 둔다
			while(memoryIt.hasNext()){
				temp=(String)memoryIt.next();

				// Matching keys are inserted at index 0, so they are processed first, in reverse
				// of their iteration order. For example, iteration order B, W_PAGE_CONFIG=A, C,
				// W_DOMAIN_SITE_MAP=R gives W_DOMAIN_SITE_MAP=R, W_PAGE_CONFIG=A, B, C.
				if(temp.indexOf("W_PAGE_CONFIG")<0 && temp.indexOf("W_DOMAIN_SITE_MAP")<0){
					list.add(temp);
				}else{
					list.add(0,temp);
				}
			}
			String memoryKey = null;
			String [] keyArr = null;
			String key = null;
			String reloadType = null;

			final ArrayList<Object[]> results = new ArrayList<Object[]>();
			// Every result row is an Object[4] of time, label, text and an exception or null, the
			// layout writeLog prints.
			results.add(new Object[]{new Date(System.currentTimeMillis()),"PropertySyncThread","수신시작", null});

			LOG.info("메모리 배포 size ==> "+list.size());

			for (int i = 0; i < list.size(); i++) {
				try {
					memoryKey = list.get(i);
					// A map key reads name=type; e.g. W_PAGE_CONFIG=A yields key W_PAGE_CONFIG and
					// type A. Its value is a Vector array whose slots 0 and 1 hold the added and
					// deleted pks.
					keyArr = StringUtil.split(memoryKey, '=');
					key = keyArr[0];
					reloadType = keyArr[1];

					LOG.info("메모리 KEY ==> "+key);
					LOG.info("메모리 갱신 Type ==> "+reloadType);

					final Vector added = ((Vector[])memoryMap.get(memoryKey))[0];
					final Vector deleted = ((Vector[])memoryMap.get(memoryKey))[1];
					// Type A reloads the whole property and ignores both vectors. Any other type
					// reloads by deploy row only when at least one vector is non-null; with both
					// null nothing is reloaded, yet a SUCCESS row is still recorded.
					if(reloadType.equals("A")){
						// Locking on the class object serializes these reloads across all sync
						// threads and bean instances of this class within the same class loader.
						synchronized(PropertySyncMgrEJB.class) {
							reloadProperties(key);
						}
					}else if(added!=null||deleted!=null){
						synchronized(PropertySyncMgrEJB.class) {
							reloadPropertyByDeployRow(key, added, deleted);
						}
					}

					final StringBuilder values = new StringBuilder("");
					if(reloadType.equals("A")){
						values.append("[조건을 무시하고 Memory All Reload]");
					}else{
						if(added!=null){
							values.append("[added keys:");
							for (int j = 0; j < added.size(); j++) {
								values.append(added.get(j) + ",");
							}
							values.append("]");
						}
						if(deleted!=null){
							values.append("[deleted keys:");
							for (int j = 0; j < deleted.size(); j++) {
								values.append(deleted.get(j) + ",");
							}
							values.append("]");
						}
					}

					results.add(new Object[]{new Date(System.currentTimeMillis()),"SUCCESS","memoryKey : " + key+". " +values.toString(), null});
				} catch (Exception e) {
					LOG.severe("*** PropertySyncThread severe START ***");
					LOG.severe(e.getMessage());
					LOG.severe("*** PropertySyncThread severe END ***");

					results.add(new Object[]{new Date(System.currentTimeMillis()),"memoryKey : " + key,"FAIL", e});
					bSuccess = false;
					exception = e;
				}
			}

			String errMsg = null;
			// Makes up to three attempts and leaves the loop at the first null result. After three
			// failures errMsg holds the last attempt's message.
			for (int i = 0; i < 3; i++) {
				errMsg = sendAcknowledge(appCode, bSuccess, exception);
				if (errMsg == null) break;
			}
			results.add(new Object[]{new Date(System.currentTimeMillis()),"PropertySyncThread","수신종료", null});

			// Only the wording of this row depends on the flag; SUCCESS or FAIL comes from whether
			// the acknowledgement got through.
			if(errMsg !=  null){
				if(xWafFlag.equals("TQ")){
					results.add(new Object[]{new Date(System.currentTimeMillis()),"테스트서버 메모리 배포결과 DWAF DB LOG 갱신==> DWAF : "+clientAddr, "FAIL", new Exception(errMsg)});
				}else{
					results.add(new Object[]{new Date(System.currentTimeMillis()),"리얼서버 메모리 배포결과 TWAF DB LOG 갱신==> TWAF : "+clientAddr, "FAIL", new Exception(errMsg)});
				}
			}else{
				if(xWafFlag.equals("TQ")){
					results.add(new Object[]{new Date(System.currentTimeMillis()),"테스트서버 메모리 배포결과 DWAF DB LOG 갱신==> DWAF : "+clientAddr, "SUCCESS", null});
				}else{
					results.add(new Object[]{new Date(System.currentTimeMillis()),"리얼서버 메모리 배포결과 TWAF DB LOG 갱신==> TWAF : "+clientAddr, "SUCCESS", null});
				}
			}

			//메모리 로그 쓰기
			writeLog(appCode, results);

			LOG.info("###[PropertySyncMgr][reloadByMemoryMap]. 수신종료. appCode:"+appCode);
		}

		private String sendAcknowledge(final String appCode, final boolean bSuccess, final Exception e) {
			LOG.info("###[PropertySyncThread]sendAcknowledge. clientAddr:"+clientAddr);
			try {
				// 자신의 IP와 PORT를 구함
				final IProperty instanceProp = PropertyHdr.getInstance("MS_INSTANCE");
				final HashMap info = (HashMap)instanceProp.getHashMap(PropertyHdr.getInstance().getString("common.instance_id"));
				final String myServer = info.get("INSTANCE_IP")+":"+info.get("INSTANCE_PORT");

				// e is non-null whenever bSuccess is false, because run clears bSuccess only in
				// the catch that also stores the exception.
				final Object[] argValues = new Object[]{appCode, myServer, bSuccess ? "S":"E", (bSuccess)?"":e.getClass().getName()+". "+e.getMessage()};
	 			final Class[] argTypes = new Class[]{String.class, String.class, String.class, String.class};
	 			EjbProxyHdr.invokeEjbMethod("t3://"+clientAddr, "ssc.fundamental.propertysync.PropertySyncMgrHome",
	 																"updateStatus", argTypes, argValues);
				return null;
			} catch (Exception e1) {
				LOG.severe(e1.getMessage());
				return e1.getClass().getName()+". "+e1.getMessage();
			}
		}
	}

	/** 배포 결과 DB를 UPDATE 한다. */
	public void updateStatus(final String appCode, final String server, final String status, final String errMsg) throws RemoteException, Exception {
		LOG.info("###updateStatus. appCode:"+appCode+", server:"+server+", status:"+status+"errMsg:"+errMsg);
		String xWafFlag		= null;
		StringBuilder query = null;
		String pool 		= null;
		DBHdr db			= null;

		try {
			pool 	= PropertyHdr.getInstance().getString("common.property.pool", "WafPool");
			xWafFlag = PropertyHdr.getInstance().getString("common.x_flag");

			query	= new StringBuilder("");
			db		= new DBHdr(pool);

			// Updates the log rows that match the approval code, this server's flag and the
			// reporting server. The end and modified dates are stamped with database time as
			// 14-digit strings.
			query.append(" UPDATE W_ADMIN_MEMORY_LOG                                 \n");
			query.append(" SET DEPLOY_END_DATE=TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'), \n");
			query.append("   DEPLOY_STATUS=?,                                        \n");
			query.append("   ERR_MSG=?,                                              \n");
			query.append("   MODI_DATE=TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS')          \n");
			query.append(" WHERE APPROVAL_REW_SEQ=?                                  \n");
			query.append("   AND XWAF_FLAG=?                                       \n");
			query.append("   AND SERVER=?                                            \n");

			// The array order must match the five placeholders: status, message, approval code,
			// flag, server.
			String[] args = new String[5];
			args[0] = status;
			args[1] = errMsg;
			args[2] = appCode;
			args[3] = xWafFlag;
			args[4] = server;

			db.executeUpdate(query.toString(), args);
		}
		catch(Exception e) {
			LOG.severe("메모리 갱신 결과 DB 로그 update중 에러 발생 ==>"+e);
			throw e;
		}
	}

	/**
	 * If the directory cannot be made, opening the log file later throws and writeLog only logs
	 * the error.
	 */
	private void createDirectoryForLog(){
		final File file = new File(PropertyConfig.MEMORY_LOG_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Appends one block per call: a separator, the approval code, then one line per result row. It
	 * is synchronized on the bean so that blocks from this bean's threads do not interleave and
	 * the shared formats are not used at once.
	 */
	private synchronized void writeLog(final String appCode, final ArrayList results){
		final String date = m_dateFormat.format(new Date(System.currentTimeMillis()));
		String filepath = null;

	    FileOutputStream out = null;

	    createDirectoryForLog();

	    // The parts are joined with no separator, so MEMORY_LOG_PATH must end in one. The file
	    // name gets a .yyyyMMdd suffix, giving one file per day.
	    filepath = PropertyConfig.MEMORY_LOG_PATH + PropertyConfig.PROPERTY_LOG_FILE+"."+date;

	    try {
	    	final StringBuilder msg = new StringBuilder("");
	    	out = new FileOutputStream(filepath, true);
	    	msg.append("\n#############################################################\n");
	    	msg.append("[결재번호 : "+appCode+"]");

	    	for(int i = 0; results != null && i < results.size(); i++){
	    		final Object []result = (Object[])results.get(i);
	    		// Each row prints as [time][label][text], plus the exception's class and message
	    		// when slot 3 holds one.
	    		msg.append("\n["+m_timeFormat.format(result[0])+"]");
	    		msg.append("["+ result[1] + "]");
	    		msg.append("["+ result[2] + "]");
	    		if(result[3] != null){
	    			final Exception e = (Exception)result[3];
	    			msg.append("[severe MESSAGE : ");
	    			msg.append( e.getClass().getName()+". "+e.getMessage());
	    			msg.append("]");
	    		}
	    	}
	    	LOG.fine("#########################로그정보###################################");
	    	LOG.fine(msg.toString());
	    	LOG.fine("#########################로그정보####################################");
	    	// getBytes uses the platform default charset, so how the Korean text is stored depends
	    	// on the server's encoding.
	    	out.write(msg.toString().getBytes());
	    } catch (Exception e) {
	    	LOG.severe("PropertySyncMgrEJB-writeLog중 에러발생");
	    	LOG.severe(e.getMessage());
	    } finally {
	    	try{
	    		if (out != null) out.close();
	    	} catch (Exception e) {
	    	}
	    }
	}
}
