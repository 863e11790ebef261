package ssc.fundamental.db;

/**
 * An SQL NULL parameter for DBHdr: the type is one of java.sql.Types.
 */
public class Null {
    public final int type;

    public Null(int type) {
        this.type = type;
    }

    public String toString() {
        return "NULL";
    }
}
