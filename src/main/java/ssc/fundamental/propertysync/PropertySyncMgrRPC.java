package ssc.fundamental.propertysync;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import ssc.fundamental.db.DBHdr;
import ssc.fundamental.property.DefaultFileProperty;
import ssc.fundamental.property.IDBPropertyCommon;
import ssc.fundamental.property.IPropertyCommon;
import ssc.fundamental.property.PropertyHdr;

/**
 * @Class Name : PropertySyncMgrRPC.java
 * @Description : setProperty, getProperty, removeProperty, reloadProperties, reloadPropertyByRows을 원격에서 수행하기 위해서 사용
 *
 *      ■ 주요기능
 *      - 메모리배포 지시 및 정보관리
 */

public class PropertySyncMgrRPC {
	static private final Logger LOG=Logger.getLogger(PropertySyncMgrRPC.class.getName());
	/**
	 * iKey에 해당하는 Property를 새로운 Property로 교체한다.
	 *
	 * @Method Name : setProperties
	 * @param       :   iKey는 ProrpertyKey
	 * @param       :   newProp은  새로운 property정보
	 * @return      :   void
	 */
	public void setProperties(String iKey, IPropertyCommon newProp)
    {
		LOG.info("###[setProperties(final String iKey, final IPropertyCommon newProp)].[iKey ==>"+iKey+"]###");
		PropertyHdr.set(iKey, newProp);
    }

	/**
	 * Over XML-RPC a property arrives as the map of its values: they replace the values of the
	 * property held under iKey, which keeps its class and args.
	 */
	public void setProperties(String iKey, HashMap newProp)
    {
		HashMap prop = (HashMap) PropertyHdr.get(iKey);
		prop.clear();
		prop.putAll(newProp);
		setProperties(iKey, (IPropertyCommon) prop);
    }

/**
 * iKey에 해당하는 Property를 읽어온다.
 *
 * @Method Name : getProperties
 * @param iKey   : ProrpertyKey
 * @return      : IPropertyCommon  설정정보
 */
	public IPropertyCommon getProperties(String iKey){
		 LOG.info("###[getProperties(final String iKey)].[iKey ==>"+iKey+"]###");
		 return PropertyHdr.get(iKey);
	}
	public DefaultFileProperty getProperties2(String iKey){
		LOG.info("###[getProperties(final String iKey)].[iKey ==>"+iKey+"]###");
		return PropertyHdr.get2(iKey);
	}


/**
 * iKey에 해당하는 Property를 하나 선택하고 다시 그 Property에서 key와 일치하는 Value를 반환한다.
 * @Method Name : getProperty
 * @param iKey : ProrpertyKey
 * @param key  : 설정정보
 * @return Object : 설정정보에서 key와 일치하는 값을 찾아서 반환한다.
 */
	public Object getProperty(String iKey, String key){
		LOG.info("###[getProperty( String iKey,  String key)].[ iKey ==>"+iKey+" ]###[key ==>"+key+"]");
	    return PropertyHdr.get(iKey).getProperty(key);
	}

/**
 * iKey에 해당하는 Property를 다시 읽어들인다.
 * @Method Name : reloadProperties
 * @param iKey  : ProrpertyKey
 * @return IPropertyCommon : 재로딩한 후 자신을 반환, 실패시 null
 */

	public IPropertyCommon reloadProperties(String iKey){
		LOG.info("###[reloadProperties( String iKey)].[ iKey ==> "+iKey+" ]###");
		IPropertyCommon comm=null;
	    try{
	    	 PropertyHdr.get(iKey).reload();
	    	 comm=PropertyHdr.get(iKey);
	    }catch(Exception e){
	    	LOG.severe(e.toString());
	    }
	    return comm;
	}

/**
 * iKey에 해당하는 Property를 하나 선택하고 다시 그 Property에서 key를 key로하고 value를 value로 하여 put한다.
 * @Method       :  setProperty
 * @param iKey : ProrpertyKey
 * @param key  : 설정정보의 key
 * @param value : 설정정보의value
 * @return      :boolean  작업을 정상적으로 수행했을 경우 true 아닐 경우 false
 */

