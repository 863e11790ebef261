/*
 * Runs SQL over JDBC and converts the results into QResultSet, Hashtable or DataSet objects.
 * Connections come from a JNDI DataSource, from a driver-based pool, or from DriverManager,
 * depending on the configured driver type. Each execute method uses the instance's internal
 * connection when one is open; otherwise it opens a connection for that single call and closes it
 * in finally. begin, makeInternalConnection and getMetaData set up that internal connection,
 * commit and rollback act on it, and end or closeInternalConnection release it. getConnection and
 * close manage a separate connection field that the execute methods never read. The JNDI factory
 * name is static, so every constructor call overwrites it for all instances.
 */
package ssc.fundamental.db;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import ssc.fundamental.property.IProperty;
import ssc.fundamental.property.PropertyHdr;

/**
 * 데이터베이스 연걸과 SQL구문을 실행시켜주는 핸들러
 */
public class DBHdr {
    /** 로거 객체 */
    private static final Logger LOG = Logger.getLogger(DBHdr.class.getName());
    
    /**
     * The connection mode of this DBHdr. The static fields below are shared by every DBHdr.
     */
    private String m_driverType = "DataSource";
    /**
     * Means different things per mode: the JNDI lookup name in DataSource mode and the pool suffix
     * in ConnectionPool mode. The direct DriverManager path ignores it and reads the name from
     * properties instead. Stays empty when the constructor gets null.
     */
    private String m_dbName = "";
    /**
     * Handed out by getConnection and released by close or finalize. No execute method reads it,
     * so SQL run through the execute methods does not share this connection's transaction.
     */
    private Connection m_con = null;
    /**
     * Shared connection for multi-statement work. While it is open, every execute method runs on
     * it and leaves it open. While it is null or closed, each call opens and closes its own
     * connection.
     */
    private Connection m_internalCon = null;
    private String m_wasType;
    /**
     * Static and reassigned by every constructor, so the value last loaded applies to
     * getUserTransaction and to any Context built afterwards, across all instances.
     */
    private static String m_dbContext = "weblogic.jndi.WLInitialContextFactory";
    /**
     * Together with m_connectType, only used in ConnectionPool mode. The URL is m_connectType, a
     * colon, then m_dbName.
     */
    private static String m_driver = "weblogic.jdbc20.pool.Driver";
    private static String m_connectType = "jdbc20:weblogic:pool";
    private IProperty m_props;
    /**
     * Built lazily on first use by getContext and then reused. A later change to the static
     * m_dbContext does not affect an already-built context.
     */
    private Context m_ctx = null;

    /**
     * 데이터베이스명을 인자로 하여 초기화 한다.
     * @param dbname 데이터베이스명 
     */
    public DBHdr(String dbname) {
        // A null name leaves the field at its empty default, so later string concatenations and
        // lookups never see null.
        if (dbname != null) {
        	m_dbName = dbname;
        }
        // Failures here are only logged. The object is still created, and any field not yet
        // assigned keeps its default, for example driver type "DataSource".
        try {
            if (m_props == null) {
                m_props = PropertyHdr.getInstance();
            }
            if (m_props != null) {
            	// This property sets the driver type of this instance. Its value selects the branch
            	// in makeConnection: "DataSource", "ConnectionPool", or
            	// anything else for a direct DriverManager connection.
            	m_driverType = m_props.getString("ssc.db.connection.type");
            	m_wasType = m_props.getString("ssc.db.wasType", "weblogic");
            	m_dbContext =
                    m_props.getString("ssc.db.context", "weblogic.jndi.WLInitialContextFactory");
            }
        } catch (Exception e) {
            LOG.severe("DBHdr 초기화중 에러 발생....");
        }
    }

    /** 
     *  간혹 getConnection()으로 열린채로 있는 Connection close시킨다.
     * @throws Throwable SQL예외
     */
    protected void finalize() throws Throwable {
        // Closes both connection fields as a last resort for callers that never called close or
        // end. Errors are logged and not rethrown.
        try {
            if (m_con != null) {
                m_con.close();
                m_con = null;
            }
            if (m_internalCon != null) {
                m_internalCon.close();
                m_internalCon = null;
            }
        } catch (Exception e) {
            LOG.severe("DBHdr finalize()메소드 에서 에러발생....");
        }
    }

    /** 
     *  데이터베이스 Connection을 생성한다.
     *  @return Connection java.sql.Connection
     *  @throws Exception Exception SQL예외
     */
    public Connection getConnection() throws Exception {
        // Reuses the held connection if there is one; see getConnection(boolean).
        return getConnection(false);
    }

    /** 
     *  데이터베이스 Connection을 생성한다.
     *  @param isNew true이면 새 Connection을 생성한다(열린 Connection이 이미 있으면 예외).
     *  @return Connection java.sql.Connection
     *  @throws Exception Exception SQL예외
     */
    public Connection getConnection(boolean isNew) throws Exception {
        // With isNew, an open held connection is an error; a null or closed one is replaced by a
        // new connection.
        if ((isNew) && !(m_con == null || (m_con != null && m_con.isClosed()))) {
            throw new SQLException(" getConnection이 이미 수행됨");
        }
        // Without isNew, any non-null held connection is returned as is. Its closed state is not
        // checked here, so a connection closed elsewhere is returned unchanged.
        if (!isNew && m_con != null) {
            return m_con;
        }
        try {
        	m_con = makeConnection();
        } catch (Exception e) {
            LOG.severe(e.toString());
            throw e;
        }
        return m_con;
    }

