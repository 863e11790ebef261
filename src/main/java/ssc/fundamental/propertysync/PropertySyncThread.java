/*
 * Runs one memory deployment on its own thread. Each entry of the deploy map names a property and
 * a reload type; the property is reloaded wholly or by changed rows through the PropertySyncMgrRPC
 * it was given, and each outcome is recorded. Then the overall result is reported by XML-RPC to
 * the admin instance, and the record is appended to a dated log file. A failing key does not stop
 * later keys, but the run then counts as failed and only the last exception is sent in the
 * acknowledgement.
 */
package ssc.fundamental.propertysync;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;

import ssc.fundamental.property.IProperty;
import ssc.fundamental.property.PropertyHdr;
import ssc.fundamental.property.PropertySyncUtil;
import ssc.fundamental.util.StringUtil;

/**
 * @Class Name : PropertySyncThread.java
 * @Description : 실제 메모리 배포동기화 작업 수행
 */
public class PropertySyncThread extends Thread {
	static private final Logger LOG=Logger.getLogger(PropertySyncThread.class.getName());
	
	private String clientAddr;
	private String appCode;
	private HashMap memoryMap;
	private String wafFlag;
	private PropertySyncMgrRPC parentPro;
	
	/**
	 * Each thread has its own formatters because SimpleDateFormat is not thread-safe; the first
	 * names the daily log file and the second stamps each record line.
	 */
	private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat m_timeFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss"); 
	/**
	 * Read once when the class loads and trimmed, so a changed setting takes effect only after
	 * restart; the acknowledgement URL is built from it.
	 */
	private static String xmlrpc_path = PropertyHdr.getInstance().getString("ssc.session.xmlrpc.servletPath", "/sessDocs/msxmlrpc").trim();
	
	
	/**
     * 인자를 받아서 필드에 할당함.
     * 
     * @param       : String
     * @param       : String
     * @param       : HashMap
     * @param       : PropertySyncMgrRPC
     */
	public PropertySyncThread(String clientAddr, String appCode, HashMap memoryMap, PropertySyncMgrRPC parentPro) {
		this.clientAddr = clientAddr;
		this.appCode = appCode;
		this.memoryMap = memoryMap;
		// Read at construction and used only to choose the test-server or real-server wording of
		// the acknowledgement record.
		this.wafFlag=PropertyHdr.getInstance().getString("common.x_flag");
		this.parentPro=parentPro;
	}
	
