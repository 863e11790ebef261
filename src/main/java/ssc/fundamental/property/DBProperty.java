/*
 * Loads database rows, or instance and session entries from XML configuration, into the key-value
 * table inherited from PropertyAdaptor. init lets the superclass take the arguments, setVars
 * derives the pool, schema prefix, query and storage mode from them, and loadData runs the query
 * and passes the ResultSet to putData, or for CLUSTER_CONFIG to replaceData, which writes into the
 * global PropertyHdr instance under names from getPropKeyName. reloadByRow and reloadByDeployRow
 * update only changed keys and fall back to reload, which fills a fresh DBProperty and copies its
 * entries into this one. The loading and reloading methods synchronize on this instance.
 */
package ssc.fundamental.property;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

import ssc.fundamental.db.DBHdr;

/**
 * DB에 저장된 정보를 보유하는 CLASS
 * 
 */
public class DBProperty extends PropertyAdaptor implements IDBPropertyCommon {
	/**
	 * Debug Logger
	 */
	private static final Logger LOG = Logger.getLogger(DBProperty.class.getName());

	/**
	 * 클러스터 설정 테이블의 컬럼 이름과 이에 대응하는 프로퍼티 키 이름
	 */
	private static HashMap<String, String> keyMap;
	// 쿼리등 초기화 element
	protected String m_query;
	/**
	 * Optional "rowreloadquery" argument; when present, the row reload methods switch m_query to
	 * it, and loadEngineComponent passes it to PropertyUtil.getPreparedQuery.
	 */
	protected String m_rowReloadQuery;
	/**
	 * Pool name handed to DBHdr each time a connection is opened.
	 */
	protected String m_pool;
	/**
	 * Schema prefix that setVars turns into either "OWNER." or an empty string, so it can be
	 * placed directly in front of every table name in getQuery.
	 */
	protected String m_owner;
	/**
	 * Storage mode read by setByType: "grouping", "hashmap" or "true" pick a collection form, and
	 * any other value stores the row as a plain property. Comparison is exact and case-sensitive
	 * after trimming.
	 */
	protected String m_multiple = "false";
	/**
	 * Column name that reloadByDeployRow puts in front of the IN ( ... ) condition it adds to the
	 * query.
	 */
	protected String m_memoryKey = "";
	protected String m_memoryKeyType = "String";

	private static final long serialVersionUID = -1517183639914268340L;

	@Override
	public void init(Hashtable<String, Object> args) throws Exception {
		super.init(args);
		// Must run after super.init, because it reads getArgs() and m_key, and before loadData,
		// which needs m_pool and m_query.
		setVars();
		LOG.fine("########## Load DB Property [" + m_key + "] ##########");
		LOG.fine("Property Info " + super.getArgs());
		loadData();
	}

	@Override
	protected void setVars() {
		super.setVars();
		Hashtable<String, Object> args = super.getArgs();
		m_pool = (String) args.get("pool");
		m_owner = (String) args.get("owner");
		// A null or blank owner leaves table names unqualified; an owner of "SSC" makes getQuery
		// produce "SSC.CLUSTER_CONFIG" and so on.
		if (m_owner != null && m_owner.length() > 0) {
			m_owner = m_owner + ".";
		} else {
			m_owner = "";
		}
		// Built after m_owner is set, since getQuery places m_owner in front of each table name;
		// setting the owner later would leave the query unqualified.
		m_query = getQuery(m_key);
		m_rowReloadQuery = (String) args.get("rowreloadquery");

		// Optional arguments keep the field defaults when absent; present values are trimmed, so "
		// true " selects the same mode as "true".
		if (args.get("multiple") != null) {
			m_multiple = ((String) args.get("multiple")).trim();
		}
		if (args.get("memoryKey") != null) {
			m_memoryKey = ((String) args.get("memoryKey")).trim();
		}
		if (args.get("memoryKeyType") != null) {
			m_memoryKeyType = ((String) args.get("memoryKeyType")).trim();
		}
	}

	/**
	 * 클러스터 설정 테이블의 컬럼 이름과 이에 상응하는 프로퍼티 키 이름 정의<br/>
	 * key: 클러스터 설정 테이블의 컬럼 이름<br/>
	 * value: 이에 대응하는 프로퍼티 키 이름<br/>
	 * 
	 * @param key
	 *            DB테이블의 컬럼 이름
	 * @return 컬럼 이름에 상응하는 프로퍼티 키 이름, 없으면 빈 문자열
	 */
	public static String getPropKeyName(String key) {

		// 최초 요청시 맵에 키와 값을 설정한다.
		if (keyMap == null) {
			// The map is filled on the first call and reused afterwards; each key is a column
			// label of the CLUSTER_CONFIG query and each value the global property name
			// replaceData writes to.
			keyMap = new HashMap<String, String>();
			keyMap.put("CLUSTERING_USE", "ssc.session.clusteringYN");
			keyMap.put("METASESSION_USE", "ssc.session.keyControlYN");
			keyMap.put("REMOTE_COMM_TYPE", "ssc.session.backup.remoteCommType");
			keyMap.put("SESSION_TIMEOUT", "ssc.session.timeoutSec");
			keyMap.put("FRONT_SESSION_DELETE", "ssc.session.clustering.frontSessionDeleteYN");
			keyMap.put("BACKUP_SESSION_DELETE", "ssc.session.clustering.backupSessionDeleteYN");
			keyMap.put("SHUTDOWN_KEEPUP", "ssc.session.shutdown.keepup");
			keyMap.put("GET_FIRST_BACKUP_SESSION", "ssc.session.getfirst.backupsession");
			keyMap.put("REPLICATION_SUBDOMAIN", "ssc.session.replication.sub_domain");
			keyMap.put("IGNORE_URI", "ssc.session.filter.ignoreUri");
			keyMap.put("REMOVAL_USE", "ssc.session.removal.useYN");
			keyMap.put("REMOVAL_KEY", "ssc.session.removal.key");
			keyMap.put("REMOVAL_VALUE", "ssc.session.removal.value");
			keyMap.put("XMLRPC_CONNECTION_TIMEOUT", "ssc.session.xmlrpc.connectionTimeoutSec");
			keyMap.put("XMLRPC_REPLY_TIMEOUT", "ssc.session.xmlrpc.replyTimeoutSec");
			keyMap.put("XMLRPC_SERVLET_PATH", "ssc.session.xmlrpc.servletPath");
			keyMap.put("TRYOUT_MAX_COUNT", "ssc.session.xmlrpc.tryoutMaxCount");
			keyMap.put("SESSION_CHANGE_INFO_INTERVAL", "ssc.session.replication.debugYN");
		}

		// 컬럼 이름에 상응하는 프로퍼티 키 이름을 반환한다.
		if (keyMap.get(key) != null) {
			return keyMap.get(key);
		} else {
			return "";
		}
	}

