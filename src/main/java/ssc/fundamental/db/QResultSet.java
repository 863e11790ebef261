/*
 * Copies the rows of a JDBC ResultSet into memory and then serves them back through a cursor and
 * getters modelled on ResultSet, so the data can outlive the ResultSet and be serialized. The
 * constructor reads column names and types from the metadata and stores each row as an Object
 * array in an ArrayList. A row cursor, moved by next, previous, first, last, relative and
 * absolute, picks the row that findObjectArray hands to every typed getter. The getters convert
 * the stored objects by parsing their toString text. Column aggregates (sum, ave, max, min) and
 * sort run over all stored rows regardless of the cursor; sort rebuilds the row list in place.
 */
package ssc.fundamental.db;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Column indexes in the public API are 1-based as in JDBC, while the arrays and the row list are
 * 0-based, so every accessor subtracts 1 before indexing.
 */
public class QResultSet implements Serializable {
	private static final long serialVersionUID = -1518646402994257271L;
	
	/**
	 * sort compares its order argument only against ASC, so DESC and any other value give
	 * descending order.
	 */
	public final static int ASC=1, DESC=-1;
	
	/**
	 * Holds one Object[] of length columnCount per row, in fetch order until sort replaces the
	 * list; stays null for an instance made with the no-argument constructor, which the navigation
	 * methods check for.
	 */
	ArrayList<Object> data; 
	String[] columnNames;
	int[] columnTypes;
	
	int columnCount;
	/**
	 * Zero-based cursor into data; -1 means before the first row, so findObjectArray fails until
	 * next, first, last, relative or absolute has placed it on a row.
	 */
	int row=-1;
	
	//생성만하고 DB는 null
	QResultSet() {}
	
	/**
	 * Metadata positions are 1-based, so column i+1 of the ResultSet is stored at array slot i.
	 */
	public QResultSet(ResultSet rset, int skipCount, int getCount) throws SQLException {
		ResultSetMetaData metaData = rset.getMetaData();
		
		columnCount  = metaData.getColumnCount();
		columnNames = new String[columnCount];
		columnTypes = new int[columnCount];
		for(int i=0; i<columnCount; i++) {
			columnNames[i] = metaData.getColumnName(i+1);
			columnTypes[i] = metaData.getColumnType(i+1);
		}
		
		// Each fetched row goes into its own new array, so later navigation and sorting never
		// touch the ResultSet again.
		data = new ArrayList<Object>(10); 
		Object[] columnObjects; 
		int count=0;
		
		//skipCount만큼 건너뜀.
		for(int i=0; i<skipCount; i++)
			rset.next();
		
		while( rset.next() ) {
			// count is compared before it is incremented, so getCount 2 stores two rows and stops
			// when a third is fetched, getCount 0 stores nothing, and -1 never matches and reads
			// every remaining row.
			if(count++ == getCount) break;
			
			columnObjects = new Object[columnCount];
			for(int i=0; i<columnCount; i++) 
				columnObjects[i] = rset.getObject(i+1); //rset의 내용을 serializable하게 저장하기위해
			data.add(columnObjects);
		} 
	}
	
	public QResultSet(ResultSet rset) throws SQLException {
		this(rset, 0, -1); //모든 결과를 가져옴
	}
	
	/**
	 * Measures only the row data by Java-serializing the list into an in-memory buffer and
	 * returning its byte count; column names and types are not counted, and any failure, such as a
	 * column object that is not Serializable, yields -1.
	 */
	public long getDataSize() {
		if(data == null) return 0;
		
		try {
			java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream oo = new java.io.ObjectOutputStream(bo);
			oo.writeObject(data);
			oo.flush();
			
			return bo.size();
		}catch(Exception e) {
			return -1;
		}
	}
	
	public String getColumnName(int index) throws SQLException {
		if(columnNames == null) throw new SQLException("QResultSet 생성안됨");
		
		String tempData = null;
		try {
			tempData = columnNames[index-1];
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} 	
		return tempData;
	}
	