    /** 
     *  실제 데이터베이스 Connection을 생성한다.
     *  @return Connection java.sql.Connection
     *  @throws Exception Exception SQL예외
     */
    private Connection makeConnection() throws Exception {
        // Builds a fresh connection on every call; caching is done by the callers, in m_con or
        // m_internalCon.
        Connection conn = null;
        try {
            // The mode check ignores case here, so "datasource" and "DataSource" both select the
            // JNDI path.
            if (m_driverType.equalsIgnoreCase("DataSource")) {
            	DataSource ds = getDataSource();
                if (ds == null) {
                    throw new SQLException(m_dbName + " DataSource is not found");
                }
                conn = ds.getConnection();
                if (conn == null) {
                    throw new SQLException(m_dbName + " DataSource에서 connection을 얻지못함");
                }
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine(m_dbName + " Connected OK!!");
                }
            } else if (m_driverType.equalsIgnoreCase("ConnectionPool")){
            	// Loads the pool driver class reflectively and asks it directly for a connection.
            	// A null result from connect is turned into an SQLException so callers never
            	// receive null.
            	Driver myDriver = 
            			(Driver) Class.forName(m_driver).newInstance();
                conn = myDriver.connect(m_connectType + ":" + m_dbName, null);
                if (conn == null) {
                    throw new SQLException(m_dbName + " connectionPool not found");
                }
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine(m_dbName + "  ConnectionPool을  이용 Connection을 생성함.");
                }
            } else {
            	if (LOG.isLoggable(Level.FINE)) {
            		LOG.fine("Connect to Database on JDBC thin driver");
            	}
            	// Direct mode reads all connection settings from properties on each call, so a
            	// property change takes effect on the next connection without creating a new
            	// DBHdr.
            	String dbDriver = m_props.getString("ssc.db.driver");
            	String dbUrl = m_props.getString("ssc.db.url");
            	String dbName = m_props.getString("ssc.db.name");
            	String dbUser = m_props.getString("ssc.db.user");
            	String dbPasswd = m_props.getString("ssc.db.passwd");
            
            	Class.forName(dbDriver);
            	
            	String connString = dbUrl;
            	// The check only matches when the marker text appears after the first character of
            	// the driver class name. Matching drivers get user and password embedded in the
            	// URL, and the FINE log line leaves the password out.
            	if (dbDriver.indexOf("derby") > 0) {
            		connString += dbName + ";user=" + dbUser + ";password=" + dbPasswd;
            		if (LOG.isLoggable(Level.FINE)) {
            			LOG.fine("Connection String : " + dbUrl + dbName + ";user=" + dbUser);
            		}
            		conn = DriverManager.getConnection(connString);
            	} else {
            		// Every other driver receives the credentials as separate arguments, with the
            		// URL used unchanged.
            		conn = DriverManager.getConnection(connString, dbUser, dbPasswd);
            	}
            }
            return conn;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * UserTransaction객체를 구한다. 
     * @return javax.transaction.UserTransaction
     * @throws Exception Exception
     */
    public static UserTransaction getUserTransaction() throws Exception {
        // Builds a new InitialContext on each call rather than using any instance's cached m_ctx,
        // because the method is static. It uses whatever factory name the most recent constructor
        // stored.
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, m_dbContext);
        Context ctx = new InitialContext(env);
        return (UserTransaction) ctx.lookup("javax.transaction.UserTransaction");
    }

    /**
     * Context객체를 생성한다.
     * @return JNDI Context
     * @throws Exception Exception
     */
    private Context getContext() throws Exception {
        // Created once per instance; the same context serves later DataSource and UserTransaction
        // lookups.
        if (m_ctx == null) {
            Hashtable<String, Object> env = new Hashtable<>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, m_dbContext);
            m_ctx = new InitialContext(env);
        }
        return m_ctx;
    }

    /**
     * DataSource객체를 얻는다
     * @return DataSource
     * @throws Exception NamingException
     */
    private DataSource getDataSource() throws Exception {
        DataSource ds = null;
        try {
            // The name looked up is m_dbName, so with the default empty name the lookup targets
            // the context's root entry.
            ds = (DataSource) getContext().lookup(m_dbName);
            return ds;
        } catch (NamingException ne) {
            LOG.severe(ne.toString());
            throw ne;
        }
    }

    /** 
     *  DataSource타입을 설정한다.
     * @param driverType 드라이버 타입
     */
    public void setDriverType(String driverType) {
        // Overrides the value read from properties and affects every later makeConnection, begin,
        // commit, rollback and makeInternalConnection call on this instance.
        m_driverType = driverType;
    }

    /**
     * 데이터베이스 실제 Connection 객체를 반환
     * @return 열려있는 내부 Connection, 없으면 null
     * @throws SQLException SQL예외
     */
    public Connection getInternalConnection() throws SQLException {
        // Returns null instead of a closed connection, so callers can test for an active shared
        // connection with a single null check.
        if (m_internalCon != null && !m_internalCon.isClosed()) {
            return m_internalCon;
        } else {
            return null;
        }
    }

    /**
     * 입력받은 문자열이 "::"로 된 문자열이 들어왔다면 "::"이후 문자열만 추출하고, 아니면 그대로 반환.
     * @param queryStr query String
     * @return 실행할 쿼리 문자열
     */
    private String getQuery(String queryStr) {
        // Only the first "::" counts: everything before it is dropped and everything after it,
        // including any further "::", is kept. For example, "q1::SELECT a FROM t" yields "SELECT a
        // FROM t", and text with no "::" passes through unchanged.
        if (queryStr.indexOf("::") == -1) {
            return queryStr;
        } else {
            return queryStr.substring(queryStr.indexOf("::") + 2, queryStr.length());
        }
    }
    
    /**
     * 데이터베이스 Connection을 반납함.
     * @throws SQLException 예외
     */
    public void close() throws SQLException {
        // Releases only the connection from getConnection. An internal connection opened by begin
        // or makeInternalConnection stays open until end or closeInternalConnection.
        if (m_con != null) {
            m_con.close();
            m_con = null;
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("DBHdr close() 에서 Connection을 반환함.");
            }
        } else {
        	if (LOG.isLoggable(Level.FINE)) {
        		LOG.fine("Connection이 이미 반환됨.");
        	}
        }
    }
    
    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문 
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */
    public QResultSet executeQuery(String sql) throws SQLException {
        // Uses timeout 0, which JDBC treats as no limit, skips no rows and requests all rows (-1).
        return executeQuery(sql, 0, 0, -1);
    }     
    
    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param skipCount 건너뛸 건수
    * @param getCount 조회건수(-1일경우는 모든건수)
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */    
    public QResultSet executeQuery(String sql, int skipCount, int getCount) throws SQLException {
        // Passes 0 as the timeout, so the (sql, int, int) overload means skip/get counts, not
        // timeout.
        return executeQuery(sql, 0, skipCount, getCount);
    }  
    
    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */   
    public QResultSet executeQuery(String sql, int seconds) throws SQLException {
         // The single int is the timeout in seconds; paging defaults to skipping none and taking
         // all.
         return executeQuery(sql, seconds, 0, -1);
    }  

    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @param skipCount 건너뛸 건수
    * @param getCount 조회건수(-1일경우는 모든건수)
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */              
    public QResultSet executeQuery(String sql, int seconds, int skipCount, int getCount) throws SQLException {
        Connection localCon = null;
        Statement stmt = null;
        ResultSet rset = null;
        QResultSet rsw = null;
        
        try {
            // A per-call connection is kept in localCon so that finally closes it. A shared
            // internal connection is never stored there and so stays open for the caller.
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 executeQuery 를 호출함");
                }
            } else {
                stmt = m_internalCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("외부 Connection을 생성후 executeQuery 를 호출함");
                }
            }
            // Applied before execution; 0 means the driver waits without limit.
            stmt.setQueryTimeout(seconds);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("statement  QResultSet executeQuery\t sql-->\n" + sql);
            }
            rset = stmt.executeQuery(getQuery(sql));
            // The wrapper is built while rset is still open, because finally closes rset, the
            // statement and any per-call connection right after the return value is computed.
            rsw = new QResultSet(rset, skipCount, getCount);
            return rsw;
        } catch (SQLException ex) {
        	LOG.severe("executeQuery 수행중 SQLException 발생 " + ex.toString());
            throw ex;
        } catch (Exception e) {
        	LOG.severe("executeQuery 수행중 Exception 발생 " + e.toString());
            throw new SQLException(e.toString());
        } finally {

            // Each close runs in its own try so one failure cannot stop the later ones. Close
            // errors are only logged and never replace the method's result or exception.
            try {
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
            	LOG.severe("Statement executeQuery후 rset.close()중 에러 발생 " + e.toString());
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
            	LOG.severe("Statement executeQuery후 stmt.close();중 에러 발생 " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQuery후 localCon.close();중 에러 발생");
                LOG.severe(e.toString());
            }
            rset = null;
            stmt = null;
            localCon = null;
        }
    }
     
    /**
    *  데이터베이스를 읽어들여서 결과 HashTable에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @return Hashtable 결과집합
    * @throws SQLException 예외
    */    
    public Hashtable<String, ArrayList<Hashtable<String, Object>>> executeQueryRs(String sql) throws SQLException {    
        return executeQueryRs(sql, 0);
    }
    
    /**
    *  데이터베이스를 읽어들여서 결과 HashTable에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @return Hashtable 결과집합
    * @throws SQLException 예외
    */   
    public Hashtable<String, ArrayList<Hashtable<String, Object>>> executeQueryRs(String sql, int seconds) throws SQLException {
        Connection localCon = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            // Same connection choice as executeQuery: shared connection if open, otherwise a
            // per-call one closed in finally.
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 executeQueryRs 를 호출함");
                }
            } else {
                stmt = m_internalCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("외부 Connection을 생성후 executeQueryRs 를 호출함");
                }
            }
            stmt.setQueryTimeout(seconds);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("statement  Hashtable executeQuery\t sql-->\n" + sql);
            }

            rset = stmt.executeQuery(getQuery(sql));
            // The rows are copied into Hashtables by getHashMake before finally closes rset.
            return getHashMake(rset);
        } catch (SQLException ex) {
            LOG.severe("executeQueryRs 수행중 SQLException 발생 " + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe("executeQueryRs 수행중 Exception 발생 " + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQueryRs후 rset.close()중 에러 발생 " + e.toString());
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQueryRs후 stmt.close();중 에러 발생 " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQueryRs후 localCon.close();중 에러 발생 " + e.toString());
            }
            rset = null;
            stmt = null;
            localCon = null;
        }
    }
    
    /**
    *  데이터베이스를 읽어들여서 DataSet객체로 반환한다.
    *
    * @param sql SQL문
    * @return DataSet 결과집합
    * @throws SQLException 예외
    */  
    public DataSet executeQueryDataSet(String sql) throws SQLException {    
        return executeQueryDataSet(sql, 0);
    }  
    
    /**
    *  데이터베이스를 읽어들여서 DataSet객체로 반환한다.
    *
    * @param sql SQL문
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @return DataSet 결과집합
    * @throws SQLException 예외
    */   
    public DataSet executeQueryDataSet(String sql, int seconds) throws SQLException {
        Connection localCon = null;
        Statement stmt = null;
        ResultSet rset = null;
        
        try {
            // Same connection choice as executeQuery: shared connection if open, otherwise a
            // per-call one closed in finally.
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 executeQueryDataSet를 호출함");
                }
            } else {
                stmt = m_internalCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("외부 Connection을 생성후 executeQueryDataSet를 호출함");
                }
            }
            stmt.setQueryTimeout(seconds);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("statement  DataSet executeQuery\t sql-->\n" + sql);
            }

            rset = stmt.executeQuery(getQuery(sql));
            // getDataSet reads the result set before finally closes it.
            return getDataSet(rset);
        } catch (SQLException ex) {
            LOG.severe("executeQueryDataSet 수행중 SQLException 발생 " + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe("executeQueryDataSet 수행중 Exception 발생 " + e.toString());
            throw new SQLException(e.toString());
        } finally {

            try {
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQueryDataSet후 rset.close()중 에러 발생 " + e.toString());
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQueryDataSet후 stmt.close();중 에러 발생 " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("Statement executeQueryDataSet후 localCon.close();중 에러 발생 " + e.toString());
            }
            rset = null;
            stmt = null;
            localCon = null;
        }
    }

    /**
     *  QUERY 문(INSERT, UPDATE, DELETE, DROP... )을 실행시키고 연산결과를 반환한다.
     * @param sql SQL문
     * @return int INSERT, UPDATE인경우 변경된 행의 갯수를(+)반환
     * @throws SQLException 예외
     */
    public int executeUpdate(String sql) throws SQLException {
    	return executeUpdate(sql, 0);
    }
    
    /**
     *  QUERY 문(INSERT, UPDATE, DELETE, DROP... )을 실행시키고 연산결과를 반환한다.
     * @param sql SQL문
     * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
     * @return int INSERT, UPDATE인경우 변경된 행의 갯수를(+)반환
     * @throws SQLException 예외
     */
    public int executeUpdate(String sql, int seconds) throws SQLException {
        Connection localCon = null;
        Statement stmt = null;
        int result = 0;
        try {
            // On a per-call connection the statement runs under that connection's commit mode. On
            // the shared connection after begin, the change waits for commit or rollback.
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 executeUpdate 를 호출함");
                }
            } else {
                stmt = m_internalCon.createStatement();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("외부 Connection을 생성후 executeUpdate 를 호출함");
                }
            }
            stmt.setQueryTimeout(seconds);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("statement  int executeUpdate\t sql-->\n" + sql);
            }
            // Returns the driver's update count, which is 0 for statements such as DDL that report
            // no rows.
            result = stmt.executeUpdate(getQuery(sql));
            return result;
        } catch (SQLException ex) {
            LOG.severe("Statement executeUpdate 실행중 SQLException이 발생함.  " + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe("Statement executeUpdate 실행중 Exception이 발생함.  " + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("Statement executeUpdate 후 stmt.close();중 에러 발생  " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("Statement executeUpdate 후 localCon.close();중 에러 발생  " + e.toString());
            }
            stmt = null;
            localCon = null;
        }
    }

    /**
     * PreparedStatement 쿼리에 대한 실행 쿼리스트링 반환.
     * 
     * @param query sql
     * @param data 쿼리 파라메터
     * @return 쿼리 스트링     
     * @throws Exception 예외
     */
    public static String getQueryString(String query, Object[] data) throws Exception {
        // With null data the bare query is returned, without the header and generated sections
        // added below.
        if (data == null) {
            return query;
        }
        // Produces a log string rather than SQL to run: the original query, the argument list, and
        // the query with each ? replaced by a quoted literal. For "a=? and b=?" with {5, "x"} the
        // result is "###[QUERY SRC]\na=? and b=?\n###[ARG ARR][5][x]\n###[QUERY GEN]a='5' and
        // b='x'\n".
        int index = 0;
        StringBuilder buf = new StringBuilder();
        StringBuilder result = new StringBuilder();

        result.append("###[QUERY SRC]\n").append(query).append("\n###[ARG ARR]");

        try {
            for (int i = 0; i < data.length; i++) {
                // Finds the next placeholder in the remaining text. Extra arguments beyond the
                // number of ? end the loop, and unmatched ? stay in the tail appended after it.
                index = query.indexOf("?");
                if (index < 0) {
                    break;
                }
                if (data[i] == null) {
                    buf.append(query.substring(0, index));
                    buf.append("NULL");
                    result.append("[NULL]");
                } else if (data[i] instanceof Number) {
                    buf.append(query.substring(0, index));
                    buf.append("'" + data[i].toString() + "'");
                    result.append("[" + data[i].toString() + "]");
                } else if (data[i] instanceof String) {
                    buf.append(query.substring(0, index));
                    buf.append("'" + data[i] + "'");
                    result.append("[" + data[i] + "]");
                } else if (data[i] instanceof Date) {
                    buf.append(query.substring(0, index));
                    buf.append("'" + data[i] + "'");
                    result.append("[" + data[i] + "]");
                } else if (data[i] instanceof Timestamp) {
                    buf.append(query.substring(0, index));
                    buf.append("'" + data[i] + "'");
                    result.append("[" + data[i] + "]");
                } else if (data[i] instanceof byte[]) {
                    // Byte arrays are shown as text decoded with the platform default charset.
                    buf.append(query.substring(0, index));
                    buf.append("'" + new String((byte[]) data[i]) + "'");
                    result.append("[" + new String((byte[]) data[i]) + "]");
                } else if (data[i] instanceof Null) {
                    buf.append(query.substring(0, index));
                    buf.append("NULL");
                    result.append("[NULL]");
                } else {
                    buf.append(query.substring(0, index));
                    buf.append("'" + data[i].toString() + "'");
                    result.append("[" + data[i].toString() + "]");
                }
                // Drops the consumed prefix and the ? itself, so the next indexOf finds the
                // following placeholder.
                query = query.substring(index + 1);
            }
        } catch (Exception e) {
        	LOG.severe(e.getMessage());
            throw e;
        }
        // Whatever text follows the last replaced placeholder is appended unchanged.
        buf.append(query);
        result.append("\n###[QUERY GEN]").append(buf.toString()).append("\n");
        return result.toString();
    }

    /**
     * PreparedStatement쿼리에 파라메터 값을 설정한다.
     * 
     * @param stmt PreparedStatement
     * @param data 쿼리 파라메터
     * @throws Exception 예외
     */
    private static void setValues(PreparedStatement stmt, Object[] data) throws Exception {
        // A null array binds nothing, so a query with placeholders then fails when executed.
        if (data == null) {
            return;
        }
        try {
            int leng = data.length;

            // JDBC parameter indexes start at 1, so element i binds to placeholder i + 1.
            for (int i = 0; i < leng; i++) {
                if (data[i] instanceof Number) {
                    // Every Number goes through its decimal text, so Integer 5 binds as BigDecimal
                    // 5 and Double 0.1 as 0.1 rather than the binary double value.
                    stmt.setBigDecimal(i + 1, new BigDecimal(data[i].toString()));
                } else if (data[i] instanceof String) {
                	String tdata = (String) data[i];
                	// The limit counts bytes in the platform default charset, not characters. With
                	// UTF-8, 1000 Hangul characters are 3000 bytes and go through the stream
                	// branch, where the length passed is the character count, 1000.
                	if (tdata.getBytes().length < 2000) {
                		stmt.setString(i + 1, tdata);
                	} else {
	      				stmt.setCharacterStream(i + 1,  new StringReader(tdata),
	      										tdata.length());
                	}
                } else if (data[i] instanceof Date) {
                    stmt.setDate(i + 1, (Date) data[i]);
                } else if (data[i] instanceof Timestamp) {
                    stmt.setTimestamp(i + 1, (Timestamp) data[i]);
                } else if (data[i] instanceof byte[]) {
                    stmt.setBytes(i + 1, (byte[]) data[i]);
                } else if (data[i] instanceof InputStream) {
                    // The stream length is taken from available() at bind time.
                    stmt.setBinaryStream(i + 1, (InputStream) data[i], ((InputStream) data[i]).available());
                } else if (data[i] instanceof Reader) {
                    // A Reader needs the last array element to be an Integer giving its length.
                    // That element is consumed as the length and never bound: for {reader, "a",
                    // 100}, leng drops from 3 to 2, so index 2 is skipped.
                    stmt.setCharacterStream(i + 1, (Reader) data[i], ((Integer) data[data.length - 1]).intValue());
      				// readerinfo를 setCharacterStream()에서 처리하므로 나머지 파리메터 인덱스 길이단축.
                    leng--;
                } else if (data[i] instanceof Boolean) {
                    stmt.setBoolean(i + 1, ((Boolean) data[i]).booleanValue());
                } else if (data[i] instanceof Null) {
                    stmt.setNull(i + 1, ((Null) data[i]).type);
                } else if (data[i] == null) {
                    stmt.setString(i + 1, "");
                } else {
                    stmt.setString(i + 1, data[i].toString());
                }
            }
        } catch (Exception e) {
            LOG.severe("PreparedStatement Parameter셋팅중 에러 발생");
            throw e;
        }
    }
    
    
    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */   
    public QResultSet executeQuery(String sql, Object[] data) throws SQLException {
        // Defaults to no timeout and no paging.
        return executeQuery(sql, data, 0, 0, -1);
    }

    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */   
    public QResultSet executeQuery(String sql, Object[] data, int seconds) throws SQLException {
        return executeQuery(sql, data, seconds, 0, -1);
    }
    
    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @param skipCount 건너뛸 건수
    * @param getCount 조회건수(-1일경우는 모든건수)
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */   
    public QResultSet executeQuery(String sql, Object[] data, int skipCount, int getCount) throws SQLException {
        return executeQuery(sql, data, 0, skipCount, getCount);
    }

    /**
    *  데이터베이스를 읽어들여 결과값을 QResultSet에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @param skipCount 건너뛸 건수
    * @param getCount 조회건수(-1일경우는 모든건수)
    * @return QResultSet 결과집합
    * @throws SQLException 예외
    */   
    public QResultSet executeQuery(String sql, Object[] data, int seconds, int skipCount, int getCount)
            throws SQLException {
        Connection localCon = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;

        try {
            // The statement is prepared from the text after any "::" prefix, on the shared
            // connection if open, otherwise on a per-call connection.
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.prepareStatement(getQuery(sql));
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 PreparedStatement executeQuery를 호출함");
                }
            } else {
                stmt = m_internalCon.prepareStatement(getQuery(sql));
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("외부 Connection을 생성후 PreparedStatement executeQuery를 호출함");
                }
            }
            stmt.setQueryTimeout(seconds);
            // Parameters are bound after the timeout is set and before execution; see setValues
            // for how each Java type maps to a JDBC setter.
            setValues(stmt,  data);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("PreparedStatement  QResultSet executeQuery\t sql-->\n" + sql);
            }
            rset = stmt.executeQuery();
            // Built before finally closes rset, the statement and any per-call connection.
            QResultSet rsw = new QResultSet(rset,  skipCount, getCount);
            return rsw;
        } catch (SQLException ex) {
            LOG.severe("PreparedStatement executeQuery실행중 SQLException이 발생함.  "
                    + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe("PreparedStatement executeQuery실행중 Exception이 발생함.  "
                    + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
            	LOG.severe("PreparedStatement executeQuery후 rset.close()중 에러 발생  " + e.toString());
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQuery후 stmt.close();중 에러 발생  " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQuery후 localCon.close();중 에러 발생  " + e.toString());
            }
            rset = null;
            stmt = null;
            localCon = null;
        }
    } 

    /**
    *  데이터베이스를 읽어들여서 결과 HashTable에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @return Hashtable 결과집합
    * @throws SQLException 예외
    */  
    public Hashtable<String, ArrayList<Hashtable<String, Object>>> executeQueryRs(String sql, Object[] data)
            throws SQLException {
        return executeQueryRs(sql, data, 0);
    }
    
    /**
    *  데이터베이스를 읽어들여서 결과 HashTable에 저장하여 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @return Hashtable 결과집합
    * @throws SQLException 예외
    */ 
    public Hashtable<String, ArrayList<Hashtable<String, Object>>> executeQueryRs(String sql, Object[] data, int seconds)
            throws SQLException {
        Connection localCon = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.prepareStatement(getQuery(sql));
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 PreparedStatement executeQueryRs를 호출함");
                }
            } else {
                stmt = m_internalCon.prepareStatement(getQuery(sql));
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("외부 Connection을 생성후 PreparedStatement executeQueryRs를 호출함");
                }
            }
            stmt.setQueryTimeout(seconds);
            setValues(stmt, data);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("PreparedStatement  Hashtable executeQueryRs\t sql-->\n" + sql);
              // The parameter values are only logged at FINE level; the data != null test in the
              // loop condition keeps a null array from throwing here.
              for (int i = 0; data != null && i < data.length; i++) {
                  LOG.fine("Parameter data[" + i + "] :" + data[i]);
              }
            }
            rset = stmt.executeQuery();
            return getHashMake(rset);
        } catch (SQLException ex) {
            LOG.severe("PreparedStatement executeQueryRs실행중 SQLException이 발생함.  "
                    + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe("PreparedStatement executeQueryRs실행중 Exception이 발생함.  "
                    + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQueryRs후 rset.close()중 에러 발생  " + e.toString());
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQueryRs후 stmt.close();중 에러 발생  " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQueryRs후 localCon.close();중 에러 발생  " + e.toString());
            }
            rset = null;
            stmt = null;
            localCon = null;
        }
    }
    
    /**
    *  데이터베이스를 읽어들여서 DataSet객체로 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @return DataSet 결과집합
    * @throws SQLException 예외
    */  
    public DataSet executeQueryDataSet(String sql, Object[] data) throws SQLException {    
        return executeQueryDataSet(sql, data, 0);   
    }  

    /**
    *  데이터베이스를 읽어들여서 DataSet객체로 반환한다.
    *
    * @param sql SQL문
    * @param data 쿼리 파라메터
    * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
    * @return DataSet 결과집합
    * @throws SQLException 예외
    */ 
    public DataSet executeQueryDataSet(String sql, Object[] data, int seconds) throws SQLException {
        Connection localCon = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.prepareStatement(getQuery(sql));
            } else {
                stmt = m_internalCon.prepareStatement(getQuery(sql));
            }
            stmt.setQueryTimeout(seconds);
            // This variant writes no FINE trace of the SQL or its parameters.
            setValues(stmt, data);
           
            rset = stmt.executeQuery();
            return getDataSet(rset);
        } catch (SQLException ex) {
            LOG.severe("PreparedStatement executeQueryDataSet실행중 SQLException이 발생함.  "
                    + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe("PreparedStatement executeQueryDataSet실행중 Exception이 발생함.  "
                    + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (rset != null)
                    rset.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQueryDataSet후 rset.close()중 에러 발생  " + e.toString());
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQueryDataSet후 stmt.close();중 에러 발생  " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQueryDataSet후 localCon.close();중 에러 발생  " + e.toString());
            }
            rset = null;
            stmt = null;
            localCon = null;
        }
    }

    /**
     *  QUERY 문(INSERT, UPDATE, DELETE, DROP... )을 실행시키고 연산결과를 반환한다.
     * @param sql SQL문
     * @param data 쿼리 파라메터
     * @return int INSERT, UPDATE인경우 변경된 행의 갯수를(+)반환
     * @throws SQLException 예외
     */
    public int executeUpdate(String sql, Object[] data) throws SQLException {    
        return executeUpdate(sql,  data, 0);        
    }
    
    /**
     *  QUERY 문(INSERT, UPDATE, DELETE, DROP... )을 실행시키고 연산결과를 반환한다.
     * @param sql SQL문
     * @param data 쿼리 파라메터
     * @param seconds java.sql.Statement의 setQueryTimeout( int seconds)
     * @return int INSERT, UPDATE인경우 변경된 행의 갯수를(+)반환
     * @throws SQLException 예외
     */
    public int executeUpdate(String sql, Object[] data, int seconds) throws SQLException {   
        Connection localCon = null;
        PreparedStatement stmt = null;
        int result = 0;
        try {

            if (m_internalCon == null || m_internalCon.isClosed()) {
                localCon = makeConnection();
                stmt = localCon.prepareStatement(getQuery(sql));
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후 PreparedStatement executeUpdate를 호출함");
                }
            } else {
                stmt = m_internalCon.prepareStatement(getQuery(sql));
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine(" 외부  Connection을 생성후 PreparedStatement executeUpdate를 호출함");
                }
            }
            stmt.setQueryTimeout(seconds);
            setValues(stmt, data);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine("PreparedStatement  int executeUpdate\t sql-->\n" + sql);
              for (int i = 0; data != null && i < data.length; i++) {
                  LOG.fine("Parameter data[" + i + "] :" + data[i]);
              }
            }
            // Inside a transaction opened by begin, the change stays pending until commit or
            // rollback on the shared connection.
            result = stmt.executeUpdate();
            return result;
        } catch (SQLException ex) {
            LOG.severe("PreparedStatement executeUpdate실행중 SQLException이 발생함.  "
                    + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe(" PreparedStatement executeUpdate실행중 Exception이 발생함.  "
                    + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQuery후 stmt.close();중 에러 발생  " + e.toString());
            }
            try {
                if (localCon != null)
                    localCon.close();
            } catch (Exception e) {
                LOG.severe("PreparedStatement executeQuery후 localCon.close();중 에러 발생  " + e.toString());
            }
            stmt = null;
            localCon = null;
        }
    }

    /**
     * 메타정보를 구한다.
     * @return DatabaseMetaData
     * @throws SQLException SQL예외
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        Statement stmt = null;
        DatabaseMetaData dmd = null;
        try {
            // stmt is never assigned in this method, so the finally block only clears locals.
            if (m_internalCon == null || m_internalCon.isClosed()) {
                // When no shared connection is open, the metadata comes from a new one that stays
                // open for it as the internal connection, closed by end() or closeInternalConnection().
                m_internalCon = makeConnection();
                dmd = m_internalCon.getMetaData();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("내부 Connection을 생성후  getMetaData() 를 호출함");
                }
            } else {
                dmd = m_internalCon.getMetaData();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine(" 외부 Connection을 생성후  getMetaData() 를 호출함");
                }
            }
            // The return value is taken before finally runs, so setting dmd to null there does not
            // change what the caller receives.
            return dmd;
        } catch (SQLException ex) {
            LOG.severe("getMetaData() 실행중 SQLException이 발생함.  "
                    + ex.toString());
            throw ex;
        } catch (Exception e) {
            LOG.severe(" getMetaData() 실행중 Exception이 발생함.  "
                    + e.toString());
            throw new SQLException(e.toString());
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                LOG.severe("getMetaData() 후 stmt.close();중 에러 발생  " + e.toString());
            }
            stmt = null;
            dmd = null;
        }

    }
    /************* transaction을 제어하기 위해 외부Connection을 생성해 두고 
     *  QUERY프로그램(executeQuery, executeUpdate등)이 그것을(외부Connection) 이용함.****************/

    /**
     * 데이터베이스 connection을 맺고  transaction 시작임.
     * @throws SQLException SQL예외 
     */
    public void begin() throws SQLException {
        try {
            // begin must come before any shared connection exists. It fails if one is open,
            // including one opened by getMetaData or makeInternalConnection.
            if (!(m_internalCon == null || (m_internalCon != null && m_internalCon.isClosed())))
                throw new Exception("begin은 executeUpdate나 executeQuery전에 call하셔야 합니다.");
            // The JTA transaction is started before the connection is obtained, so the connection
            // is taken inside an already-running transaction.
            if ("DataSource".equals(m_driverType)) {
                ((UserTransaction) getContext().lookup("javax.transaction.UserTransaction")).begin();
            }

            m_internalCon = makeConnection();

            // Only in non-DataSource modes is auto-commit turned off, so the following statements
            // accumulate until commit or rollback on this connection.
            if (!(m_internalCon == null || (m_internalCon != null && m_internalCon.isClosed())) && !"DataSource".equals(m_driverType))
                m_internalCon.setAutoCommit(false);
            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine(" transaction 시작함........");
            }
        } catch (Exception e) {
            LOG.severe(" transaction 시작시 Exception이 발생함.  " + e.toString());
            throw new SQLException(e.toString());
        }
    }

   /**
    * 외부 Connection으로 queryProgram을 사용하였을경우 그 결과를 확정(db에 변화를 줌)
    */
    public void commit() throws SQLException {
        // Requires an earlier begin and a still-open connection. Commit does not close the
        // connection; end must be called to release it.
        if (m_internalCon == null)
            throw new SQLException("begin이 호출되지 안았음");
        if (m_internalCon.isClosed())
            throw new SQLException("Connection이 이미 close됨");
        try {
            // In DataSource mode the commit goes through the UserTransaction from the cached
            // context, not through the connection.
            if ("DataSource".equals(m_driverType)) {
                ((UserTransaction) getContext().lookup("javax.transaction.UserTransaction")).commit();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("UserTransaction commit() 성공됨.......");
                }
            } else {
                m_internalCon.commit();
            }
        } catch (Exception e) {
            LOG.severe("외부Connection을 얻은후 commit작업시 Exception이 발생함.  " + e.toString());
            throw new SQLException(e.toString());
        }
    }

  /**
    * 외부 Connection으로 queryProgram을 사용하였을경우 그 결과를 취소(db에 변화를 줌)  
    */ 
    public void rollback() throws SQLException {
        if (m_internalCon == null) {
        	if (LOG.isLoggable(Level.FINE)) {
            LOG.fine(" 외부Connection을 얻은후 begin이 호출되않고  rollback함.");
        	}
            throw new SQLException("begin이 호출되지 안았음");
        }
        if (m_internalCon.isClosed()) {
        	if (LOG.isLoggable(Level.FINE)) {
        		LOG.fine("외부Connection을 얻은후 이미 close한 후 rollback함.");
        	}
            throw new SQLException("Connection이 이미 close됨");
        }
        try {
            // Mirrors commit: UserTransaction in DataSource mode, connection rollback otherwise.
            // The connection stays open until end.
            if ("DataSource".equals(m_driverType)) {
                ((UserTransaction) getContext().lookup("javax.transaction.UserTransaction")).rollback();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine("UserTransaction rollback() 성공됨.......");
                }
            } else {
                m_internalCon.rollback();
            }
        } catch (Exception e) {
            LOG.severe("rollback시 Exception이 발생함.....!!!!!  " + e.toString());
            throw new SQLException(e.toString());
        }
    }

   /**
    * 외부 Connection으로 queryProgram을 사용하였을경우 그 transaction 종료
    */
    public void end() throws SQLException {
        try {
            // After this, execute methods return to opening a connection per call. If close
            // throws, the catch runs before the null assignment, so the field keeps its reference.
            if (m_internalCon != null) {
                m_internalCon.close();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine(" 외부Connection을  닫은후  transaction종료함.");
                }
            }
            m_internalCon = null;
        } catch (Exception e) {
            LOG.severe("end() 메서드 호출시(  transaction종료시) Exception이 발생함.");
            LOG.severe(e.toString());
            throw new SQLException(e.toString());
        }
    }

    /**
     * ResultSet 객체에 있는 값을 Hashtable에 옮기는 작업 수행  
     * 
     * @param rsArg ResultSet객체
     * @return "ResultVector" 키에 행 목록(ArrayList)을 넣은 Hashtable
     * @exception Exception Exception
     */
    private Hashtable<String, ArrayList<Hashtable<String, Object>>> getHashMake(ResultSet rsArg) throws Exception {
        Hashtable<String, ArrayList<Hashtable<String, Object>>> ht
        	= new Hashtable<>();
        ResultSetMetaData rsmd = null;
        try {
            // A null ResultSet yields a table without the result key; a query with no rows yields
            // the key mapped to an empty list.
            if (rsArg == null)	return ht;
            rsmd = rsArg.getMetaData();

            int columnCnt = rsmd.getColumnCount();
            // Column descriptions are built once from the metadata and reused for every row.
            ColumnInfo[] cis = new ColumnInfo[columnCnt];
            for (int i = 1; i <= columnCnt; i++) {
                cis[i - 1] = new ColumnInfo(rsmd, i);
            }

            ArrayList<Hashtable<String, Object>> al = new ArrayList<>();
            while (rsArg.next()) {
                Object tempObj = null;
                // Each row is its own table keyed by the ColumnInfo name, holding the driver's
                // getObject value for each column.
                Hashtable<String, Object> rowObject = new NullableHashtable();
                for (int i = 1; i <= columnCnt; i++) {
                    ColumnInfo ci = cis[i - 1];
                    tempObj = rsArg.getObject(i);
                    rowObject.put(ci.getColumnName(), tempObj);
                }
                al.add(rowObject);
            }
            // Callers read the rows from the returned table under this single key.
            ht.put(JDBCConstants.KEY_RESULTVECTOR, al);
    
        	return ht;
        } catch (Exception e) {
            throw e;
        }
    }

     /**
      * ResultSet 객체에 있는 값을 DataSet에 옮기는 작업 수행.
      * @param rsArg ResultSet
      * @return 컬럼명과 행이 담긴 DataSet
      * @exception Exception 예외
      */    
    private DataSet getDataSet(ResultSet rsArg) throws Exception {
        DataSet ds = new DataSet();
        ResultSetMetaData rsmd = null;
        try {
            // A null ResultSet gives a DataSet with no column names.
            if (rsArg == null) return ds;
            rsmd = rsArg.getMetaData();
            int columnCnt = rsmd.getColumnCount();
            // Names are added in column order; metadata indexes are 1-based, so col + 1 is used.
            for (int col = 0; col < columnCnt; col++)
                ds.addName(rsmd.getColumnName(col + 1));

            // The whole open ResultSet is handed to the DataSet, which must read it here, since
            // the caller closes it right after this returns.
            ds.addRow(rsArg);
        	return ds;
        } catch (Exception e) {
            throw e;
        }

    }
    
   /******************************************************************************
    **********************  2개 이상의 query문을 동시에 수행시 사용 ****************
    *******************************************************************************/

    /**
     * 데이터베이스 connection을 맺음. 멀티query수행
     */
    public void makeInternalConnection() throws SQLException {
        try {
            // Only DataSource mode refuses when an open connection is already held. In other modes
            // the held connection is closed and replaced.
            if (m_internalCon != null && !m_internalCon.isClosed()) {
                if ("DataSource".equals(m_driverType))
                    throw new Exception("현재 전역 Connection 존재합니다.");
                m_internalCon.close();
            }

            // The new connection keeps the driver's default commit mode, since setAutoCommit is
            // not called. Each statement therefore commits as the driver normally does, unlike
            // after begin in non-DataSource modes.
            m_internalCon = makeConnection();

            if (LOG.isLoggable(Level.FINE)) {
              LOG.fine(" 전역 Connection 생성됨........");
            }
        } catch (Exception e) {
            LOG.severe(" 전역 Connection 생성시 Exception이 발생함.  " + e.toString());
            throw new SQLException(e.toString());
        }
    }

    /**
     * 전역으로 설정된   Connection을 닫음.
     */
    public void closeInternalConnection() throws SQLException {
        // Same effect as end: closes and clears the shared connection, so later execute calls each
        // use their own connection.
        try {
            if (m_internalCon != null) {
                m_internalCon.close();
                if (LOG.isLoggable(Level.FINE)) {
                  LOG.fine(" 전역 Connection을  닫은후  transaction종료함.");
                }
            }
            m_internalCon = null;
        } catch (Exception e) {
            LOG.severe("end() 메서드 호출시 Exception이 발생함.  " + e.toString());
            throw new SQLException(e.toString());
        }
    }
}
