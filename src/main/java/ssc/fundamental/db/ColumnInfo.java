package ssc.fundamental.db;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A column of a result set, named by its label in upper case as the rows are keyed.
 */
public class ColumnInfo {
    private final String columnName;

    public ColumnInfo(ResultSetMetaData rsmd, int column) throws SQLException {
        columnName = rsmd.getColumnLabel(column).toUpperCase();
    }

    public String getColumnName() {
        return columnName;
    }
}