	public int getColumnCount() {
		return columnCount;
	}
	
	public int getColumnType(int index) throws SQLException {
		if(columnTypes == null) throw new SQLException("QResultSet 생성안되었거나 타입을 알 수 없음.");
		
		// The -1000 start value is replaced on success; an invalid index throws instead of
		// returning it.
		int tempData = -1000; //defaultset
		try {
			tempData = columnTypes[index-1]; 
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} 	
		return tempData;
	}
	
	public boolean next() {
		if(data == null) return false;
		
		try {  
			// Moving past the last row leaves the cursor where it was and returns false, so a loop
			// over next stops without changing row.
			if(row+1 >= data.size())
				return false;
			else {
				row++;
				return true;
			}
		} catch(Exception e) { 
			return false;
		}
	}
	
	public boolean previous() {
		if(data == null) return false;
		
		// At row 0 or before the first row previous returns false and keeps the cursor unchanged.
		if(row<=0) 
			return false;
		else {
			row--;
			return true;
		}
	}
	
	/**
	 * An empty result leaves the cursor unchanged and returns false.
	 */
	public boolean first() {
		if(data == null || data.size() == 0) return false;
		
		row = 0;
		return true;
	}
	
	/**
	 * Sets the cursor to size-1 without an emptiness check, so the return value is true whenever
	 * data exists.
	 */
	public boolean last() {
		if(data == null) return false;
		
		try {
			row = data.size()-1;
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	public boolean relative(int movingRow) {
		if(data == null) return false;
		
		try {
			// The target must land inside 0..size-1; for example with the cursor at row index 2,
			// relative(-3) gives -1 and returns false, leaving the cursor at 2.
			if(row+movingRow >= data.size() || row+movingRow < 0)
				return false;
			else {
				row += movingRow;
				return true;
			}
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Takes a 1-based row number: absolute(1) puts the cursor on index 0, and 0 or any negative
	 * value returns false.
	 */
	public boolean absolute(int absoluteValue) {
		absoluteValue--; //row인덱스는 0부터 시작이므로
		
		if(data == null) return false;
		
		try {
			if(absoluteValue >= data.size() || absoluteValue < 0)
				return false;
			else {
				row = absoluteValue;
				return true;
			}
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Puts the cursor before the first row so a fresh next loop can walk the rows again.
	 */
	public void initRow() {
		row = -1; 
	}
	
	//1부터 시작
	public int getRow() {
		return row+1;
	}
	
	public int getRowCount() {
		if(data == null) return 0;
		
		return data.size();
	}
	
	/**
	 * Matches names ignoring case and returns the first matching 1-based index, or -1 when none
	 * match; every by-name getter turns -1 into an SQLException.
	 */
	public int findColumn(String columnName) throws SQLException{
		if(columnNames == null) throw new SQLException("QResultSet 생성안됨");
		
		for(int i=0; i<columnCount; i++)
			if(columnName.equalsIgnoreCase(columnNames[i]))
				return i+1; 
			
		return -1;
	}
	
	/**
	 * Builds a map of column name to value for the current row only; if two columns share a name,
	 * the later column's value replaces the earlier one.
	 */
	public HashMap getHashMap() throws SQLException {
		HashMap<String,Object> result = new HashMap<String,Object>();
		Object[] temp = findObjectArray();
		int i=1;
		while(i<=getColumnCount()) {
			result.put(getColumnName(i), temp[i-1]);
			i++;
		}
		return result;
	}
	
	/**
	 * Returns the stored array for the cursor row; a null data list surfaces as
	 * NullPointerException and a cursor of -1 or past the end as IndexOutOfBoundsException, each
	 * rethrown as SQLException.
	 */
	Object[] findObjectArray() throws SQLException {
		Object[] temp;
		try {
			temp = (Object[]) data.get(row);
		} catch(NullPointerException e) {
			throw new SQLException("QResultSet이 생성되지 않았음");
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("검색결과가 없거나, QResultSet.next가 호출되지 않았음");
		}
		
		return temp;
	}
	
	/**
	 * Returns the stored object itself with no type conversion.
	 */
	public Object getObject(int columnIndex) throws SQLException{
		Object[] temp = findObjectArray();
		try { 
			return temp[columnIndex-1];
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} 
	}
	
	public Object getObject(String columnName) throws SQLException{ 
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getObject(index);
	}
	
	public String getString(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		String tempStr = null;
		try {
			// A null column value makes obj.toString throw NullPointerException, which the catch
			// below swallows so the method returns null.
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof byte[])
				tempStr = new String((byte[]) obj); 
			else
				tempStr = obj.toString();
			
			// Drops a trailing ".0" from Double text, so 10.0 is returned as "10" while 10.5 stays
			// "10.5".
			if(obj instanceof Double && tempStr.endsWith(".0"))
				tempStr = tempStr.substring(0, tempStr.indexOf(".0"));
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} 
		return tempStr;
	}
	
	public String getString(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getString(index);
	}
	
	/**
	 * Parses the value's text as a double, checks it against the byte range, then narrows; a null
	 * column value gives 0 through the swallowed NullPointerException, and Timestamp or byte[]
	 * values are rejected.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		byte tempByte=0;
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			String value = obj.toString().trim();
			double dvalue = new Double(value).doubleValue();
			// The range check is on the unrounded double, so "127.9" fails as overflow while
			// "12.7" passes and is truncated to 12.
			if(Byte.MAX_VALUE < dvalue || Byte.MIN_VALUE > dvalue)
				throw new SQLException("숫자 오버플로우");
			
			tempByte = new Double(value).byteValue();
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");	
		}
		return tempByte;
	}
	
	public byte getByte(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getByte(index);
	}
	
	/**
	 * Same parse, range check and truncation as getByte, with the short range.
	 */
	public short getShort(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		short tempShort=0;
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			String value = obj.toString().trim();
			double dvalue = new Double(value).doubleValue();
			if(Short.MAX_VALUE < dvalue || Short.MIN_VALUE > dvalue)
				throw new SQLException("숫자 오버플로우");
			
			tempShort = new Double(value).shortValue();
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");
		}
		return tempShort;
	}
	
	public short getShort(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getShort(index);
	}
	
	/**
	 * Same parse, range check and truncation as getByte, with the int range; a null column value
	 * returns 0.
	 */
	public int getInt(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		int tempInt=0;
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			String value = obj.toString().trim();
			double dvalue = new Double(value).doubleValue();
			if(Integer.MAX_VALUE < dvalue || Integer.MIN_VALUE > dvalue)
				throw new SQLException("숫자 오버플로우");
			
			tempInt = new Double(value).intValue();
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");	
		}
		return tempInt;
	}
	
	public int getInt(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getInt(index);
	}
	
	/**
	 * Same approach as getInt with the long range; since the check is done in double precision,
	 * values near the long limits are compared after rounding to double.
	 */
	public long getLong(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		long tempLong=0;
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			String value = obj.toString().trim();
			double dvalue = new Double(value).doubleValue();
			if(Long.MAX_VALUE < dvalue || Long.MIN_VALUE > dvalue)
				throw new SQLException("숫자 오버플로우");
			
			tempLong = new Double(value).longValue();
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");	
		}
		return tempLong;
	}
	
	public long getLong(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getLong(index);
	}
	
	/**
	 * Parses the value's text directly as a float with no range check; a null column value returns
	 * 0.0.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		Float tempFloat= new Float(0);
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			tempFloat = new Float(obj.toString().trim()); 
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");	
		}
		return tempFloat.floatValue();
	}
	
	public float getFloat(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getFloat(index);
	}
	
	/**
	 * Parses the value's text as a double; a null column value returns 0.0, and text that is not
	 * numeric becomes an SQLException.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		Double tempDouble = new Double(0);
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			tempDouble = new Double(obj.toString().trim()); 
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");
		}
		return tempDouble.doubleValue();
	}
	
	public double getDouble(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getDouble(index);
	}
	
	/**
	 * Builds a BigDecimal from the value's text, so a Double like 1.5 yields exactly 1.5 rather
	 * than its binary expansion; a null column value returns 0.
	 */
	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		java.math.BigDecimal tempBigDecimal = new java.math.BigDecimal(0);
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			tempBigDecimal = new java.math.BigDecimal(obj.toString().trim());
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");	
		}
		return tempBigDecimal;
	}
	
