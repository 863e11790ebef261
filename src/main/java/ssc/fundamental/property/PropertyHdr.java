/*
 * Keeps one process-wide registry that maps names to property objects, and fills it at start-up
 * from configuration files or a database. init must run first: it registers the "default" file
 * property, and load, loadFromDB, loadFromFile, putTable and most lookups read their settings from
 * it. load picks the database or the file path from common.data.read_target, and falls back to
 * files when the database path throws. The static getters return entries cast to the type the
 * caller expects. set replaces an entry and re-runs the handler named by its prefix, and
 * getWafProperties resolves a value by site, then domain, then root.
 */
package ssc.fundamental.property;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.apache.commons.configuration.XMLConfiguration;

import ssc.common.Constants;
import ssc.engine.session.config.SscConfig;
import ssc.fundamental.db.DBHdr;

public class PropertyHdr {
	private static final Logger LOG = Logger.getLogger(PropertyHdr.class.getName());
	
	/**
	 * Created on first use by getPropInstance; every static accessor reaches the table through it.
	 */
	private static PropertyHdr m_instance = null;

	/**
	 * Values are stored as Object and cast on read, so looking up a name whose entry has another
	 * type throws ClassCastException.
	 */
	private HashMap<String, Object> m_propertyClassTable = new HashMap<String, Object>();

	private PropertyHdr() {
	}

	public static PropertyHdr getPropInstance() {
		if (m_instance == null) {
			m_instance = new PropertyHdr();
		}
		return m_instance;
	}

	/**
	 * Must run before load, because load and every lookup of settings read the "default" entry
	 * registered here; the exception is logged and rethrown so start-up fails visibly.
	 */
	public static void init(Hashtable<String, String> propTable) throws Exception {
		
		try {
			PropertyHdr pHdr = PropertyHdr.getPropInstance();
			Hashtable<String, Object> argTbl = new Hashtable<String, Object>();
			argTbl.put("key", "default");
			
			IProperty iprop = new DefaultFileProperty();
			iprop.init(argTbl);
			pHdr.m_propertyClassTable.put("default", iprop);
			
			LOG.fine("<ssc.properties> Loaded OK!");
			
		} catch (Exception e) {
			LOG.severe(e.toString());
			throw e;
		}
	}

	public static void load(Hashtable<String, String> propTable) throws Exception {
		
		try {
			PropertyHdr pHdr = PropertyHdr.getPropInstance();
			// Any value other than "db" (ignoring case), including the "None" used when the
			// setting is absent, takes the file path.
			String readTarget = PropertyHdr.getInstance().getString("common.data.read_target", "None").trim();
			if ("db".equalsIgnoreCase(readTarget)) {
				LOG.info("Properties are loading from database...");
				//DB연결 후 Properties 가져오기 시도
				try{
					// Any exception here, including a null instance id or a malformed entry,
					// switches to file loading; entries already registered before the failure stay
					// in the table.
					loadFromDB(propTable,pHdr);
				}catch(Exception e){
					LOG.info("Properties are reloading from file... "+" <== " +e.toString());
					//DB연결 실패 시 configuration xml 파일로부터 Properties 가져오기 
					loadFromFile(pHdr);
				}
			}else{
				LOG.info("Properties are loading from file...");
				loadFromFile(pHdr);
			}

		} catch (Exception e) {
			LOG.severe(e.toString());
			throw e;
		}
	}
	