	public boolean setProperty(String iKey,  String key,  String value){
	    LOG.info("###[setProperty( String iKey,  String key,\t Object value)].[ iKey ==> "+iKey+" ]###[key ==>"+key+"]");
		IPropertyCommon prop = PropertyHdr.get(iKey);
	    boolean result = false;
	    if (prop != null) {
	      prop.setProperty(key, value);
	      result = true;
	    }
	    return result;

		  }
	public boolean setProperty(String iKey,  String key,  HashMap value){
	    LOG.info("###[setProperty( String iKey,  String key,\t Object value)].[ iKey ==> "+iKey+" ]###[key ==>"+key+"]");
		IPropertyCommon prop = PropertyHdr.get(iKey);
	    boolean result = false;
	    if (prop != null) {
	      prop.setProperty(key, value);
	      result = true;
	    }
	    return result;

		  }
/**
 * iKey에 해당하는 Property를 하나 선택하고 다시 그 Property에서 key와 일치하는 것을 remove시킨다.
 * @Method Name : removeProperty
 * @param iKey  : ProrpertyKey
 * @param key  : 설정정보의 key
 * @return   boolean  작업을 정상적으로 수행했을 경우 true 아닐 경우 false
 */
	public boolean removeProperty(String iKey, String key){
	    LOG.info("###[removeProperty( String iKey,  String key)].[ iKey ==> "+iKey+" ]###[key ==>"+key+"]");
		IPropertyCommon prop = PropertyHdr.get(iKey);
	    boolean result = false;
	    if (prop != null) {
	      prop.remove(key);
	      result = true;
	    }
	    return result;
	}

/**
 * iKey에 해당하는 DB Property에서 추가된 Primary Key 목록의 행만 다시 읽어들인다.
 * @Method Name : reloadPropertyByRows
 * @param  pks  : 설정정보를 DB에서 읽어왔을 때 이 값들이 추가한 데이터의 key값
 * @param iKey             : ProrpertyKey
 */
	public void reloadPropertyByRows(String iKey, Vector pks) throws Exception {
		LOG.info("###[reloadPropertyByRows( String iKey,  Vector pks)].[ iKey ==> "+iKey+" ]###");
		reloadPropertyByRows( iKey,  pks, null);
	}

/**
 * iKey에 해당하는 DB Property에서 추가/삭제된 Primary Key 목록의 행만 다시 읽어들인다.
 * @Method Name : reloadPropertyByRows
 * @param addedPks : 설정정보를 DB에서 읽어왔을 때 이 값들이 추가한 데이터의 key값
 * @param iKey            : ProrpertyKey
 * @param deletedPks : 설정정보를 DB에서 읽어왔을 때 이 값들이 삭제한 데이터의 key값
 */
	public void reloadPropertyByRows(String iKey, Vector addedPks, Vector deletedPks) throws Exception {
		LOG.info("###[reloadPropertyByRows( String iKey,  Vector addedPks, Vector deletedPks)].[ iKey ==> "+iKey+" ]###");
		try {
			IDBPropertyCommon prop = (IDBPropertyCommon) PropertyHdr.get(iKey);
			if (prop != null) {
				prop.reloadByRow(addedPks, deletedPks);
			}
		} catch (Exception e) {
			LOG.severe(e.toString());
			throw e;
		}
	}
/**
 * iKey에 해당하는 DB Property에서 배포로 추가/삭제된 Primary Key 목록의 행만 다시 읽어들인다.
 * @Method Name 	: reloadPropertyByDeployRow
 * @param addedPks  : 설정정보를 DB에서 읽어왔을 때 이 값들이 추가한 데이터의 key값
 * @param iKey      : ProrpertyKey
 * @param deletedPks: 설정정보를 DB에서 읽어왔을 때 이 값들이 삭제한 데이터의 key값
 */
	public void reloadPropertyByDeployRow(String iKey, Vector addedPks, Vector deletedPks) throws Exception {
		LOG.info("###[reloadPropertyByDeployRow( String iKey,  Vector addedPks, Vector deletedPks)].[ iKey ==> "+iKey+" ]###");
		try {
			IDBPropertyCommon prop = (IDBPropertyCommon) PropertyHdr.get(iKey);
			if (prop != null) {
				prop.reloadByDeployRow(addedPks, deletedPks);
			}
		} catch (Exception e) {
			LOG.severe(e.toString());
			throw e;
		}
	}

	/**
	 * 전체 Property 목록을 다 가져오려고 할 때 사용.
	 * @Method Name : getAll
	 * @return      : HashMap
	 */
		public HashMap getAll(){

			return PropertyHdr.getAll();

		}


	/**
	 * 메모리 배포 정보를 받아 별도 스레드에서 반영한다.
	 *
	 * @Method Name 	: reloadByMemoryMap
	 * @param clientAddr :   요청한 클라이언트 주소
	 * @param memoryMap	 : 서버별 메모리 배포 정보
	 * @param appCode 	 : Memory 배포를 요청한 결재번호
	 */
	public void reloadByMemoryMap(String clientAddr, String appCode, HashMap memoryMap) {

		 PropertySyncThread thread = new PropertySyncThread(clientAddr, appCode, memoryMap,this);
		 thread.start();
	}
	/**
	 * 메모리 배포 결과 Acknowledge를 받아 DB LOG를 업데이트 한다.
	 * @Method Name : updateStatus
	 * @param appCode : 메모리 배포를 요청한 결재번호
	 * @param server  : 해당 서버
	 * @param status  : 해당 서버로 배포지시한 결과
	 * @param errMsg   : 에러발생시 메세지
	 * @return      : void
	 */
		public void updateStatus(String appCode, String server, String status, String errMsg) {

			LOG.info("###updateStatus. appCode:"+appCode+", server:"+server+", status:"+status+"errMsg:"+errMsg);

			String xWafFlag=null;
			StringBuilder query = null;
			String pool = null;
			DBHdr db = null;

			try {
				pool = PropertyHdr.getInstance().getString("common.property.pool", "WafPool");
				xWafFlag=PropertyHdr.getInstance().getString("common.x_flag");
				query = new StringBuilder("");
				db = new DBHdr(pool);

				// DB LOG 업데이트
				query.append(" UPDATE W_ADMIN_MEMORY_LOG                                 \n");
				query.append(" SET DEPLOY_END_DATE=TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'), \n");
				query.append("   DEPLOY_STATUS=?,                                        \n");
				query.append("   ERR_MSG=?,                                              \n");
				query.append("   MODI_DATE=TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS')          \n");
				query.append(" WHERE APPROVAL_REW_SEQ=?                                  \n");
				query.append("   AND XWAF_FLAG=?                                       \n");
				query.append("   AND SERVER=?                                            \n");

				String[] args = new String[5];
				args[0] = status;
				args[1] = errMsg;
				args[2] = appCode;
				args[3] = xWafFlag;
				args[4] = server;

				db.executeUpdate(query.toString(), args);
			} catch (Exception e) {
				LOG.severe("메모리 갱신 결과 DB 로그 update중 에러 발생 ==>"+e);

			}
		}
	}