	public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getBigDecimal(index);
	}
	
	/**
	 * Any numeric text whose BigDecimal intValue is non-zero gives true; "0.5" truncates to 0 and
	 * gives false, a null column value gives false, and text such as "true" is not numeric and
	 * throws.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {	
		Object[] temp = findObjectArray();
		Boolean tempBoolean = new Boolean("false");
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.sql.Timestamp || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			int value = new java.math.BigDecimal(obj.toString().trim()).intValue();
			if (value != 0) tempBoolean = new Boolean("true");
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");
		}
		return tempBoolean.booleanValue();
	}
	
	public boolean getBoolean(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getBoolean(index);
	}
	
	/**
	 * Parses the value's text with Timestamp.valueOf, which requires the yyyy-mm-dd
	 * hh:mm:ss[.f...] form; a Timestamp value round-trips through its own toString, and a null
	 * column value returns null.
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		java.sql.Timestamp tempTimestamp=null; 
		try { 
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.math.BigDecimal || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			tempTimestamp = java.sql.Timestamp.valueOf(obj.toString().trim());
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(IllegalArgumentException e) {
			throw new SQLException("내부 표기로 변환할 수 없음");
		}
		return tempTimestamp;
	}
	
	public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getTimestamp(index);
	}
	
	/**
	 * Tries the yyyy-mm-dd form first and, only if that parse fails, falls back to parsing a full
	 * timestamp; a null column value returns null.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		java.sql.Date tempDate=null; 
		try { 
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.math.BigDecimal || obj instanceof byte[])
				throw new SQLException("부적합한 열 유형");
			
			tempDate = java.sql.Date.valueOf(obj.toString().trim());
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(IllegalArgumentException e) {
			try {
				//yyyy-mm-dd hh:mm:ss.fff 형식이면 java.sql.Timestamp로 바꾼 뒤 Date로 다시 바꿈.
				java.sql.Timestamp tempTimestamp = java.sql.Timestamp.valueOf(temp[columnIndex-1].toString().trim());
				// Keeps the timestamp's millisecond value, so the Date may carry a time of day.
				tempDate = new java.sql.Date(tempTimestamp.getTime());
			} catch(IllegalArgumentException ee) {
				throw new SQLException("내부 표기로 변환할 수 없음");
			}
		}
		return tempDate;
	}
	
	public java.sql.Date getDate(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getDate(index);
	}
	
	/**
	 * String values become bytes in the platform default charset; byte[] values are copied so a
	 * caller writing to the result cannot alter the stored row.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray();
		byte[] tempBytes=null;
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.math.BigDecimal || obj instanceof java.sql.Timestamp)
				throw new SQLException("부적합한 열 유형");
			
			if(obj instanceof String) 
				tempBytes = ((String)obj).getBytes();
			else {
				tempBytes = new byte[((byte[])obj).length]; //복사본을 반환해야함...
				System.arraycopy(obj, 0, tempBytes, 0, tempBytes.length);  
			}
		} catch(NullPointerException e) {
			//skip...column내용이 null 
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} 
		return tempBytes;
	}
	
	public byte[] getBytes(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getBytes(index);
	}
	
	/**
	 * Unlike getBytes, the stream reads the stored byte array directly with no copy; a null column
	 * value returns null.
	 */
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		Object[] temp = findObjectArray(); 
		java.io.InputStream tempIs=null;
		try {
			Object obj = temp[columnIndex-1];
			
			if(obj instanceof java.math.BigDecimal || obj instanceof java.sql.Timestamp)
				throw new SQLException("부적합한 열 유형");
			
			byte[] tempBytes;
			if(obj instanceof String)
				tempBytes = ((String)obj).getBytes();
			else
				tempBytes = (byte[]) obj;
			tempIs = new java.io.ByteArrayInputStream(tempBytes);
		} catch(NullPointerException e) {
			//skip...column내용이 null
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		}  
		return tempIs;
	}
	
	public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return getBinaryStream(index);
	}
	
	//java.math.BigDecimal을 기본형으로 사용. 따라서 BigDecimal이 아니면 BigDecimal로 바꾸어서 계산한뒤 BigDecimal로 결과를 반환한다.
	public java.math.BigDecimal sum(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return sum(index);
	}
	
	/**
	 * Adds every non-null value of the column across all rows, converting non-BigDecimal values
	 * through their text; with no rows or only nulls the result is 0, and non-numeric text throws.
	 */
	public java.math.BigDecimal sum(int columnIndex) throws SQLException {
		java.math.BigDecimal temp = new java.math.BigDecimal(0);
		Object[] values;
		
		try {
			for(int i=0; i<data.size(); i++) {
				values = (Object[])data.get(i);
				if(values[columnIndex-1] != null) {
					if(values[columnIndex-1] instanceof java.math.BigDecimal)
						temp = temp.add((java.math.BigDecimal)values[columnIndex-1]);
					else
						temp = temp.add(new java.math.BigDecimal(values[columnIndex-1].toString()));
				}
			}
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("부적합한 열 타입");
		}
		return temp;
	}
	
	//average
	public java.math.BigDecimal ave(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return ave(index);
	}
	
	/**
	 * Divides the sum by the total row count, including rows whose value is null, to 10 decimal
	 * places rounded half up: values 1, 2 and null give 3/3 = 1.0000000000. An empty result
	 * divides by zero and is reported as an SQLException.
	 */
	public java.math.BigDecimal ave(int columnIndex) throws SQLException {
		try {
			java.math.BigDecimal temp = sum(columnIndex);
			return temp.divide(
					new java.math.BigDecimal(getRowCount()), 
					10, 
					java.math.BigDecimal.ROUND_HALF_UP);
		} catch(ArithmeticException e) {
			throw new SQLException("0 으로 나눌수 없음.");
		}
	}
	
	//max
	public java.math.BigDecimal max(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return max(index);
	}
	
	/**
	 * Starts from null and takes the larger of the running value and each non-null entry, so it
	 * returns null when the column has no non-null values.
	 */
	public java.math.BigDecimal max(int columnIndex) throws SQLException {
		java.math.BigDecimal temp=null;
		Object[] values;
		
		try {
			for(int i=0; i<data.size(); i++) {
				values = (Object[])data.get(i);
				if(values[columnIndex-1] != null) {
					if(values[columnIndex-1] instanceof java.math.BigDecimal) {
						if(temp == null)
							temp = (java.math.BigDecimal)values[columnIndex-1];
						else
							temp = temp.max((java.math.BigDecimal) values[columnIndex-1]);
					} else {
						if(temp == null)
							temp = new java.math.BigDecimal(values[columnIndex-1].toString());
						else
							temp = temp.max(new java.math.BigDecimal(values[columnIndex-1].toString()));
					}
				}
			}
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("부적합한 열 타입");
		}
		return temp;
	}
	
	//min
	public java.math.BigDecimal min(String columnName) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		return min(index);
	}
	
	/**
	 * Mirror of max using BigDecimal.min; also null when every value is null or there are no rows.
	 */
	public java.math.BigDecimal min(int columnIndex) throws SQLException {
		java.math.BigDecimal temp=null;
		Object[] values;
		
		try {
			for(int i=0; i<data.size(); i++) {
				values = (Object[])data.get(i);
				if(values[columnIndex-1] != null) {
					if(values[columnIndex-1] instanceof java.math.BigDecimal) {
						if(temp == null)
							temp = (java.math.BigDecimal)values[columnIndex-1];
						else
							temp = temp.min((java.math.BigDecimal) values[columnIndex-1]);
					} else {
						if(temp == null)
							temp = new java.math.BigDecimal(values[columnIndex-1].toString());
						else
							temp = temp.min(new java.math.BigDecimal(values[columnIndex-1].toString()));
					}
				}
			}
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(NumberFormatException e) {
			throw new SQLException("부적합한 열 타입");
		}
		return temp;
	}
	
	/**
	 * 실제 java.util.Arrays.sort를 이용하나, decending 옵션 추가됨
	 * @param columnName
	 * @param order : 1=오름차순(ASC), 그 외=내림차순(DESC)
	 * @throws SQLException
	 */
	public void sort(String columnName, int order) throws SQLException {
		int index = findColumn(columnName);
		if(index == -1) throw new SQLException("부적합한 열 이름");
		sort(index, order);
	}
	
	/**
	 * Sorts the row list by one column without touching the cursor, so row now refers to whatever
	 * row lands at that position.
	 */
	public void sort(int columnIndex, int order) throws SQLException {
		try {
			// Each SortObject remembers the row's original position so the full row can be fetched
			// after the keys are sorted.
			SortObject[] so = new SortObject[data.size()];
			Object[] values;
			for(int i=0; i<data.size(); i++) {
				values = (Object[])data.get(i);
				so[i] = new SortObject(i, values[columnIndex-1]);
			}
			// Sorting an array of Comparable objects is stable, so rows with equal keys keep their
			// relative order in ascending mode.
			Arrays.sort(so);
			
			ArrayList<Object> temp=new ArrayList<Object>(data.size());
			// Descending order reverses the ascending result, so nulls come first and rows with
			// equal keys appear in reverse of their original order.
			if(order == ASC) {
				for(int i=0; i<so.length; i++)
					temp.add( data.get(so[i].index) );
			}else {
				for(int i=so.length-1; i>=0; i--)
					temp.add( data.get(so[i].index) );
			}
			
			// The list is replaced only after every key compared successfully, so a
			// ClassCastException from mixed column types leaves the old order in place.
			data = temp;
			
		} catch(IndexOutOfBoundsException e) {
			throw new SQLException("부적합한 열 인덱스");
		} catch(ClassCastException e) {
			throw new SQLException("부적합한 열 타입");
		}
	}
	
	/**
	 * Wraps one sort key with its row position; non-null keys order before null keys.
	 */
	class SortObject implements Comparable {
		int index;
		Object obj;
		
		SortObject(int index, Object obj) {
			this.index = index;
			this.obj= obj; 
		}
		public int compareTo(Object o) {
			SortObject other = (SortObject) o;
			
			// Two nulls compare equal, and a non-null key against a null key returns -1, which
			// puts nulls after every non-null value in ascending order.
			if(other.obj == null) return (obj == null) ? 0 : -1;
			if(obj == null) return 1;
			
			// Delegates to the key's own Comparable, so keys of unrelated types throw
			// ClassCastException, which sort reports as an SQLException.
			return ((Comparable)obj).compareTo(other.obj);
		}
		
	}
	
	/**
	 * Renders a header of bracketed column names followed by one comma-separated line per stored
	 * row, using each value's toString.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		for(int i=0; i<columnCount; i++)
			sb.append("[" + columnNames[i] + "]");
		sb.append("\n");
		
		Object[] values;
		for(int i=0; i<data.size(); i++) {
			values = (Object[])data.get(i);
			for(int j=0; j<columnCount; j++) 
				sb.append(values[j] + ", ");
			
			sb.append("\n");
		}
		
		return sb.toString();
	}
}
