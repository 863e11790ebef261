/*
 * Builds an in-memory tree of rows from a database query. Each row becomes a HashMap keyed by
 * column label, and the first two columns name the node key and the parent key. init reads the
 * query, pool and key settings from the argument table through setVars, then load runs the query
 * and passes every row to putData, which stores it through the inherited set. reloadByRow and
 * reloadByDeployRow remove and re-query only the given keys and fall back to a full reload on
 * failure, while reload builds a fresh copy before replacing the current contents. load and every
 * reload method synchronize on the instance.
 */
package ssc.fundamental.property;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import ssc.fundamental.db.DBHdr;

/**
 * Tree형태의 DB PROPERTY
 */
public class DBTreeProperty extends TreePropertyAdaptor implements		IDBPropertyCommon
{
	private static final long serialVersionUID = -5208454474732003168L;
	private static final Logger	LOG	= Logger.getLogger(DBTreeProperty.class.getName());
	protected String					m_query;
	protected String					m_pool;
	/**
	 * Column name placed before IN in the batched query of reloadByDeployRow; it keeps its
	 * previous value when the arguments lack memoryKey.
	 */
	protected String					m_memoryKey		= "";
	/**
	 * "String" makes reloadByDeployRow quote each key in the IN list; any other value appends keys
	 * unquoted.
	 */
	protected String					m_memoryKeyType	= "String";

	/*
	 * 프로퍼티를 다시 읽는다. @throws Exception @see
	 * ssc.fundamental.property.IPropertyCommon#reload()
	 */
	public synchronized void reload() throws Exception
	{
		try
		{
			reloadByCopy();
		}
		catch (Exception e)
		{
			LOG.severe(e
					.toString());
			// The original exception is folded into the message text along with the key, so the
			// thrown exception carries no cause.
			throw new Exception(e + " ==>" + m_key + " \uba54\ubaa8\ub9ac \uc804\uccb4 reload()\uc2dc\ub3c4\uc911 \uc5d0\ub7ec\ubc1c\uc0dd\ud568.");
		}
	}

	public synchronized void reloadByCopy() throws Exception
	{
		try
		{
			reloadArg();

			// Loading into a separate instance first means a failed query throws before clear
			// runs, which leaves the current entries in place.
			DBTreeProperty prop = new DBTreeProperty();
			prop.init(getArgs());

			super.clear();
			super.addAll(prop);
		}
		catch (Exception e)
		{
			LOG.severe(e
					.toString());
			throw e;
		}
	}

	/**
	 * DBTreeProperty의 각 인자들은 페이지별로 각기 다르게 설정할 수 있다. 각 인자들을 모두 초기화하는 작업을 수행한다.
	 * @see ssc.fundamental.property.TreePropertyAdaptor#setVars()
	 */
	protected void setVars()
	{
		Hashtable args = getArgs();

		// Reset from the raw argument on every call, so each caller applies PropertyUtil.getVarSet
		// to the raw text again.
		m_query = (String) args.get("query");
		m_pool = (String) args.get("pool");
		// memoryKey and memoryKeyType are overwritten, trimmed, only when present; otherwise the
		// earlier or default values stay.
		if (args.get("memoryKey") != null)
			m_memoryKey = ((String) args.get("memoryKey")).trim();
		if (args.get("memoryKeyType") != null)
			m_memoryKeyType = ((String) args.get("memoryKeyType")).trim();

	}

	/**
	 * 인자를 초기화하고 DB호출을 통해 메모리정보를 구성한다. 각각의 element는 HashMap 형태를
	 * 가진다.
	 * 
	 * @param args
	 *            - PropertyFactoryDelegate에서 넘어오는 인자들
	 * @throws Exception @see
	 *             ssc.fundamental.property.IPropertyCommon#init(java.util.Hashtable)
	 */
	public void init(Hashtable args) throws Exception
	{
		super.init(args);

		// Must run before load, which needs m_pool and m_query.
		setVars();

		LOG.fine("TreePropertyAdaptor \ucd08\uae30\uac12===>KEY=["
				+ m_key + "]");
		LOG.fine("TreePropertyAdaptor \ucd08\uae30\uac12===>Query=["
				+ m_query + "]");
		LOG.fine("TreePropertyAdaptor \ucd08\uae30\uac12===>m_pool=["
				+ m_pool + "]");
		LOG.fine("TreePropertyAdaptor \ucd08\uae30\uac12===>m_memoryKey=["
				+ m_memoryKey + "]");
		LOG.fine("TreePropertyAdaptor Args===>" + super.getArgs());

		load();

	}

