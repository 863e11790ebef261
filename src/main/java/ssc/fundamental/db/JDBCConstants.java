package ssc.fundamental.db;

/**
 * Type codes for supported databases plus each one's default JDBC driver class, default listener
 * port, and default connection settings.
 */
public class JDBCConstants {

    /**
     *Database Type Identifier
     */

    /** MYSQL */
    public static final int DBTYPE_MYSQL = 1;

    /** Oracle */
    public static final int DBTYPE_ORACLE = 2;

    /** Microsoft SQL Server */
    public static final int DBTYPE_MSSQL = 3;

    /** MYSQL Driver Class Name */
    public static final String DRV_MYSQL = "com.mysql.jdbc.Driver";

    /** Oracle Driver Class Name */
    public static final String DRV_ORACLE = "oracle.jdbc.driver.OracleDriver";

    /** Microsoft SQL Server Driver Class Name */
    public static final String DRV_MSSQL = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

    /**
     * -1 lies outside the TCP port range 0–65535, so it cannot clash with a real port number.
     */
    public static final int PORTNO_NONE = -1;

    public static final int PORTNO_MYSQL = 3306;

    public static final int PORTNO_ORACLE = 1521;

    public static final int PORTNO_MSSQL = 1433;

    public static final String DEFAULT_SERVERNAME = "localhost";

    public static final String DEFAULT_DBNAME = "tframe";

    public static final String DEFAULT_USERNAME = "tframe";

    public static final String DEFAULT_PASSWORD = "tframe";

    public static final String KEY_RESULTVECTOR = "ResultVector";

}