	/**
	 * 프로퍼티 키에 해당하는 조회 쿼리 스트링을 반환
	 * 
	 * @param key
	 *            프로퍼티 키. 예: CLUSTER_CONFIG, TOTAL_SESSION, GLOBAL_SESSION, LOCAL_SESSION, MS_INSTANCE,
	 *            CLUSTER_INFO
	 * @return 키에 해당하는 SQL 쿼리스트링, 해당하는 키가 없으면 null
	 */
	private String getQuery(String key) {
		// Each query is rebuilt on every call with the current owner prefix, and each one ends in
		// an open WHERE comparison whose value is appended in the key dispatch below.
		StringBuilder configQry = new StringBuilder();
		configQry
				.append("SELECT CLUSTERING_USE, METASESSION_USE, REMOTE_COMM_TYPE, SESSION_TIMEOUT, FRONT_SESSION_DELETE, ")
				.append("BACKUP_SESSION_DELETE, SHUTDOWN_KEEPUP, GET_FIRST_BACKUP_SESSION, REPLICATION_SUBDOMAIN, IGNORE_URI, REMOVAL_USE, ")
				.append("REMOVAL_KEY, REMOVAL_VALUE, XMLRPC_CONNECTION_TIMEOUT, XMLRPC_REPLY_TIMEOUT, ")
				.append("XMLRPC_SERVLET_PATH, TRYOUT_MAX_COUNT, (CASE WHEN SESSION_CHANGE_INFO_INTERVAL < 1 THEN 'N' ELSE 'Y' END) ")
				.append("AS SESSION_CHANGE_INFO_INTERVAL FROM ").append(m_owner).append("CLUSTER_CONFIG ")
				.append("WHERE CLUSTER_SEQ = ");
		StringBuilder globalQry = new StringBuilder();
		globalQry
				.append("SELECT A.SESSION_NAME, A.VALUE_TYPE FROM ").append(m_owner).append("META_SESSION A, ")
				.append(m_owner).append("CLUSTER_CONFIG B ")
				.append("WHERE A.CLUSTER_SEQ = B.CLUSTER_SEQ AND B.METASESSION_USE = 'Y' ")
				.append("AND A.RANGE_TYPE = 'GLOBAL' AND A.CLUSTER_SEQ = ");
		StringBuilder localQry = new StringBuilder();
		localQry
				.append("SELECT A.SESSION_NAME, A.VALUE_TYPE FROM ").append(m_owner).append("META_SESSION A, ")
				.append(m_owner).append("CLUSTER_CONFIG B ")
				.append("WHERE A.CLUSTER_SEQ = B.CLUSTER_SEQ AND B.METASESSION_USE = 'Y' ")
				.append("AND A.RANGE_TYPE = 'LOCAL' AND A.CLUSTER_SEQ = ");
		StringBuilder totalQry = new StringBuilder();
		totalQry.append("SELECT A.SESSION_NAME, A.VALUE_TYPE FROM ").append(m_owner).append("META_SESSION A, ")
				.append(m_owner).append("CLUSTER_CONFIG B ")
				.append("WHERE A.CLUSTER_SEQ = B.CLUSTER_SEQ AND B.METASESSION_USE = 'Y' ")
				.append("AND A.CLUSTER_SEQ = ");
		StringBuilder clusterQry = new StringBuilder();
		clusterQry
				.append("SELECT 'CLUSTER' AS CLUSTER_TYPE, C.CLUSTER_ID, A.CLUSTER_SEQ, A.INSTANCE_SEQ ")
				.append("FROM ").append(m_owner).append("CLUSTER_INSTANCE A, ").append(m_owner)
				.append("MS_INSTANCE B, ").append(m_owner).append("CLUSTER_CONFIG C ")
				.append("WHERE A.INSTANCE_SEQ = B.INSTANCE_SEQ AND A.CLUSTER_SEQ = C.CLUSTER_SEQ ")
				.append("AND B.INSTANCE_ID = ");
		StringBuilder instanceQry = new StringBuilder();
		// The two LEFT OUTER JOINs keep instances that have no backup or recovery instance; their
		// BACKUP_ID and RECOVERY_ID come back null, which putData stores as an empty string.
		instanceQry
				.append("SELECT B.INSTANCE_ID, B.INSTANCE_IP, B.INSTANCE_PORT, B.CONTEXT_PATH, A.MAX_USER, C.INSTANCE_ID AS BACKUP_ID, ")
				.append("D.INSTANCE_ID AS RECOVERY_ID FROM ").append(m_owner).append("CLUSTER_INSTANCE A ")
				.append("JOIN ").append(m_owner).append("MS_INSTANCE B ")
				.append("ON A.INSTANCE_SEQ = B.INSTANCE_SEQ ").append("LEFT OUTER JOIN ").append(m_owner)
				.append("MS_INSTANCE C ").append("ON A.BACKUP_INSTANCE_SEQ = C.INSTANCE_SEQ ")
				.append("LEFT OUTER JOIN ").append(m_owner).append("MS_INSTANCE D ")
				.append("ON A.RECOVERY_INSTANCE_SEQ = D.INSTANCE_SEQ ").append("WHERE A.CLUSTER_SEQ = ");

		Hashtable<String, Object> args = getArgs();

		// The cluster sequence is appended as written, so a CLUSTER_SEQ argument of 3 yields "...
		// WHERE CLUSTER_SEQ = 3".
		if (key.equals("CLUSTER_CONFIG")) {
			return configQry + "" + args.get("CLUSTER_SEQ");
		} else if (key.equals("TOTAL_SESSION")) {
			return totalQry + "" + args.get("CLUSTER_SEQ");
		} else if (key.equals("GLOBAL_SESSION")) {
			return globalQry + "" + args.get("CLUSTER_SEQ");
		} else if (key.equals("LOCAL_SESSION")) {
			return localQry + "" + args.get("CLUSTER_SEQ");
		} else if (key.equals("MS_INSTANCE")) {
			return instanceQry + "" + args.get("CLUSTER_SEQ");
		} else if (key.equals("CLUSTER_INFO")) {
			// INSTANCE_ID is compared as text, so its value is wrapped in single quotes, e.g. "...
			// AND B.INSTANCE_ID = 'WAS01'".
			return clusterQry + "'" + args.get("INSTANCE_ID") + "'";
		} else {
			// Other keys, such as W_COMPONENT_CONFIG, take the query of their args.
			return (String) args.get("query");
		}
	}