	public Object getProperty(String key)
	{
		return super.getProperty(key);
	}

	/**
	 * 매핑 DB 테이블의 row 상에 변화가 발생하는 경우 일부 프로퍼티 정보를 리로드한다. @param addedPkV - 추가할
	 * 페이지 정보의 PK를 가진다. @param deletedPkV - 삭제할 페이지 정보의 PK를 가진다. @throws
	 * Exception @throws SQLException @see
	 * ssc.fundamental.property.IDBPropertyCommon#reloadByRow(java.util.Vector,
	 *      java.util.Vector)
	 */
	public synchronized void reloadByRow(Vector addedPkV, Vector deletedPkV)
			throws Exception, SQLException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DBHdr db = null;
		boolean result = true;

		try
		{
			// Deletions run before additions, so a key that appears in both vectors ends up
			// re-queried rather than removed.
			setVars();
			m_query = PropertyUtil.getVarSet(m_query);
			db = new DBHdr(m_pool);
			conn = db.getConnection();

			// 삭제 루틴.
			for (int i = 0; deletedPkV != null && i < deletedPkV.size(); i++)
			{
				// A null vector counts as empty because of the loop guard.
				String pks = (String) deletedPkV.elementAt(i);
				// The Object cast binds the call to the remove(Object) overload.
				remove((Object) pks);
				LOG.fine("DBTreeProperty-reloadByRow()\ud638\ucd9c \uc0ad\uc81c : PAGE_ID ==> " + pks + " removed");
			}
			// 추가루틴
			for (int i = 0; addedPkV != null && i < addedPkV.size(); i++)
			{
				String pks = (String) addedPkV.elementAt(i);

				// Index 0 holds the query text and index 1 the bind values, which are each bound
				// as strings starting at parameter 1.
				Object[] queryInfo = PropertyUtil.getPreparedQuery(m_query, pks);
				String _query = (String) queryInfo[0];
				LOG.fine("DBTreeProperty-reloadByRow()\ud638\ucd9c(\ucd94\uac00\ud560 \uc815\ubcf4) query :"
						+ m_key + "===>" + _query);

				pstmt = conn.prepareStatement(_query);
					
				Object[] args = (Object[]) queryInfo[1];
				for (int j = 0; args != null && j < args.length; j++)
				{
					LOG.fine("DBTreeProperty-reloadByRow()\ud638\ucd9c Param Set String : " + (j + 1) + "===>" + args[j]);
					pstmt.setString(j + 1, (String) args[j]);
				}

				rs = pstmt.executeQuery();
				result = putData(rs);

				// The result set and statement for each key are closed before the next key, so
				// only one pair is open at a time; the finally block closes the last pair again,
				// which JDBC treats as a no-op.
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}

				// False means set returned null for at least one row; throwing here triggers the
				// full reload below.
				if (!result)
					throw new Exception("\uba54\ubaa8\ub9ac \ud0a4\ub97c \uc815\uc0c1\uc801\uc73c\ub85c \ub85c\ub4dc \ud558\uc9c0 \ubabb\ud568");

			}
		}
		catch (SQLException e)
		{
			LOG.severe("DBTreeProperty reloadByRow \uc2e4\ud328 ==>"
					+ m_query);
			LOG.severe(e + "DBTreeProperty reloadByRow\uc2dc \uc5d0\ub7ec \ubc1c\uc0dd\ud558\uc600\uc73c\ub098 \uc804\uccb4 reload() \uc218\ud589\ud568.");
			// After a successful full reload the original exception is still rethrown; if the
			// reload itself throws, that exception propagates instead.
			this.reload();
			throw e;
		}
		catch (Exception e)
		{
			LOG.severe("DBTreeProperty reloadByRow \uc2e4\ud328 ==>" + m_query);
			LOG.severe(e + "DBTreeProperty reloadByRow\uc2dc \uc5d0\ub7ec \ubc1c\uc0dd\ud558\uc600\uc73c\ub098 \uc804\uccb4 reload() \uc218\ud589\ud568.");
			this.reload();
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException e)
			{
				LOG.severe("severeeProperty reloadByRow() finally \uc808 rs.close();\uc5d0\uc11c \uc5d0\ub7ec\ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException e)
			{
				LOG.severe("DBTreeProperty reloadByRow() finally \uc808 pstmt.close();\uc5d0\uc11c \uc5d0\ub7ec\ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (SQLException e)
			{
				LOG.severe("DBTreeProperty reloadByRow() finally \uc808 conn.close();\uc5d0\uc11c \uc5d0\ub7ec\ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
		}
	}

	/**
	 * 매핑 DB 테이블의 row 상에 변화가 발생하는 경우 일부 프로퍼티 정보를 리로드한다. 추가할 PK는 1000개 단위로 묶어
	 * IN 조건으로 조회한다. @param addedPkV - 추가할
	 * 페이지 정보의 PK를 가진다. @param deletedPkV - 삭제할 페이지 정보의 PK를 가진다. @throws
	 * Exception @throws SQLException @see
	 * ssc.fundamental.property.IDBPropertyCommon#reloadByDeployRow(java.util.Vector,
	 *      java.util.Vector)
	 */
	public synchronized void reloadByDeployRow(Vector addedPkV,
			Vector deletedPkV) throws Exception, SQLException
	{
		Connection conn = null;
		DBHdr db = null;
		boolean result = true;

		try
		{
			setVars();
			m_query = PropertyUtil.getVarSet(m_query);
			db = new DBHdr(m_pool);
			
			// 삭제 루틴.
			for (int i = 0; deletedPkV != null && i < deletedPkV.size(); i++)
			{
				String pks = (String) deletedPkV.elementAt(i);
				remove((Object) pks);
				LOG.info("DBTreeProperty-reloadByDeployRow()\ud638\ucd9c \uc0ad\uc81c : PAGE_ID ==> " + pks + " removed");
			}

			String _query = "";
			Vector<String> where = new Vector<String>();
			StringBuilder sb = new StringBuilder("");

			if (addedPkV != null && addedPkV.size() > 0)
			{
				// The query must contain START: everything from it onward is dropped and an IN
				// condition on m_memoryKey is appended with AND, so the prefix must already hold a
				// WHERE condition. Without START, indexOf returns -1, substring throws, and the
				// outer catch runs a full reload.
				int index = m_query.indexOf("START");
				_query = m_query.substring(0, index) + " AND " + this.m_memoryKey + " IN ( IN_PARAM )";
			}

			int totCnt = 0;
			boolean flag = true;
			LOG.info("\ucd94\uac00\ud560 \ud398\uc774\uc9c0 Size ===>" + (addedPkV == null ? 0 : addedPkV.size()));
			
			for (int i = 0; addedPkV != null && i < addedPkV.size(); i++)
			{			
				String pks = (String) addedPkV.elementAt(i);
				
				// Keys are grouped 1000 to an IN list: the 1000th key is appended, then the list,
				// minus its leading comma, is flushed to where. For 2500 keys this gives lists of
				// 1000, 1000 and 500; for exactly 2000 keys the last flush leaves flag false, so
				// no empty list is added after the loop.
				if(++totCnt == 1000)
				{
					if (this.m_memoryKeyType.equals("String"))
						sb.append(",'");
					else
						sb.append(",");
					
					if (this.m_memoryKeyType.equals("String"))
						sb.append(pks.replace("'", "''"));
					else
						sb.append(pks);
					
					if (this.m_memoryKeyType.equals("String"))
						sb.append("'");
					
					where.add(sb.toString().substring(1));
					sb.setLength(0);
					flag = false;
					totCnt = 0;				
				}
				else
				{
					// With the String type each key is wrapped in single quotes and its embedded
					// quotes are doubled, so a'b becomes 'a''b'; other types append the raw value.
					if (this.m_memoryKeyType.equals("String"))
						sb.append(",'");
					else
						sb.append(",");

					if (this.m_memoryKeyType.equals("String"))
						sb.append(pks.replace("'", "''"));
					else
						sb.append(pks);

					if (this.m_memoryKeyType.equals("String"))
						sb.append("'");
					
					flag = true;	
				}
			}
			
			// flag is true only when keys were appended after the last flush, so the remainder is
			// added exactly once.
			if (flag && (addedPkV != null && addedPkV.size() > 0))
				where.add(sb.toString().substring(1));

			// Opened only after the lists are built, even when only deletions were requested, and
			// closed in the outer finally.
			if (conn == null) conn = db.getConnection();

			LOG.info("\uac31\uc2e0 \ucffc\ub9ac ===> " + _query);
			LOG.info("Vector \ud06c\uae30 ===> " + where.size());
			
			for ( int j = 0; where != null && j < where.size(); j++ )
			{
				LOG.fine("DBTreeProperty-reloadByDeployRow()\ud638\ucd9c Param Set String : " + (j + 1) + "===>" + where.get(j).toString());

				// Keys are written into the SQL text rather than bound as parameters, which is why
				// String keys have their quotes doubled above.
				String tmpquery = _query.replace("IN_PARAM",where.get(j).toString());
				LOG.info("tmpquery ==>"+tmpquery);
				
				Statement stmt = null;
				ResultSet rs = null;
				
				try
				{
					stmt = conn.createStatement();				
					rs = stmt.executeQuery(tmpquery);

					result = putData(rs);

					// Stops at the first batch in which a row was not stored; the outer catch then
					// runs a full reload.
					if (!result)
						throw new Exception("\uba54\ubaa8\ub9ac \ud0a4\ub97c \uc815\uc0c1\uc801\uc73c\ub85c \ub85c\ub4dc \ud558\uc9c0 \ubabb\ud568");

				}
				catch (Exception e)
				{
					LOG.severe(e.toString());
					throw e;
				} finally
				{
					try
					{
						if (rs != null)
							rs.close();
					}
					catch (SQLException e)
					{
						// Unlike load and reloadByRow, a failure while closing the result set or
						// statement is rethrown here and so also triggers the full reload.
						LOG.severe(e.toString());
						throw e;
					}

					try
					{
						if (stmt != null)
							stmt.close();
					}
					catch (SQLException e)
					{
						LOG.severe(e.toString());
						throw e;
					}
				}
			}

		}
		catch (SQLException e)
		{
			LOG.severe(e.toString());
			// 부분 리로드시에 에러 발생하였을시 전체 리로드 시도함.
			try
			{
				// The caller gets an exception even when the full reload succeeds, carrying the
				// original error text; if the reload fails, the reload error text is thrown
				// instead.
				this.reload();
			}
			catch (Exception e1)
			{
				LOG.severe(e1.toString());
				throw new Exception(e1 + " ==>" + m_key + " \uba54\ubaa8\ub9ac \ubd80\ubd84\ub85c\ub4dc\uc911 \uc5d0\ub7ec \ubc1c\uc0dd\ud558\uc5ec \uc804\uccb4 reload() \ub3c4\uc911 \ub610 \uc5d0\ub7ec\ubc1c\uc0dd\ud568.");
			}
			throw new Exception(e + " ==>" + m_key + " \uc5d0\ub7ec \ubc1c\uc0dd\ud558\uc600\uc73c\ub098 reload()\ud568.");
		}
		catch (Exception e)
		{
			LOG.severe(e.toString());
			try
			{
				this.reload();
			}
			catch (Exception e1)
			{
				LOG.severe(e1.toString());
				throw new Exception(e1 + " ==>" + m_key + " \uba54\ubaa8\ub9ac \ubd80\ubd84\ub85c\ub4dc\uc911 \uc5d0\ub7ec \ubc1c\uc0dd\ud558\uc5ec \uc804\uccb4 reload() \ub3c4\uc911 \ub610 \uc5d0\ub7ec\ubc1c\uc0dd\ud568.");
			}
			throw new Exception(e + " ==>" + m_key + " \uc5d0\ub7ec \ubc1c\uc0dd\ud558\uc600\uc73c\ub098 reload()\ud568.");
		} finally
		{
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (SQLException e)
			{
				LOG.severe("DBTreeProperty reloadByDeployRow() finally \uc808 conn.close();\uc5d0\uc11c \uc5d0\ub7ec\ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
		}
	}

	/**
	 * DB호출을 통해 메모리정보를 구성한다. 각각의 element는 HashMap 형태를
	 * 가진다.
	 */
	protected synchronized void load() throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DBHdr db = null;
		try
		{
			LOG.fine("############### DBTreeProperty Load() \uc2dc\uc791 ###############");
			LOG.fine("ssc.properties SQL==>" + m_query);

			db = new DBHdr(m_pool);

			// setVars() restores the raw query from args, so each load substitutes it again, as
			// the row reloads do.
			m_query = PropertyUtil.getVarSet(m_query);
			LOG.fine("@ \ubc0f \uc2dc\uc2a4\ud15c\ubcc0\uc218 \uce58\ud658\ud6c4 SQL==>" + m_query);

			conn = db.getConnection();

			pstmt = conn.prepareStatement(m_query);

			rs = pstmt.executeQuery();

			// The boolean result is ignored, so rows that set rejects do not fail a full load,
			// unlike the row reloads.
			putData(rs);

			LOG.fine("############### DBTreeProperty Load() \uc885\ub8cc ###############");

		}
		catch (Exception e)
		{
			LOG.severe("########### DBTreeProperty Load() severe ##############");
			LOG.severe(e
					.toString());
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException e)
			{
				LOG.severe("DBTreeProperty Load()\uc2dc finally \uc808 rs.close(); \uc5d0\uc11c \uc5d0\ub7ec \ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException e)
			{
				LOG.severe("DBTreeProperty Load()\uc2dc finally \uc808 pstmt.close(); \uc5d0\uc11c \uc5d0\ub7ec \ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
			try
			{
				if (conn != null)
					conn.close();
			}
			catch (SQLException e)
			{
				LOG.severe("DBTreeProperty Load()\uc2dc finally \uc808 conn.close(); \uc5d0\uc11c \uc5d0\ub7ec \ubc1c\uc0dd");
				LOG.severe(e.toString());
			}
		}
	}

	/**
	 * 조회 결과의 각 row를 HashMap으로 만들어 트리에 넣는다. 1번 컬럼은 PK, 2번 컬럼은 PARENT PK로 쓴다.
	 * 
	 * @param rs
	 * @return 모든 row가 정상적으로 들어갔는지 여부
	 * @throws Exception
	 */
	private boolean putData(ResultSet rs) throws Exception
	{
		LOG.fine("############# DBTreeProperty PutData \uc2dc\uc791 #################");
		Reader reader = null;
		ResultSetMetaData rsMeta = rs.getMetaData();
		boolean flag = true;

		// Labels of columns 1 and 2 become the PK and parent PK names on every call, so each query
		// must return at least two columns with the key first.
		super.setPK(rsMeta.getColumnLabel(1));
		super.setParentPK(rsMeta.getColumnLabel(2));

		while (rs.next())
		{

			HashMap<String,Object> val = new HashMap<String,Object>();
			
			for (int i = 1; i <= rsMeta.getColumnCount(); i++)
			{
				Object obj = rs.getObject(i);
				// A CLOB is read fully into a String in 10240-character chunks, so the stored map
				// holds plain text instead of the Clob.
				if (obj instanceof Clob)
				{
					try
					{
						reader = ((Clob) obj).getCharacterStream();

						StringBuilder result = new StringBuilder();
						int nchars = 0;
						char[] buffer = new char[10240];

						while ((nchars = reader.read(buffer)) != -1)
						{
							result.append(buffer, 0, nchars);
						}

						obj = result.toString();
					}
					catch (Exception e)
					{
						LOG.severe("DBTreeProperty PutData\uc2dc severe \ubc1c\uc0dd");
						LOG.severe(e.toString());
						throw e;
					}
					finally
					{
						try
						{
							// An IOException from closing the reader is swallowed; a failure while
							// reading has already been rethrown above.
							if (reader != null)
							{
								reader.close();
							}
						}
						catch (IOException e)
						{

						}
					}
				}
				
				val.put(rsMeta.getColumnLabel(i), obj);
				
			}

			try
			{
				// A null return marks the result false, but the remaining rows are still stored;
				// each caller decides what false means.
				if (super.set(val) == null)
				{
					flag = false;
				}
			}
			catch (Exception e)
			{
				LOG.severe("DBTreeProperty PutData\uc2dc severe \ubc1c\uc0dd");
				LOG.severe(e.toString());
				throw e;
			}
		}

		LOG.fine("############# DBTreeProperty PutData \uc885\ub8cc #################");
		return flag;
	}
}