	/**
     * 배포 정보의 각 Property Key를 reload하고, Acknowledge를 보낸 뒤 결과를 로그 파일에 기록한다.
     * Key는 "key=type" 형식이며 type이 A이면 해당 Property 전체를 reload한다.
	 * 
	 * @return      : void
	 */
	@Override
	public void run(){

		// bSuccess turns false at the first failing key and stays false; exception keeps only the
		// most recent failure.
		Exception exception = null;
		boolean bSuccess = true;

		LOG.info("###[PropertySyncMgr][reloadByMemoryMap]. 수신시작. appCode:"+appCode);
		LOG.info("###[MemoryMap] ==>"+memoryMap.size());
		Iterator memoryIt=memoryMap.keySet().iterator();
		LOG.info("###[Iterator memoryIt ] ==>"+memoryIt.toString());
		
		ArrayList<String> list = new ArrayList<String>();
		
		
		// Any key containing W_PAGE_CONFIG or W_DOMAIN_SITE_MAP is inserted at index 0, so such
		// keys run first in reverse of their iteration order. For example, iterating X=R,
		// W_PAGE_CONFIG=A, W_DOMAIN_SITE_MAP=R gives [W_DOMAIN_SITE_MAP=R, W_PAGE_CONFIG=A, X=R].
		while(memoryIt.hasNext()){
			String temp = (String)memoryIt.next();
			//W_PAGE_CONFIG, W_DOMAIN_SITE_MAP 키는 목록의 앞에 두어 먼저 처리한다.
			if(temp.indexOf("W_PAGE_CONFIG") < 0 && temp.indexOf("W_DOMAIN_SITE_MAP") < 0) {
				list.add(temp);
			} else {
				list.add(0, temp);
			}
		}
		String memoryKey = null, key = null, reloadType = null;
		String[] keyArr = null;
		
		ArrayList<Object []> results = new ArrayList<Object[]>();
		//작업 LOG 데이터 기록
		//처리일시, 구분, 설명, 예외
		results.add(new Object[]{new Date(System.currentTimeMillis()),"PropertySyncThread","수신시작",null});
		LOG.info("메모리 배포 size ==> "+list.size());
		for (int i = 0; i < list.size(); i++) {
		
			try {
				memoryKey = list.get(i);
				// A map key "NAME=A" splits into property key NAME and reload type A; any other
				// type reloads by rows.
				keyArr = StringUtil.split(memoryKey, '=');
				key = keyArr[0];
				reloadType = keyArr[1];			
				LOG.info("메모리 KEY ==> "+key);
				LOG.info("메모리 갱신 Type ==> "+reloadType);
				
				// Over XML-RPC the Vector[] and its Vectors arrive as Object[].
				Object[] keys = (Object[])memoryMap.get(memoryKey);
				// The value holds the added primary keys in slot 0 and the deleted ones in slot 1;
				// a null slot stays null so that side is skipped by the row reload.
				Vector added = (keys[0] == null) ? null : new Vector(Arrays.asList((Object[])keys[0]));
				Vector deleted = (keys[1] == null) ? null : new Vector(Arrays.asList((Object[])keys[1]));

				if(reloadType.equals("A")){
					// Locking on the PropertySyncMgrEJB class object serializes these reloads with
					// any other code that locks the same class, so two deployments never reload at
					// once.
					synchronized(PropertySyncMgrEJB.class ){
						// null is a failed reload
						if (parentPro.reloadProperties(key) == null) {
							throw new Exception(key + " reload failed");
						}
					}
				}else{
					// addedKeys, deletedKeys를 이용하여 데이터 refresh
					if(added!=null || deleted!=null){
						synchronized (PropertySyncMgrEJB.class) {
							parentPro.reloadPropertyByDeployRow(key,added,deleted);
						}
					}
				}
				
				
				//작업 LOG 데이터 기록
				StringBuilder values = new StringBuilder("");
				
				if(reloadType.equals("A")){
					values.append("[조건을 무시하고 Memory All Reload]");
				}else{
					if(added!=null){
						values.append("[added keys:");
						for(int j = 0; j<added.size(); j++){
						values.append( added.get(j)+",");
						}
						values.append("]");
					}
					if(deleted!=null){
						values.append("[deleted keys:");
						for(int j = 0; j<deleted.size(); j++){
							values.append( deleted.get(j)+",");
						}
						values.append("]");
					}
				}
				
				// Every record row is {time, category, description, exception-or-null}, the layout
				// writeLog prints.
				results.add(new Object[]{new Date(System.currentTimeMillis()),"SUCCESS","memoryKey : " + key+". "+values.toString(),null});
					

			} catch (Exception e) {
				
				//작업 LOG 데이터 기록
				LOG.severe("*** PropertySyncThread severe START ***");
				LOG.severe(e.getMessage());
				LOG.severe("*** PropertySyncThread severe END ***");
				
				results.add(new Object[]{new Date(System.currentTimeMillis()),"memoryKey : " + key,"FAIL",e});
				bSuccess = false;
				exception = e;
			}

		} 
		
		//Acknowledge를 최대 3회까지 시도한다.
		
		String errMsg = null;
		
		// Up to three attempts, stopping at the first that returns null; after three failures
		// errMsg holds the last attempt's error.
		for(int i = 0; i < 3; i++) {
			errMsg = sendAcknowledge(appCode, bSuccess, exception);
			
			if(errMsg == null) {
				break;
			}
		}

		
		//작업 LOG 데이터 기록
		results.add(new Object[]{new Date(System.currentTimeMillis()),"PropertySyncThread","수신종료",null});
		
		// The acknowledgement's own outcome is recorded separately from the reload results.
		if(errMsg != null) {
			if(wafFlag.equals("TQ")){
				results.add(new Object[]{new Date(System.currentTimeMillis()),"테스트서버 메모리 배포결과 DWAF DB LOG 갱신==> DWAF : " + clientAddr,"FAIL",new Exception(errMsg)});
			}else{
				results.add(new Object[]{new Date(System.currentTimeMillis()),"리얼서버 메모리 배포결과 TWAF DB LOG 갱신==> TWAF : " + clientAddr,"FAIL",new Exception(errMsg)});
			}
		} else {
			if(wafFlag.equals("TQ")){
				results.add(new Object[]{new Date(System.currentTimeMillis()),"테스트서버 메모리 배포결과 DWAF DB LOG 갱신==> DWAF : " + clientAddr,"SUCCESS",null});
			}else{
				results.add(new Object[]{new Date(System.currentTimeMillis()),"리얼서버 메모리 배포결과 TWAF DB LOG 갱신==> TWAF : " + clientAddr,"SUCCESS",null});
			}
		}
		
		//LOG파일로 기록
		writeLog(appCode, results);
		
		
		LOG.info("###[PropertySyncMgr][reloadByMemoryMap]. 수신종료. appCode:"+appCode);


	}