	/**
	 * Each msConfig key names a property and its value is "className;prefix". The class is created
	 * by reflection and initialised with the common.property.* settings plus the prefix's own
	 * settings, all with their prefixes stripped.
	 */
	private static void loadFromDB(Hashtable<String, String> msConfig, PropertyHdr phd) throws Exception{
		
		IProperty iProps = PropertyHdr.getInstance();
		String instanceId = iProps.getString("common.instance_id");
		String poolName = iProps.getString("ssc.db.pool");
		String ownerName = iProps.getString("ssc.db.owner");
		
		// Checked before any database property is created, so a missing id aborts with nothing but
		// the settings read.
		if(instanceId == null)
			throw new Exception("SSC_ID is null");
		
		LOG.fine("Connection Type   : " + iProps.getString("ssc.db.connection.type"));
		LOG.fine("Database Pool     : " + poolName);
		LOG.fine("Database Name     : " + iProps.getString("ssc.db.name"));
		LOG.fine("Database User     : " + iProps.getString("ssc.db.user"));
		LOG.fine("Database URL      : " + iProps.getString("ssc.db.url"));
		LOG.fine("Driver Name       : " + iProps.getString("ssc.db.driver"));

		Hashtable<String, Object> argTbl = new Hashtable<String, Object>();
		argTbl.put("key", "CLUSTER_INFO");
		argTbl.put("pool", poolName);
		argTbl.put("owner", ownerName);
		argTbl.put("INSTANCE_ID", instanceId);
		
		// 클러스터 정보를 추출한다.
		IPropertyCommon clusterProp = new DBProperty();
		clusterProp.init(argTbl);
		phd.m_propertyClassTable.put("CLUSTER_INFO", clusterProp);

		// CLUSTER_SEQ is added to every later property's init arguments; a missing CLUSTER map
		// throws here, which load turns into file loading.
		HashMap<String, String> clusterHash = clusterProp.getHashMap("CLUSTER");
		String clusterSeq = clusterHash.get("CLUSTER_SEQ");

		LOG.fine("[PropertyHdr] SscConfig Initialize...");

		// An empty table registers only CLUSTER_INFO.
		if (msConfig.isEmpty() == false) {		
			String commonPrefix = "common.property.";
			// Built once and merged into each entry's arguments.
			Hashtable<String, Object> commonArgs = putTable(commonPrefix);
			
			Enumeration<String> e = msConfig.keys();
			while (e.hasMoreElements()) {
				String propKeyname = e.nextElement();
				IPropertyCommon iComm = null;
				long startTime = System.currentTimeMillis();
				String classType = null, prefix = null;
				
				// Each property keeps its table as its args (reload reads them), so every entry
				// gets a new one, without INSTANCE_ID and the previous entry's prefixed arguments.
				argTbl = new Hashtable<String, Object>();
				argTbl.put("key", propKeyname);
				argTbl.put("pool", poolName);
				argTbl.put("owner", ownerName);
				argTbl.put("CLUSTER_SEQ", clusterSeq);
									
				// If the value has a class name but no ";prefix", the nextToken below throws
				// NoSuchElementException, which ends the whole database load and triggers the file
				// fallback.
				StringTokenizer st = new StringTokenizer(msConfig.get(propKeyname), ";");
				
				if(st.hasMoreTokens())
					classType = st.nextToken();
				else {
					LOG.warning("ClassType is not found !!!");
					throw new Exception("ClassType is not found !!!");
				}
				prefix = st.nextToken();

				// Prefix settings are merged after the common ones, so they win on a shared key,
				// and PREFIX ends up as prefix + "." rather than "common.property.".
				argTbl.putAll(commonArgs);
				argTbl.putAll(putTable(prefix + "."));
				
				try {
					// 인스턴스 초기화하여 프로퍼티로 모두 적재한다.
					iComm = (IPropertyCommon) Class.forName(classType).newInstance();
					iComm.init(argTbl);
					phd.m_propertyClassTable.put(propKeyname, iComm);
				} catch (Exception e1) {					
					LOG.severe(e1.toString());
					LOG.fine(propKeyname + " : Memory Initialize Error!! Memory Loading Restart...");		
					// 2 is passed as the fallback when the retry setting is absent.
					int retryCnt = PropertyHdr.getInstance().getInt("ssc.memoryload.retrycnt", 2);
					
					// A successful retry breaks out; if every retry fails, loading goes on with
					// the next key instead of throwing.
					for (int i = 0; i < retryCnt; i++) {
						boolean flag = true;
						LOG.fine("Class Type : " + classType +" initialize retry... " + (i+1));
						try {
							// 인스턴스 초기화하여 프로퍼티로 모두 적재한다.
							iComm = (IPropertyCommon) Class.forName(classType).newInstance();
							iComm.init(argTbl);
							phd.m_propertyClassTable.put(propKeyname, iComm);
							if(flag)break;
						} catch (Exception e2) {					
							flag = false;
							phd.m_propertyClassTable.put(propKeyname, iComm);
						}
					}	
					LOG.fine(propKeyname + " : Memory Initialize Error!! Memory Loading Restart End...");
				}
				long endTime = System.currentTimeMillis();
				LOG.fine("[" + propKeyname + "] Memory loading time : " + (endTime-startTime) + " ms");				
			}
		}
	}

