/*
 * Keeps ids in arrival order, with a map from each id to its position, so paging and previous/next
 * navigation find an id's position without scanning.
 */
package ssc.fundamental.util;

import java.util.HashMap;
import java.util.Vector;

public class QVector {
    private Vector<Object>      m_order = new Vector();
    /**
     * Positions are stored as decimal strings and parsed back in indexOf. Adding an id twice keeps
     * both entries in order, but the map points at the later one.
     */
    private HashMap<Object,String> m_info  = new HashMap();

    public QVector() {
    }

    public int size() {
        return m_order.size();
    }

    /**
     * A partial last page counts: 25 ids with page size 10 give 3.
     */
    public int getTotalPageNo(int pageSize) {
        return (this.size() + pageSize - 1) / pageSize;
    }

    /**
     * Pages count from 1: position 23 with page size 10 is page 3; an unknown id gives -1.
     */
    public int getPageNo(int pageSize, Object id) {
        int order = indexOf(id);

        if (order >= 0) {
            return (order / pageSize) + 1;    
        } else {
            return -1;
        }
    }

    /**
     * Page 3 of size 10 starts at position 20; a start past the end gives null.
     */
    public Object getFirstInPage(int pageSize, int pageNo) {
        int row = pageSize * (pageNo - 1);

        return get(row);
    }

    public Object get(int i) {
        if ((i >= 0) && (i < size())) {
            return m_order.elementAt(i);    
        } else {
            return null;
        }
    }

    public void add(Object id) {
        m_info.put(id, "" + m_order.size());
        m_order.add(id);
    }

    public Object next(Object id) {
        int order = indexOf(id);
        if ((order >= 0) && (order + 1 < m_order.size())) {
            return m_order.elementAt(order + 1);    
        } else {
            return null;
        }
    }

    /**
     * Null for the first id or an unknown one; next likewise gives null at the last.
     */
    public Object previous(Object id) {
        int order = indexOf(id);
        if (order > 0) {
            return m_order.elementAt(order - 1);    
        } else {
            return null;
        }
    }

    public int indexOf(Object id) {
        String order = m_info.get(id);
        if ( order != null ) {
            return Integer.parseInt(order);    
        } else {
            return -1;
        }
    }
}
