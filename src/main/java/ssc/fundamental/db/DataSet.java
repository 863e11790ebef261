package ssc.fundamental.db;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The column names and rows of a query: each row is an Object[] in column order.
 */
public class DataSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

    public void addName(String name) {
        names.add(name);
    }

    /**
     * Reads the remaining rows of rset, one value for each name added.
     */
    public void addRow(ResultSet rset) throws SQLException {
        while (rset.next()) {
            Object[] row = new Object[names.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rset.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    public String getName(int column) {
        return names.get(column);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValue(int row, int column) {
        return rows.get(row)[column];
    }
}