	/**
	 * File names come from "default" settings, fall back to the Constants names, and are resolved
	 * under PropertyUtil.getConfigPath().
	 */
	private static void loadFromFile(PropertyHdr phd) throws Exception{
		
		String readFileName = PropertyHdr.getInstance().getString("common.data.instance.read_file_name");
		readFileName = (readFileName == null) ? Constants.INSTANCE_CONFIG_FILE : readFileName.trim();
		readFileName = PropertyUtil.getConfigPath() + readFileName;
		
		XMLConfiguration config = new XMLConfiguration(readFileName);
		
		DBProperty dbProp = new DBProperty();
		dbProp.loadFile(config);
		phd.m_propertyClassTable.put("MS_INSTANCE", dbProp);
		
		String keyControlBoolean = PropertyHdr.getInstance().getString("ssc.session.keyControlYN", "N").trim();
		// The comparison is case-sensitive, so "y" leaves TOTAL_SESSION, GLOBAL_SESSION and
		// LOCAL_SESSION unregistered.
		if("Y".equals(keyControlBoolean)) {
			String sessionReadFileName = PropertyHdr.getInstance().getString("common.data.session.read_file_name");
			sessionReadFileName = (sessionReadFileName == null) ? Constants.SESSION_CONFIG_FILE : sessionReadFileName.trim();
			sessionReadFileName = PropertyUtil.getConfigPath() + sessionReadFileName;
			// One session file feeds all three session entries, and each entry loads its own part
			// of it.
			XMLConfiguration config2 = new XMLConfiguration(sessionReadFileName);
			
			DBProperty totSessProp = new DBProperty();
			totSessProp.loadSessionFile(config2);
			phd.m_propertyClassTable.put("TOTAL_SESSION", totSessProp);
			
			DBProperty glbSessProp = new DBProperty();
			glbSessProp.loadGlobalSessionFile(config2);
			phd.m_propertyClassTable.put("GLOBAL_SESSION", glbSessProp);
			
			DBProperty lclSessProp = new DBProperty();
			lclSessProp.loadLocalSessionFile(config2);
			phd.m_propertyClassTable.put("LOCAL_SESSION", lclSessProp);
		}
	}
	
	public static Iterator mapKeys() {
		return keySet().iterator();
	}

	/**
	 * The keys are copied before sorting, so later registrations do not change the returned list.
	 */
	public static ArrayList sortedKeys() {
		ArrayList keyArr = new ArrayList();
		Iterator keys = PropertyHdr.mapKeys();
		while (keys.hasNext()) {
			keyArr.add(keys.next());
		}
		Collections.sort(keyArr);
		return keyArr;
	}

	/**
	 * This is the map's live key view: removing from it removes entries, and iterating it while
	 * load or set adds entries can throw ConcurrentModificationException.
	 */
	public static Set keySet() {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return hnd.m_propertyClassTable.keySet();
	}

	/**
	 * Returns null until an entry named W_PROPERTY is registered.
	 */
	public static IProperty getEnvironment() {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return (IProperty) hnd.m_propertyClassTable.get("W_PROPERTY");
	}