	protected synchronized void loadData() throws Exception {
		// A full load binds no parameters, so m_query must contain no '?' placeholders.
		loadData((Object[]) null);
	}

	/**
	 * Each element of args is cast to String and bound to placeholder i + 1, so the array length
	 * and order must match the '?' marks in m_query.
	 */
	protected synchronized void loadData(Object[] args) throws SQLException, Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			DBHdr db = new DBHdr(m_pool);
			conn = db.getConnection();
			// When the query holds an '@', auto-commit is switched off here and the finally block
			// commits before closing the connection.
			if (isDBLink(m_query)) {
				conn.setAutoCommit(false);
				LOG.fine("DB Link begin...");
			}
			// Executed as given, with any CLUSTER_SEQ or INSTANCE_ID value already concatenated in
			// by getQuery.
			pstmt = conn.prepareStatement(m_query);

			if (null != args && args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					pstmt.setString(i + 1, (String) args[i]);
				}
			}
			rs = pstmt.executeQuery();

			if (m_key.equals("CLUSTER_CONFIG")) {
				// 클러스터 설정 정보는 전역 프로퍼티에 직접 설정하도록 한다.
				replaceData(rs);
			} else {
				putData(rs);
			}

		} catch (SQLException e) {
			LOG.severe("########### DB Data Load SQL Error ############");
			LOG.severe(e.getMessage() + " => Query: " + m_query);
			throw e;
		} catch (Exception e) {
			LOG.severe("########### DB Data Load Exception ############");
			LOG.severe(e.getMessage() + "=> Query: " + m_query);
			throw e;
		} finally {
			// Each resource is closed in its own try so that a failing close is only logged and
			// does not stop the later closes; rs goes first, then pstmt, then the connection.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty Load() severe : finally - rs.close()");
				LOG.severe(e.toString());
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty Load() Error : finally - pstmt.close()");
				LOG.severe(e.toString());
			}
			try {
				if (conn != null) {
					// The inner try/finally closes the connection even when the commit for a '@'
					// query throws.
					try {
						if (isDBLink(m_query)) {
							conn.commit();
						}
					} finally {
						conn.close();
					}
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty Load()시 finally - conn.close()");
				LOG.severe(e.toString());
			}
		}
	}

	/**
	 * Each tables.table entry becomes a HashMap of the seven instance fields stored under its
	 * INSTANCE_ID; an entry with a repeated INSTANCE_ID replaces the earlier one.
	 */
	public synchronized void loadFile(XMLConfiguration config) {
		try {
			LOG.fine("########## Instance Config File Loading Start ##########");
			String[] metaInfo = { "INSTANCE_ID", "INSTANCE_IP", "INSTANCE_PORT", "CONTEXT_PATH", "MAX_USER",
					"BACKUP_ID", "RECOVERY_ID", };

			// configurationsAt returns one sub-configuration per matching element, so each loop
			// pass below reads one instance.
			List fields = config.configurationsAt("tables.table");

			String instance_id = null;
			String instance_ip = null;
			String instance_port = null;
			String context_path = null;
			String max_user = null;
			String backup_id = null;
			String recovery_id = null;

			HierarchicalConfiguration sub = null;
			Iterator it = fields.iterator();
			while (it.hasNext()) {
				sub = (HierarchicalConfiguration) it.next();
				instance_id = sub.getString(metaInfo[0]);
				instance_ip = sub.getString(metaInfo[1]);
				instance_port = sub.getString(metaInfo[2]);
				context_path = sub.getString(metaInfo[3]);
				max_user = sub.getString(metaInfo[4]);
				backup_id = sub.getString(metaInfo[5]);
				recovery_id = sub.getString(metaInfo[6]);
				// INSTANCE_ID를 키로 인스턴스 정보 HashMap을 등록
				HashMap<String, String> val = new HashMap<String, String>();
				val.put(metaInfo[0], instance_id);
				val.put(metaInfo[1], instance_ip);
				val.put(metaInfo[2], instance_port);
				// CONTEXT_PATH is added only when present, while the other six keys are put even
				// when their value is null.
				if (context_path != null) {
					val.put(metaInfo[3], context_path);
				}
				val.put(metaInfo[4], max_user);
				val.put(metaInfo[5], backup_id);
				val.put(metaInfo[6], recovery_id);
				super.setProperty(instance_id, val);

				// The per-instance summary goes to standard output, while start and end markers go
				// to the logger.
				System.out.println("================================");
				System.out.println(" *  INSTANCE_ID  : " + instance_id);
				System.out.println(" *  INSTANCE_IP  : " + instance_ip);
				System.out.println(" *  INSTANCE_PORT: " + instance_port);
				if (context_path != null) {
					System.out.println(" *  CONTEXT_PATH : " + context_path);
				}
				if (max_user != null) {
					System.out.println(" *  MAX_USER     : " + max_user);
				}
				if (backup_id != null) {
					System.out.println(" *  BACKUP_ID    : " + backup_id);
				}
			}
			System.out.println("================================");
			LOG.fine("########## Instance Config File Loading Done ##########");
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Global entries are stored first and local entries second, both keyed by SESSION_NAME, so a
	 * name listed in both sections ends up with its local entry.
	 */
	public synchronized void loadSessionFile(XMLConfiguration config) {
		try {
			LOG.fine("##### ALL_META_SESSION DBProperty File Loading Start #####");
			String[] metaInfo = { "SESSION_NAME", "VALUE_TYPE", };

			List globalFields = config.configurationsAt("global.table");
			List localFields = config.configurationsAt("local.table");

			String SESSION_NAME = null;
			String VALUE_TYPE = null;

			HierarchicalConfiguration sub = null;
			Iterator globalIt = globalFields.iterator();
			while (globalIt.hasNext()) {
				sub = (HierarchicalConfiguration) globalIt.next();
				SESSION_NAME = sub.getString(metaInfo[0]);
				VALUE_TYPE = sub.getString(metaInfo[1]);
				// HashMap에 등록
				HashMap<String, String> val = new HashMap<String, String>();
				val.put(metaInfo[0], SESSION_NAME);
				val.put(metaInfo[1], VALUE_TYPE);
				super.setProperty(SESSION_NAME, val);
				LOG.info("Global SESSION : " + SESSION_NAME + " [" + VALUE_TYPE + "]");
			}
			// Same storage shape as the global loop: a two-key map of SESSION_NAME and VALUE_TYPE.
			Iterator localIt = localFields.iterator();
			while (localIt.hasNext()) {
				sub = (HierarchicalConfiguration) localIt.next();
				SESSION_NAME = sub.getString(metaInfo[0]);
				VALUE_TYPE = sub.getString(metaInfo[1]);
				// HashMap에 등록
				HashMap<String, String> val = new HashMap<String, String>();
				val.put(metaInfo[0], SESSION_NAME);
				val.put(metaInfo[1], VALUE_TYPE);
				super.setProperty(SESSION_NAME, val);
				LOG.info("Local SESSION  : " + SESSION_NAME + " [" + VALUE_TYPE + "]");
			}
			LOG.fine("##### ALL_META_SESSION DBProperty File Loading Done #####");
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Reads only the global.table section, storing each SESSION_NAME with its name and VALUE_TYPE;
	 * errors are logged and not rethrown.
	 */
	public synchronized void loadGlobalSessionFile(XMLConfiguration config) {
		try {
			LOG.fine("##### GLOBAL_SESSION DBProperty File Loading Start #####");
			String[] metaInfo = { "SESSION_NAME", "VALUE_TYPE", };

			List fields = config.configurationsAt("global.table");

			String SESSION_NAME = null;
			String VALUE_TYPE = null;

			HierarchicalConfiguration sub = null;
			Iterator it = fields.iterator();
			while (it.hasNext()) {
				sub = (HierarchicalConfiguration) it.next();
				SESSION_NAME = sub.getString(metaInfo[0]);
				VALUE_TYPE = sub.getString(metaInfo[1]);
				// HashMap에 등록
				HashMap<String, String> val = new HashMap<String, String>();
				val.put(metaInfo[0], SESSION_NAME);
				val.put(metaInfo[1], VALUE_TYPE);
				super.setProperty(SESSION_NAME, val);
				LOG.info("Global SESSION : " + SESSION_NAME + " [" + VALUE_TYPE + "]");
			}
			LOG.fine("##### GLOBAL_SESSION DBProperty File Loading Done #####");
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Reads only the local.table section in the same way as loadGlobalSessionFile; errors are
	 * logged and not rethrown.
	 */
	public synchronized void loadLocalSessionFile(XMLConfiguration config) {
		try {
			LOG.fine("##### LOCAL_SESSION DBProperty File Loading Start #####");
			String[] metaInfo = { "SESSION_NAME", "VALUE_TYPE", };

			List fields = config.configurationsAt("local.table");

			String SESSION_NAME = null;
			String VALUE_TYPE = null;

			HierarchicalConfiguration sub = null;
			Iterator it = fields.iterator();
			while (it.hasNext()) {
				sub = (HierarchicalConfiguration) it.next();
				SESSION_NAME = sub.getString(metaInfo[0]);
				VALUE_TYPE = sub.getString(metaInfo[1]);
				// HashMap에 등록
				HashMap<String, String> val = new HashMap<String, String>();
				val.put(metaInfo[0], SESSION_NAME);
				val.put(metaInfo[1], VALUE_TYPE);
				super.setProperty(SESSION_NAME, val);
				LOG.info("Local SESSION : " + SESSION_NAME + " [" + VALUE_TYPE + "]");
			}
			LOG.fine("##### LOCAL_SESSION DBProperty File Loading Done #####");
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
	}

	/**
	 * Deploy된 Row부분만 reload한다
	 */
	public synchronized void reloadByRow(Vector addedPkV, Vector deletedPkV) throws Exception, SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DBHdr db = null;
		boolean result = true;
		try {
			// Re-reads the arguments so m_query is rebuilt from them before the row reload query,
			// if any, replaces it.
			setVars();
			db = new DBHdr(m_pool);
			if (m_rowReloadQuery != null) {
				m_query = m_rowReloadQuery;
			}
			// UNION 쿼리가 아닌 대상테이블만 부분 처리한다.
			if (m_query.toUpperCase().indexOf("UNION") < 0) {
				try {
					conn = db.getConnection();
					// 삭제로직
					for (int i = 0; deletedPkV != null && i < deletedPkV.size(); i++) {
						String pks = (String) deletedPkV.elementAt(i);
						result = true;
						if (m_key.equals("W_COMPONENT_CONFIG")) {// 컴포넌트인 경우
							if (isEngineComponent(pks)) {
								LOG.info(pks + " ===> 엔진에서 사용되는 컴포넌트 이므로 삭제에서 제외함.");
								result = false;
							}
						}
						if (result) {
							remove(pks);
							LOG.fine("DBProperty-reloadByRow()호출 삭제 : " + pks + " removed");
						}
					}
					// 추가로직.
					for (int i = 0; addedPkV != null && i < addedPkV.size(); i++) {
						String pks = (String) addedPkV.elementAt(i);
						// getPreparedQuery returns a two-element array: the SQL to prepare at
						// index 0 and its bind values as an Object[] at index 1, each bound as a
						// String.
						Object[] queryInfo = PropertyUtil.getPreparedQuery(m_query, pks);
						String _query = (String) queryInfo[0];

						LOG.fine("DBProperty-reloadByRow()호출(추가할 정보) :" + m_key + "===>" + _query);
						pstmt = conn.prepareStatement(_query);

						Object[] args = (Object[]) queryInfo[1];
						for (int j = 0; args != null && j < args.length; j++) {
							LOG.fine("DBProperty-reloadByRow()호출 Param Set String : " + (j + 1) + "===>" + args[j]);
							pstmt.setString(j + 1, (String) args[j]);
						}

						rs = pstmt.executeQuery();
						// putData stores each returned row under its first column value, replacing
						// any entry that already has that key.
						putData(rs);
						// Closed per iteration because pstmt and rs are reassigned each pass; the
						// finally block covers whatever is left open after an error.
						if (rs != null) {
							rs.close();
						}
						if (pstmt != null) {
							pstmt.close();
						}
					}// end 추가로직
				} catch (SQLException e) {
					LOG.severe("부분단위 reloadByRow()수행중 SQL Exception 발생" + e.getMessage());
					// Only this error code leads to a full reload instead of a rethrow; removals
					// already applied stay, and reload then rebuilds the whole table anyway.
					if (e.getMessage().indexOf("ORA-00918") >= 0) {// ORA-00918:
																	// 열의 정의가
																	// 애매합니다.
						LOG.severe("DBProperty-reloadByRow()호출(Join쿼리 전체 reload) : " + m_key + "===>" + m_query
								+ ":" + m_multiple);

						reload();
					} else {
						throw e;
					}
				} catch (Exception e) {
					LOG.severe("부분단위 reloadByRow()수행중 Exception 발생" + e.getMessage());
					throw e;
				}
			} else {
				LOG.severe("DBProperty-reloadByRow()호출(UNION 쿼리 전체 reload) : " + m_key + "===>" + m_query + ":"
						+ m_multiple);
				reload();
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty-reloadByRow() filnally절 rs.close(); 에서 에러 발생");
				LOG.severe(e.toString());
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty-reloadByRow() filnally절 pstmt.close();에서 에러 발생");
				LOG.severe(e.toString());
			}
			try {
				if (conn != null) {
					// The connection is opened only for the partial path, so it stays null in the
					// UNION branch and nothing is closed there.
					conn.close();
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty-reloadByRow() filnally절 conn.close();에서 에러 발생");
				LOG.severe(e.toString());
			}
		}
	}

	/**
	 * 메모리 배포시에 Deploy된 Row부분만 reload한다.
	 */
	public synchronized void reloadByDeployRow(Vector addedPkV, Vector deletedPkV) throws Exception, SQLException {
		Connection conn = null;
		DBHdr db = null;
		try {
			setVars();
			db = new DBHdr(m_pool);
			if (m_rowReloadQuery != null) {
				m_query = m_rowReloadQuery;
			}
			// UNION 쿼리가 아닌 대상테이블만 부분 처리한다.
			if (m_query.toUpperCase().indexOf("UNION") < 0) {
				try {
					// 삭제로직
					if (m_key.equals("W_COMPONENT_CONFIG")) {// 컴포넌트인 경우는
																// 삭제하지 않습니다.
						LOG.info(m_key + "==> 메모리는 메모리 배포시 삭제 조건이 있더라도 삭제하지 않습니다. ");
					} else {// 그 외에는 삭제 대상 키를 제거함.
						for (int i = 0; deletedPkV != null && i < deletedPkV.size(); i++) {
							String pks = (String) deletedPkV.elementAt(i);
							remove(pks);
							LOG.info("DBProperty-reloadByDeployRow()호출 삭제 : " + pks + " removed");
						}
					}
					// 추가로직.
					String _query = "";
					Vector<Vector<String>> where = new Vector<Vector<String>>();
					Vector<String> chunk = new Vector<String>();
					// The IN condition is added with AND, so m_query must already contain a WHERE
					// clause; with ORDER BY it goes before the first ORDER BY, e.g. "... WHERE X=1
					// ORDER BY ID" and key COMPONENT_ID give "... WHERE X=1  AND COMPONENT_ID IN (
					// IN_PARAM ) ORDER BY ID".
					if (addedPkV != null && addedPkV.size() > 0) {
						int index = m_query.toUpperCase().indexOf("ORDER BY");
						if (index >= 0) {
							String temp = m_query.substring(index);
							_query = m_query.substring(0, index) + " AND " + m_memoryKey + " IN ( IN_PARAM ) " + temp;
						} else {
							_query = m_query + " AND " + m_memoryKey + " IN ( IN_PARAM )";
						}
					}

					// 오라클 IN 절 최대 조건1000개 이므로 1,000 건씩 으로 나눔.
					for (int i = 0; addedPkV != null && i < addedPkV.size(); i++) {
						String pks = (String) addedPkV.elementAt(i);
						chunk.add(pks);
						if (chunk.size() == 1000) {
							where.add(chunk);
							chunk = new Vector<String>();
						}
					}
					// 나머지 가 남아있을경우.
					if (chunk.size() > 0) {
						where.add(chunk);
					}
					// The connection is opened even with no added keys; where is then empty and
					// the loop below does nothing.
					if (conn == null) {
						conn = db.getConnection();
					}

					LOG.info("갱신 쿼리 ===> " + _query);
					for (int j = 0; where != null && j < (where.size()); j++) {
						LOG.fine("DBProperty-reloadByDeployRow()호출 Param Set String : " + (j + 1) + "===>"
								+ where.get(j).toString());
						Vector<String> params = where.get(j);
						StringBuilder marks = new StringBuilder();
						for (int k = 0; k < params.size(); k++) {
							if (k > 0) {
								marks.append(",");
							}
							marks.append("?");
						}
						// For a chunk of three keys IN_PARAM becomes "?,?,?", and the keys are
						// bound in chunk order below.
						String tmpquery = _query.replace("IN_PARAM", marks.toString());
						LOG.info("tmpquery ==>" + tmpquery);
						PreparedStatement stmt = null;
						ResultSet rs = null;
						try {
							stmt = conn.prepareStatement(tmpquery);
							for (int k = 0; k < params.size(); k++) {
								stmt.setString(k + 1, params.get(k));
							}
							rs = stmt.executeQuery();
							putData(rs);
						} catch (Exception e) {
							LOG.severe(e.toString());
							throw e;
						} finally {
							try {
								if (rs != null) {
									rs.close();
								}
							} catch (SQLException e) {
								LOG.severe(e.toString());
								throw e;
							}
							try {
								if (stmt != null) {
									stmt.close();
								}
							} catch (SQLException e) {
								LOG.severe(e.toString());
								throw e;
							}
						}
					}// end for
				} catch (SQLException e) {
					LOG.severe("부분단위 reloadByDeployRow()수행중 SQL Exception 발생" + e.getMessage());
					if (e.getMessage().indexOf("ORA-00918") >= 0) {// ORA-00918:
																	// 열의 정의가
																	// 애매합니다.
						LOG.severe("DBProperty-reloadByDeployRow()호출(Join쿼리 전체 reload) : " + m_key + "===>"
								+ m_query + ":" + m_multiple);
						try {
							reload();
						} catch (Exception e1) {
							LOG.severe(e1.toString());
							throw new Exception(e1 + " ==>" + m_key + " 메모리 ORA-00918 에러 발생하여 전체 reload() 도중 또 에러발생함.");
						}
						// 전체 reload() 후에도 예외를 상위로 전달한다.
						throw new Exception(e + " ==>" + m_key + " 메모리 부분로드중 에러  발생하였으나 전체 reload()함.");
					}
					try {
						reload();
					} catch (Exception e1) {
						LOG.severe(e1.toString());
						throw new Exception(e1 + " ==>" + m_key + " 메모리 부분로드중 에러 발생하여 전체 reload() 도중 또 에러발생함.");
					}
					// 전체 reload() 후에도 예외를 상위로 전달한다.
					throw new Exception(e + " ==>" + m_key + " 메모리 부분로드중 에러  발생하였으나 전체 reload()함.");
				} catch (Exception e) {
					LOG.severe("부분단위 reloadByDeployRow()수행중 Exception 발생" + e);
					try {
						reload();	
					} catch (Exception e1) {
						LOG.severe(e1.toString());
						throw new Exception(e1 + " ==>" + m_key + " 메모리 부분로드중 에러 발생하여 전체 reload() 도중 또 에러발생함.");
					}
					// 전체 reload() 후에도 예외를 상위로 전달한다.
					throw new Exception(e + " ==>" + m_key + " 메모리 부분로드중 에러  발생하였으나 전체 reload()함.");
				}

			} else {
				LOG.severe("DBProperty-reloadByDeployRow()호출(UNION 쿼리 전체 reload) : " + m_key + "===>" + m_query
						+ ":" + m_multiple);
				try {
					// A UNION query is always reloaded in full, and only a failure of that reload
					// is thrown to the caller.
					reload();
				} catch (Exception e1) {
					LOG.severe(e1.toString());
					throw new Exception(e1 + " ==>" + m_key + " UNION 쿼리 전체 reload() 도중 에러발생함.");
				}
			}
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.severe("DBProperty-reloadByDeployRow() filnally절 conn.close();에서 에러 발생");
				LOG.severe(e.toString());
			}
		}

	}

	@Override
	public synchronized void reload() throws Exception {
		try {
			// Failures are logged and rethrown with m_key in the message, so the caller can tell
			// which property set failed.
			this.reloadByCopy();
		} catch (Exception e) {
			LOG.severe(e.toString());
			throw new Exception(e + " ==>" + m_key + " 메모리 전체 reload()시도중 에러발생함.");
		}
	}

	/**
	 * 새 DBProperty에 다시 로딩한 뒤 현재 객체의 내용을 교체한다. 객체 자체는 그대로 유지되므로 기존 레퍼런스가
	 * 끊어지지 않는다.
	 * 
	 * @throws Exception
	 */
	public synchronized void reloadByCopy() throws Exception {
		try {
			// The copy is built from getArgs() after reloadArg, so the fresh DBProperty runs its
			// query with the arguments that are current at this point.
			reloadArg();
			DBProperty prop = new DBProperty();
			// init on the new object runs the full query; if it throws, this object's entries are
			// left untouched because clearing happens only afterwards.
			prop.init(getArgs());
			if (m_key.equals("W_COMPONENT_CONFIG")) {
				LOG.info("########## reloadByCopy()-Engine 컴포넌트 Load 시작 ############");
				// 엔진에서 사용하는 컴포넌트는 별도로 DB에서 로딩한다.
				loadEngineComponent(prop);
				LOG.info("########## reloadByCopy()-Engine 컴포넌트 Load 종료 ############");
			}
			// Clearing and refilling the same object keeps every holder of this reference pointing
			// at the new entries.
			super.clear();
			super.putAll(prop);
		} catch (Exception e) {
			LOG.severe(e.toString());
			throw e;
		}
	}
	
	
	@Override
	public Object getProperty(String key) {
		return super.getProperty(key);
	}
	
	

	/**
	 * 그룹핑대상 Property에 대한 HashMap형식으로 Hashtable에 저장. 이때, Hashtble의 key는 그룹핑 대상
	 * 테이블의 Unique한 값이 key가 되구 value는 HashMap이 된다.
	 * 
	 * @param key
	 *            (그룹핑대상 테이블의 Key)
	 * @param group
	 *            (그룹핑대상 테이블의 WHERE조건이 된 값)
	 * @param value
	 *            (Hashmap에 담을 객체)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void addHashMap(String key, String group, Object value) {
		// An existing value under key must already be a HashMap; group maps to value inside it, so
		// a repeated group replaces its earlier value.
		HashMap map;
		
		if(getMemoryProperty(key) != null){
			map = (HashMap) getMemoryProperty(key);
		}else{
			map = new HashMap();
		}
		map.put(group, value);
		super.setProperty(key, map);
	}

	/**
	 * 그룹핑대상 Property에 대한 Vector형식으로 Hashtable에 저장. 이때, Hashtble의 key는 그룹핑 대상
	 * 테이블의 Unique한 값이 key가 되구 value는 Vector가 된다.
	 * 
	 * @param key
	 *            (그룹핑대상 테이블의 Key)
	 * @param group
	 *            (그룹핑대상 테이블의 WHERE조건이 된 값)
	 * @param value
	 *            (Vector에 담을 객체)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void addGrouping(String key, String group, Object value) {
		// Rows (A, g1), (A, g1), (A, g2) in turn leave A holding {g1: [row1, row2], g2: [row3]};
		// an existing value under key must be a HashMap of Vectors.
		HashMap map;
		Vector v;
		if(getMemoryProperty(key) != null){
			map = (HashMap) getMemoryProperty(key);
			v = (Vector) map.get(group);
			if (v == null) {
				v = new Vector();
			}
		}else{
			map = new HashMap();
			v = new Vector();
		}
		v.add(value);
		map.put(group, v);
		super.setProperty(key, map);
	}

	/**
	 * Where절 처리가 필요한 Property에 대한 Vector형식으로 Hashtable에 저장. 이때, Hashtble의 key는
	 * Unique한 값이 key가 되구 value는 Vector가 된다.
	 * 
	 * @param key
	 *            (Vector에 담을 Object를 식별하기 위한 key)
	 * @param value
	 *            (Vector에 담을 객체)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void addMultiple(String key, Object value) {
		// Each call appends to the Vector already stored under key, or starts a new one; an
		// existing value must be a Vector.
		Vector v;
		if(getMemoryProperty(key) != null){
			v = (Vector) getMemoryProperty(key);
		}else{
			v = new Vector();
		}
		v.add(value);
		super.setProperty(key, v);
	}

	/**
	 * DBLink를 사용하는지의 여부를 판단한다.
	 * 
	 * @param query
	 *            체크할 쿼리
	 * @return 쿼리에 DBLink(@) 표기가 있으면 true, 아닌 경우 false
	 */
	private boolean isDBLink(String query) {
		// Only an '@' after the first character counts, so "A@B" is true and "@B" is false.
		if (query.indexOf("@") > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 설정파일에 따라 group명의 HashMap 또는 그룹핑 처리된 Vector 등에 저장한다.
	 * 
	 * @param key
	 *            값을 저장할 Table의 키 이름
	 * @param group
	 *            그룹명을 구성할 WHERE 조건 문자열
	 * @param val
	 *            map에 저장한 HashMap 타입의 값 또는 그룹핑된 Vector 타입의 값 또는 Vector 타입의 값
	 */
	protected void setByType(String key, String group, Object val) {
		// A null group disables grouping: in "grouping" mode with group null, none of the branches
		// match and the value is stored with a plain setProperty.
		if (group != null && m_multiple.equals("grouping")) {
			// 그룹핑 가능한 Property
			addGrouping(key, group, val);
		} else if (m_multiple.equals("hashmap")) {
			// group별 HashMap으로 저장하는 Property
			addHashMap(key, group, val);
		} else if (m_multiple.equals("true")) {
			// 여러 값을 Vector로 저장하는 Property
			addMultiple(key, val);
		} else {
			super.setProperty(key, val);
		}
	}

	/**
	 * 로딩된 정보를 IProperty에 셋팅한다.
	 * 
	 * @param rs
	 *            ResultSet객체
	 */
	protected void replaceData(ResultSet rs) throws Exception {
		// Reads only the first row; each column label is translated by getPropKeyName and its
		// value written, with null turned into an empty string.
		LOG.fine("========== Set Selected Data begin ==========");
		String propKey = null;
		String propValue = null;
		// Values go to the global PropertyHdr instance, not into this object's own table.
		IProperty prop = PropertyHdr.getInstance();
		ResultSetMetaData rsMeta = rs.getMetaData();
		if (rs.next()) {
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				propKey = rsMeta.getColumnLabel(i);
				propValue = rs.getString(i);
				propValue = (propValue == null) ? "" : propValue;
				LOG.fine("<<SET>> " + getPropKeyName(propKey) + "\t: " + propValue);
				prop.setProperty(getPropKeyName(propKey), propValue);
			}
		}
		LOG.fine("========== Set Selected Data end   ==========");
	}

	/**
	 * 로딩된 정보를 IProperty에 셋팅한다.
	 * 
	 * @param rs
	 *            ResultSet객체
	 */
	protected void putData(ResultSet rs) throws Exception {
		// Each row becomes a map from column label to string value, with null stored as an empty
		// string, keyed by the first column's value; m_multiple is not consulted here.
		LOG.fine("========== Set Selected Data begin ==========");
		ResultSetMetaData rsMeta = rs.getMetaData();
		String rsVal = "";
		boolean doNext = rs.next();
		while (doNext) {
			// 첫 번째 컬럼 값을 키로 컬럼명-값 HashMap을 등록
			HashMap<String, String> hashVal = new HashMap<String, String>();
			for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
				rsVal = rs.getString(i);
				LOG.fine("<<SET>> " + rsMeta.getColumnLabel(i) + "\t: " + rsVal);
				hashVal.put(rsMeta.getColumnLabel(i), rsVal == null ? "" : rsVal);
			}
			// A later row with the same first column value replaces the earlier one, so that
			// column should be unique in the result.
			super.setProperty(rs.getString(1), hashVal);
			doNext = rs.next();
			if (doNext) {
				LOG.fine("------------------------------------");
			}
		}
		LOG.fine("========== Set Selected Data end   ==========");
	}

	/**
	 * 로딩된 정보를 IProperty에 셋팅한다.(CLOB처리)
	 * 
	 * @param rs
	 *            ResultSet객체
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void putData2(ResultSet rs) throws Exception {
		// Unlike putData, values keep their JDBC object type and are stored through setByType, so
		// m_multiple decides their storage form.
		LOG.fine("############ DBProperty PutData2 시작 ############");
		ResultSetMetaData rsMeta = rs.getMetaData();
		Reader reader = null;
		// With two or more columns, column 1 is the key and column 2 is the group passed to
		// setByType.
		if (rsMeta.getColumnCount() >= 2) {
			while (rs.next()) {
				HashMap<String, Object> hashVal = new HashMap<String, Object>();

				for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
					Object obj = rs.getObject(i);
					if (obj instanceof Clob) {
						try {
							reader = ((Clob) obj).getCharacterStream();
							int nchars = 0;
							// The CLOB is read through a 10 KB buffer until read returns -1, so a
							// value of 25,000 characters takes three reads.
							char[] buffer = new char[10 * 1024];
							StringBuilder result = new StringBuilder();
							while ((nchars = reader.read(buffer)) != -1) {
								result.append(buffer, 0, nchars);
							}
							obj = result.toString();
						} catch (Exception e) {
							LOG.severe("DBProperty PutData시 severe 발생");
							LOG.severe(e.toString());
						} finally {
							if (reader != null) {
								reader.close();
							}
						}// end clob처리
					}
					hashVal.put(rsMeta.getColumnLabel(i), obj == null ? "" : obj);
				}
				setByType(rs.getString(1), rs.getString(2), hashVal);
			}
		} else {// 컬럼이 1개인 경우는 group 없이 처리한다.
			while (rs.next()) {
				HashMap<String, Object> hashVal = new HashMap<String, Object>();
				Object obj = rs.getObject(1);
				if (obj instanceof Clob) {
					try {
						reader = ((Clob) obj).getCharacterStream();
						int nchars = 0;
						char[] buffer = new char[10 * 1024];
						StringBuilder result = new StringBuilder();
						while ((nchars = reader.read(buffer)) != -1) {
							result.append(buffer, 0, nchars);
						}
						obj = result.toString();
					} catch (Exception e) {
						LOG.severe("DBProperty PutData시 severe 발생");
						LOG.severe(e.toString());
					} finally {
						if (reader != null) {
							reader.close();
						}
					}
				}
				hashVal.put(rsMeta.getColumnLabel(1), obj == null ? "" : obj);
				setByType(rs.getString(1), null, hashVal);
			}
		}
		LOG.fine("############ DBProperty PutData 종료 ############");
	}

	/**
	 * 엔진에서 사용하는 컴포넌트에 대해서 DB로부터 재 로딩한다.<br>
	 * 엔진에서 사용하는 컴포넌트가 복수개 일 경우 컴포넌트 ID에 쉼표(,) 를 구분자 사용 <br>
	 * 
	 * @param prop
	 *            컴포넌트 정보를 담을 DBProperty
	 * @throws Exception
	 */
	private synchronized void loadEngineComponent(DBProperty prop) throws Exception {
		// Fills prop, not this object, using prop's pool and row reload query, one query per ID
		// listed in ssc.engine.component.memoryUploadId.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DBHdr db = null;
		try {
			String componentId = PropertyHdr.getInstance().getString("ssc.engine.component.memoryUploadId");
			String[] componentList = null;
			if (componentId != null) {
				// IDs are split on commas without trimming, so "C1,C2" queries for C1 and C2,
				// while "C1, C2" queries for " C2" with its leading space.
				componentList = componentId.split(",");
			}
			if (componentList != null && componentList.length > 0) {
				db = new DBHdr(prop.m_pool);
				conn = db.getConnection();
				for (int i = 0; i < componentList.length; i++) {
					// Each ID is wrapped as COMPONENT_ID='C1' before PropertyUtil.getPreparedQuery
					// turns it into a query and bind values.
					String pks = "COMPONENT_ID='" + componentList[i] + "'";
					Object[] queryInfo = PropertyUtil.getPreparedQuery(prop.m_rowReloadQuery, pks);
					String _query = (String) queryInfo[0];

					LOG.fine("engine에서 사용하는 컴포넌트(추가할 정보) : ===>" + _query);
					pstmt = conn.prepareStatement(_query);

					Object[] args = (Object[]) queryInfo[1];
					for (int j = 0; args != null && j < args.length; j++) {
						LOG.fine("engnine 컴포넌트 ID  Param Set String : " + (j + 1) + "===>" + args[j]);
						pstmt.setString(j + 1, (String) args[j]);
					}

					rs = pstmt.executeQuery();
					prop.putData(rs);
					// Closed per iteration because rs and pstmt are reassigned on the next pass;
					// the finally block closes any still open after an error.
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				}
			}
		} catch (SQLException e) {
			LOG.severe("engine 컴포넌트 load중 SQLException 발생");
			throw e;
		} catch (Exception e) {
			LOG.severe("engine 컴포넌트 load중 Exception 발생");
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				LOG.severe(" filnally절 rs.close(); 에서 에러 발생");
				LOG.severe(e.toString());
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				LOG.severe("filnally절 pstmt.close();에서 에러 발생");
				LOG.severe(e.toString());
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.severe(" filnally절 conn.close();에서 에러 발생");
				LOG.severe(e.toString());
			}
		}

	}

	/**
	 * 컴포넌트 로딩중에 삭제대상 row PK값을 전달하면 엔진에서 사용하는 컴포넌트의 경우 삭제가 되지 못하도록 함.< br>
	 * 
	 * @param pks
	 *            삭제대상 row PK값
	 * @return 엔진에서 사용하는 컴포넌트이면 true
	 * @throws Exception
	 */
	private boolean isEngineComponent(String pks) throws Exception {
		// Checks for an exact match in the comma-separated list; any exception while reading or
		// splitting the property is logged and the method returns false, so the row is then
		// removed.
		boolean result = false;
		String componentId = "";
		try {
			componentId = PropertyHdr.getInstance().getString("ssc.engine.component.memoryUploadId");
			if (Arrays.asList(componentId.split(",")).contains(pks)) {
				LOG.info("컴포넌트 ID ==> " + pks + "는 Engine컴포넌트 입니다.");
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			LOG.severe(e.toString());
		}
		return result;
	}

}