	/**
	 * Returns null when the call succeeds, otherwise "ExceptionClass. message" for the record;
	 * failures are never thrown.
	 */
	private String sendAcknowledge(String appCode, boolean bSuccess, Exception e) {

		LOG.info("###[PropertySyncThread]PropertySyncMgrRPC.updateStatus Call:"+clientAddr);

		try {

			IProperty instanceProp = PropertyHdr.getInstance("MS_INSTANCE");

	    	// The admin instance's row in MS_INSTANCE supplies INSTANCE_IP and INSTANCE_PORT,
	    	// giving e.g. "host:port" for the URL.
	    	HashMap info = instanceProp.getHashMap(PropertyHdr.getInstance().getString("common.admin_instance_id"));

	    	String myServer = info.get("INSTANCE_IP") + ":" + info.get("INSTANCE_PORT");
			
			// The deploy log names this instance as its server.
			Object[] argValues = new Object[]{appCode,PropertyHdr.getInstance().getString("common.instance_id"),(bSuccess? "S" : "E"), (bSuccess? "" : e.getClass().getName()+". "+e.getMessage())};

			String xmlRpcUrl = "http://" + myServer + xmlrpc_path;

			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(xmlRpcUrl));
			config.setEnabledForExtensions(true);

			//Connect Timeout(3초) , Read 타임아웃(3초)
			config.setConnectionTimeout(3000);
			config.setReplyTimeout(3000);
			XmlRpcClient client = new XmlRpcClient();
			client.setTransportFactory( new XmlRpcCommonsTransportFactory(client) );
			client.setConfig(config);
			client.setTypeFactory(new PropertySyncUtil.ReplyTypeFactory(client));

			client.execute("PropertySyncMgrRPC.updateStatus", argValues);
			return null;
		} catch( Exception e1) {
			LOG.severe(e1.getMessage());
			return e1.getClass().getName()+". "+e1.getMessage();
		}

	}
	
	
	/**
	 * 로그 디렉토리가 없으면 생성한다.
	 * @Method Name : createDirectoryForLog
	 * @return      : void
	 */
	private void createDirectoryForLog() {
		
		File file = new File(PropertyConfig.MEMORY_LOG_PATH);
		if(file.exists() == false) {
			file.mkdirs();
		}
	}
	/**
	 * 실제 메모리 배포명령을 받고 난 후 결과 로그를 파일로 기록한다.
	 * @Method Name :  writeLog
	 * @return      : void
	 */	
	public void writeLog(String appCode, ArrayList results) {
		
		String date = m_dateFormat.format(new Date(System.currentTimeMillis()));
		String filepath = null;
		FileOutputStream out = null;
		
		//디렉토리 생성 작업
		createDirectoryForLog();
		
		// The suffix is today's date in yyyyMMdd, so each day gets its own file, and runs on the
		// same day are appended to it.
		filepath = PropertyConfig.MEMORY_LOG_PATH + PropertyConfig.PROPERTY_LOG_FILE + "." + date;

		try {
			StringBuilder msg = new StringBuilder("");
			out = new FileOutputStream(filepath, true);

			msg.append("\n#############################################################\n");
			msg.append("[결재번호 : "+appCode+"]");
			
			// With null or empty results only the separator and approval-number header are
			// written.
			for(int i = 0; results != null && i < results.size(); i++) {
				Object[] result = (Object[]) results.get(i);
				msg.append("\n["+m_timeFormat.format(result[0])+"]");
				msg.append("["+ result[1]+"]");
				msg.append("["+result[2]+"]" );
				
				// Only failure rows carry an exception; its class name and message are appended in
				// brackets.
				if(result[3]!=null){
					Exception e = (Exception)result[3];
					msg.append("[severe MESSAGE : ");
					msg.append(e.getClass().getName()+ ". " + e.getMessage());
					msg.append("]");
				}
			}
			
			LOG.fine("#########################로그정보###################################");
			LOG.fine(msg.toString());
			LOG.fine("#########################로그정보####################################");

			// getBytes() uses the platform default charset, so the Korean text in the log depends
			// on that setting.
			out.write(msg.toString().getBytes());
			
		} catch(Exception e) {
			LOG.severe("PropertySyncMgrEJB-writeLog중 에러발생");
			LOG.severe(e.getMessage());
		} finally {
			try {
				
				// The stream is closed even after a write failure, and an error from close itself
				// is discarded.
				if(out != null) {
					out.close();
				}
			} catch(Exception e) {
			}
		}
	}
	

}