	public static String getWafProperties(String site, String key) {
		return  getWafProperties(site, key, "");
	}	
	/**
	 * Requires W_PROPERTY to be registered. The first non-empty PROP_VALUE wins, searched under
	 * site, then the ssc.session.cookie.domain name, then "root"; for example, a key with no value
	 * under the site but "1" under root returns "1". Empty strings count as missing.
	 */
	public static String getWafProperties(String site, String key, String defaultValue) {
		IProperty prop = getEnvironment();
		String myDomain = PropertyHdr.getInstance().getString("ssc.session.cookie.domain");
		String value = "";
		HashMap pro = null;
		HashMap keyHash = null;
		
		// site값을 사용하여 Property 가져오기
		pro = (HashMap) prop.getHashMap(site);
		if (pro != null) {
			keyHash = (HashMap) pro.get(key);
			if (keyHash != null) {
				value = (String) keyHash.get("PROP_VALUE");
				if (value != null && value.length() > 0) {
					return value;
				}
			}
		}

		// domain값을 사용하여 Property 가져오기
		pro = (HashMap) prop.getHashMap(myDomain);
		if (pro != null) {
			keyHash = (HashMap) pro.get(key);
			if (keyHash != null) {
				value = (String) keyHash.get("PROP_VALUE");
				if (value != null && value.length() > 0) {
					return value;
				}
			}
		}

		// root값을 사용하여 Property 가져오기
		pro = (HashMap) prop.getHashMap("root");
		if (pro != null) {
			keyHash = (HashMap) pro.get(key);
			if (keyHash != null) {
				value = (String) keyHash.get("PROP_VALUE");
				if (value != null && value.length() > 0) {
					return value;
				}
			}
		}
		// 값이 없을경우 Default값을 반환.
		return defaultValue;
	}

	/**
	 * Returns "" when W_PAGE_CONFIG is absent or not a tree. Otherwise it reads the page's "site"
	 * value, and without one it takes the second-to-last element of the page's key path: for a
	 * path {root, shop, p1} the result is "shop".
	 */
	public static String getSiteId(String pageId) throws Exception {
		// 페이지 트리를 읽어들인다.
		IHashMapTreeProperty pageTree = null;
		try {
			pageTree = PropertyHdr.getTreeInstance("W_PAGE_CONFIG");
		} catch (Exception e) {
			return "";
		}
		if (pageTree == null) {
			return "";
		}
		String siteName = pageTree.getHashMap(pageId).get("site");
		if (siteName == null) {
			String[] path = pageTree.getPKPath(pageId);
			try {
				// A path of fewer than two elements, or a null path, is caught here and gives "".
				siteName = path[path.length - 2];
			} catch (Exception e) {
				siteName = "";
			}
		}
		return siteName;
	}

	/**
	 * Null before init has run.
	 */
	public static IProperty getInstance() {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return (IProperty) hnd.m_propertyClassTable.get("default");
	}

	/**
	 * Unlike get, logs missing names; an entry that is not an IProperty throws ClassCastException.
	 */
	public static IProperty getInstance(String propKeyName) {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		IProperty prop = (IProperty) hnd.m_propertyClassTable.get(propKeyName);

		if (prop == null) {
			LOG.fine("PropertyHdr Not Found : " + propKeyName);
		}
		return prop;
	}

	public static IHashMapTreeProperty getTreeInstance(String propKeyName) {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return (IHashMapTreeProperty) hnd.m_propertyClassTable.get(propKeyName);
	}

	public static IPropertyCommon get(String propKeyName) {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return (IPropertyCommon) hnd.m_propertyClassTable.get(propKeyName);
	}

	public static DefaultFileProperty get2(String propKeyName) {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return (DefaultFileProperty) hnd.m_propertyClassTable.get(propKeyName);
	}
	
	/**
	 * The new object's args are expected to carry PREFIX, as the tables built by putTable do; the
	 * prefix's handler is then re-initialised with the object just stored.
	 */
	public static void set(String iKey, IPropertyCommon newProp) {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		hnd.m_propertyClassTable.put(iKey, newProp);
		String prefix = (String)newProp.getArgs().get("PREFIX");
		PropertyHdr.initHandler(prefix, iKey);
	}	
	
	/**
	 * The handler class must declare a public static init(String, IPropertyCommon), since it is
	 * invoked with a null target. Failures are only logged, so set still completes when the
	 * handler fails.
	 */
	public static void initHandler(String prefix, String propKeyname) {
		try {
			// The same handler as at start-up, e.g. prefix "ssc.session." names SessionConfig.
			String handler = SscConfig.getHandlerClassName(prefix + "handler");
			LOG.fine(prefix + ":" + handler);
			if (handler != null) {
				Class[] argTypes = new Class[] { String.class, IPropertyCommon.class };
				Object[] argValues = new Object[] { propKeyname, PropertyHdr.get(propKeyname) };
				Class c = Class.forName(handler);
				Method method = c.getMethod("init", argTypes);
				method.invoke(null, argValues);
				LOG.fine(handler + " init... ");
			}
		} catch (Exception e) {
			LOG.severe("initHandler(String prefix, String propKeyname) 수행중 에러 발생");
			LOG.severe(e.toString());
		}
	}	
	
	/**
	 * Returns the live table, so changes made by the caller go straight into the registry.
	 */
	public static HashMap<String, Object> getAll() {
		PropertyHdr hnd = PropertyHdr.getPropInstance();
		return hnd.m_propertyClassTable;
	}
	
	/**
	 * Collects each "default" setting whose name starts with prefix, keyed by the rest of the
	 * name, plus PREFIX; with prefix "ssc.session.", a setting "ssc.session.timeout" becomes key
	 * "timeout".
	 */
	private static Hashtable<String, Object> putTable(String prefix) {
		Hashtable<String, Object> argTbl = new Hashtable<String, Object>();
		IProperty tprop = PropertyHdr.getInstance();
		Enumeration<String> args = tprop.getStartsWithKeys(prefix);
		while (args.hasMoreElements()) {
			String key = args.nextElement();
			argTbl.put(key.substring(prefix.length()), tprop.getProperty(key));
		}
		argTbl.put("PREFIX", prefix);
		return argTbl;
	}

	/**
	 * For each comma-separated id in ssc.engine.component.memoryUploadId, runs the row-reload
	 * query of W_COMPONENT_CONFIG on that property's pool and merges the returned rows into it
	 * with putData.
	 */
	private static synchronized void loadEngineComponent() throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DBHdr db = null;
		try {
			IProperty pro = PropertyHdr.getInstance("W_COMPONENT_CONFIG");
			DBProperty dbPro = (DBProperty) pro;
			String componentId = PropertyHdr.getInstance().getString("ssc.engine.component.memoryUploadId");
			
			String[] componentList = null;
			if(componentId!=null) componentList = componentId.split(",");
			
			// An absent setting returns before any connection is opened.
			if(componentList == null || componentList.length <= 0) return;
			
			db = new DBHdr(dbPro.m_pool);
			conn = db.getConnection();

			for(int i = 0; i < componentList.length; i++) {
				String pks = "COMPONENT_ID='" + componentList[i] + "'";

				// The helper returns the SQL text and its bind values, which are bound as strings
				// in order.
				Object[] queryInfo = PropertyUtil.getPreparedQuery(dbPro.m_rowReloadQuery, pks);
				String _query = (String) queryInfo[0];
				LOG.fine("engine에서 사용하는 컴포넌트(추가할 정보) : ===>" + _query);
				pstmt = conn.prepareStatement(_query);

				Object[] args = (Object[]) queryInfo[1];
				for (int j = 0; args != null && j < args.length; j++) {
					LOG.fine("engnine 컴포넌트 ID " + " Param Set String : " + (j + 1) + "===>" + args[j]);
					pstmt.setString(j + 1, (String) args[j]);
				}

				rs = pstmt.executeQuery();

				dbPro.putData(rs);
				// Each id's statement is closed before the next is prepared; finally closes
				// whatever is still open, plus the connection.
				if (rs != null)
					rs.close();
				if (pstmt != null) {
					pstmt.close();
				}
			}			
		} catch (SQLException e) {
				LOG.severe("engine 컴포넌트 load중 SQLException 발생  " + e.toString());
				throw e;
		} catch (Exception e) {				
				LOG.severe("engine 컴포넌트 load중 Exception 발생  " + e.toString());
				throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
					LOG.severe(" filnally : rs.close(); 에서 에러 발생");
					LOG.severe(e.getMessage());
			}

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
					LOG.severe("filnally : pstmt.close();에서 에러 발생");
					LOG.severe(e.getMessage());
			}

			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
					LOG.severe(" filnally : conn.close();에서 에러 발생");
					LOG.severe(e.getMessage());
			}
		}
	}	
}
