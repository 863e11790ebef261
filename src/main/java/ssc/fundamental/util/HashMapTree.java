/*
 * Keeps flat records (HashMaps) keyed by the string in their key field and mirrors their parent
 * links in a Swing tree whose nodes carry those key strings as user objects. Most lookups go from
 * a key to getPKPath, which walks parent values upward through the records, then to getTreeNode,
 * which walks the tree down the same path, and map the node's answer back to records. Records
 * enter through add or set, both ending in setNode, and each placed record keeps its own tree node
 * under its "node" entry. Parents must be placed before their children.
 */
package ssc.fundamental.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

public class HashMapTree implements Serializable {
    private static final long serialVersionUID = 797872080743577869L;
    private static final Logger LOG             = Logger.getLogger(HashMapTree.class.getName());
    /**
     * Maps a key string to its record; the root record is stored under m_rootStr even when its own
     * key field holds something else.
     */
    private HashMap            m_realData       = null;
    /**
     * Null until a record creates the root; each node's user object is a record's key string, and
     * the root's is m_rootStr.
     */
    private DefaultMutableTreeNode   m_tree     = null;
    /**
     * Name of the record field holding the record's own key.
     */
    private String             m_PK             = "key";
    /**
     * Name of the record field holding the parent record's key.
     */
    private String             m_parentPK       = "parent";
    
    /**
     * Once set, a record with an empty parent value is rejected by setNode instead of becoming a
     * root.
     */
    private boolean            hasRoot = false;
    /**
     * Key and user object of the root node; getTreeNode returns the root for this key without
     * walking the tree.
     */
    private String             m_rootStr        = "ROOT";
    /**
     * Record field whose Comparable values order siblings; null keeps insertion order.
     */
    private String m_orderField = null;

    private void init() {
        m_realData = new HashMap();
    }

    /**
     * Includes the root key along with every record key.
     */
    public Iterator propertyNames() {
        return (m_realData.keySet().iterator());
    }

    /**
     * Drops the records and the tree, so the next parentless record is the root again.
     */
    public void clear() {
        init();
        m_tree = null;
        hasRoot = false;
    }

    public HashMapTree() {
        super();
        init();
    }

    public HashMapTree(String root) {
        super();
        m_rootStr = root;
        init();
    }

    public HashMapTree(String root, String aPK, String aParentPK) {
        super();
        m_rootStr = root;
        this.m_PK = aPK;
        this.m_parentPK = aParentPK;
        init();
    }

    public HashMapTree(String root, String aPK, String aParentPK,
                       String aOrderField) {
        super();
        m_rootStr = root;
        this.m_PK = aPK;
        this.m_parentPK = aParentPK;
        this.m_orderField = aOrderField;
        init();
    }

    public HashMap getRealData() {
        return m_realData;
    }

    public DefaultMutableTreeNode getTreeData() {
        return m_tree;
    }

    public int size() {
        return m_realData.size();
    }

    public String getPK() {
        return m_PK;
    }

    /**
     * Records already stored are affected too, since every lookup reads the field by its current
     * name.
     */
    public void setPK(String pk) {
        m_PK = pk;
    }

    public String getOrderField() {
        return m_orderField;
    }

    public void setOrderField(String field) {
        m_orderField = field;
    }

    public String getParentPK() {
        return m_parentPK;
    }

    public void setParentPK(String pk) {
        m_parentPK = pk;
    }

    public String getRootStr() {
        return m_rootStr;
    }

    public void setRootStr(String str) {
        m_rootStr = str;
    }

    /**
     * The result includes aPK's own record; when aPK has no parent record, the root's children are
     * returned.
     */
    public Enumeration getSiblings(String aPK) {
        return getChildren(getParent(aPK));
    }

    public Enumeration getChildren() {
        return getChildren((String) null);
    }

    public Enumeration getChildren(HashMap me) {
        if (me == null) {
            return getChildren((String) null);
        }
        return getChildren(me.get(m_PK).toString());
    }

    /**
     * A null key means the root. Children come back in tree order as records looked up by their
     * node's key; a key not in the tree gives an empty enumeration.
     */
    public Enumeration getChildren(String aPK) {
        if (aPK == null) {
            aPK = m_rootStr;
        }
        DefaultMutableTreeNode node = getTreeNode(aPK);
        Vector v = new Vector();
        if (node != null) {
            Enumeration e = node.children();
            String cPK = null;
            while (e.hasMoreElements()) {
                cPK = ((DefaultMutableTreeNode) e.nextElement()).getUserObject().toString();
                v.add(m_realData.get(cPK));
            }

        }

        return v.elements();
    }

    public int getChildCount() {
        return getChildCount(m_rootStr);
    }

    public int getChildCount(HashMap me) {
        return getChildCount(me.get(m_PK).toString());
    }

    public int getChildCount(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return -1;
        } else {
            return node.getChildCount();
        }
    }

    public int getDepth() {
        return getDepth(m_rootStr);
    }

    public int getDepth(HashMap me) {
        return getDepth(me.get(m_PK).toString());
    }

    /**
     * Swing's depth counts the levels below the node, so a leaf gives 0; -1 means the key is not
     * in the tree.
     */
    public int getDepth(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return -1;
        } else {
            return node.getDepth();
        }
    }

    public HashMap getFirstLeaf() {
        return getFirstLeaf(m_rootStr);
    }

    public HashMap getFirstLeaf(HashMap me) {
        return getFirstLeaf(me.get(m_PK).toString());
    }

    /**
     * A leaf yields its own record, since Swing returns the node itself when it is a leaf.
     */
    public HashMap getFirstLeaf(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return null;
        } else {
            if (node.getFirstLeaf() == null) {
                return null;
            }
            return (HashMap) m_realData.get(node.getFirstLeaf().getUserObject().toString());
        }
    }

    public HashMap getLastLeaf() {
        return getLastLeaf(m_rootStr);
    }

    public HashMap getLastLeaf(HashMap me) {
        return getLastLeaf(me.get(m_PK).toString());
    }

    public HashMap getLastLeaf(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return null;
        } else {
            return (HashMap) m_realData.get(node.getLastLeaf().getUserObject().toString());
        }
    }

    public int getLevel(HashMap me) {
        return getLevel(me.get(m_PK).toString());
    }

    /**
     * The root gives 0 and its children 1; -1 means the key is not in the tree.
     */
    public int getLevel(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return -1;
        } else {
            return node.getLevel();
        }
    }

    public HashMap getNextSibling(HashMap me) {
        return getNextSibling(me.get(m_PK).toString());
    }

    public HashMap getNextSibling(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return null;
        } else {
            if (node.getNextSibling() == null) {
                return null;
            }
            return (HashMap) m_realData.get(node.getNextSibling().getUserObject().toString());
        }
    }

    public HashMap getPreviousSibling(HashMap me) {
        return getPreviousSibling(me.get(m_PK).toString());
    }

    public HashMap getPreviousSibling(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return null;
        } else {
            if (node.getPreviousSibling() == null) {
                return null;
            }
            return (HashMap) m_realData.get(node.getPreviousSibling().getUserObject().toString());
        }
    }

    public int getLeafCount() {
        return getLeafCount(m_rootStr);
    }

    public int getLeafCount(HashMap me) {
        return getLeafCount(me.get(m_PK).toString());
    }

    public int getLeafCount(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return -1;
        } else {
            return node.getLeafCount();
        }
    }

    /**
     * The raw parent value is used as the map key, so a record is found only when that value
     * equals a stored key string.
     */
    public HashMap getParent(HashMap me) {
        if (m_realData.get(me.get(m_parentPK)) == null) {
            return null;
        }
        return (HashMap) m_realData.get(me.get(m_parentPK));
    }

    public HashMap getParent(String aPK) {
        HashMap me = (HashMap) m_realData.get(aPK);
        if (me != null) {
            return getParent(me);
        } else {
            return null;
        }
    }

    /**
     * The path starts with aPK itself, so isAncestor(x, x) is true; with path [C, B, A, ROOT], A
     * and ROOT are both ancestors of C.
     */
    public boolean isAncestor(String aPK, String ancestorPK) {
        String[] path = getPKPath(aPK);
        if (path == null) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (ancestorPK.equals(path[i])) {
                return true;
            }
        }
        return false;
    }

    public String getParentPKValue(String aPK) {
        HashMap res = (HashMap) m_realData.get(aPK);
        if ((res != null) && (res.get(m_parentPK) != null)) {
            return res.get(m_parentPK).toString();
        } else {
            return null;
        }
    }

    /**
     * Lists keys from aPK upward until a record is missing or has no parent value. For example,
     * C(parent B), B(parent A), A(parent ROOT) with a parentless ROOT record gives [C, B, A,
     * ROOT]. A chain is at most one key longer than the records.
     */
    public String[] getPKPath(String aPK) {
        if (get(aPK) == null) {
            return null;
        }
        String current = aPK;
        String[] temp = new String[m_realData.size() + 1];
        int idx = 0;
        while (current != null) {
            temp[idx] = current;
            current = getParentPKValue(current);
            idx++;
        }
        if (idx == 0) {
            return null;
        }
        String[] result = new String[idx];
        System.arraycopy(temp, 0, result, 0, idx);
        return result;
    }

    public HashMap[] getPath(HashMap me) {
        return getPath(me.get(m_PK).toString());
    }

    /**
     * Keeps the order of getPKPath; an entry is null for a key with no record, such as a root key
     * that was never stored.
     */
    public HashMap[] getPath(String aPK) {
        String[] pathPK = getPKPath(aPK);
        if (pathPK == null) {
            return null;
        }
        HashMap[] result = new HashMap[pathPK.length];
        for (int i = 0; i < pathPK.length; i++) {
            result[i] = (HashMap) m_realData.get(pathPK[i]);
        }
        return result;
    }

    public int getSiblingCount(HashMap me) {
        return getSiblingCount(me.get(m_PK).toString());
    }

    /**
     * Swing's sibling count includes the node itself; -1 means the key is not in the tree.
     */
    public int getSiblingCount(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node == null) {
            return -1;
        } else {
            return node.getSiblingCount();
        }
    }

    public boolean isLeaf(HashMap me) {
        return isLeaf(me.get(m_PK).toString());
    }

    public boolean isLeaf(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        return node != null && node.isLeaf();
    }

    public HashMap get(String aPK) {
        if (m_realData.get(aPK) == null) {
            return null;
        } else {
            return (HashMap) m_realData.get(aPK);
        }
    }

    public Object remove(HashMap me) {
        return remove(me.get(m_PK).toString());
    }

    /**
     * The node is found before the record is removed, because getTreeNode needs the record to
     * build its path. The detached node keeps its subtree, but the descendants' records stay in
     * the map. Their paths now end at the removed key, so the walk looks for them directly under
     * the root; removeAll drops them as well.
     */
    public Object remove(String aPK) {
        DefaultMutableTreeNode node = getTreeNode(aPK);
        if (node != null) {
            node.removeFromParent();
        }
        return m_realData.remove(aPK);
    }

    // 하부 전체 HashMap
    public ArrayList getDescendant(String aPK) {
        Enumeration children = getChildren(aPK);

        if (children.hasMoreElements()) {
            ArrayList list = new ArrayList();
            HashMap page;
            ArrayList listsub;
            while (children.hasMoreElements()) {
                page = (HashMap) children.nextElement();
                list.add(page);
                listsub = getDescendant(page.get(this.getPK()).toString());
                if (listsub != null) {
                    list.addAll(listsub);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    // 자기 자신과 하부 전체
    public int removeAll(String aPK) {
        // The descendant list is built before anything is detached or removed, since getChildren
        // resolves nodes through the records' parent chains. The count is 1 for aPK's record, if
        // present, plus one per descendant: a node with two children, one of which has a child,
        // gives 4.
        DefaultMutableTreeNode node = getTreeNode(aPK);

        int i = 0;
        if (node != null) {
            ArrayList list = getDescendant(aPK);

            node.removeFromParent();
            if (m_realData.remove(aPK) != null) {
                i = 1;
            }
            for (int j = 0; (list != null) && (j < list.size()); j++) {
                m_realData.remove(((HashMap) list.get(j))
                                  .get(this.getPK()).toString());
                i++;
            }
            return i;
        } else {
            return 0;
        }
    }

    /**
     * Each line shows the record map's own text, including its "node" entry. The flush is what
     * makes list(PrintStream) reach its stream, because the wrapper is never closed.
     */
    public void list(PrintWriter out) {
        String key;
        out.println("# size: " + m_realData.size());
        for (Iterator e = m_realData.keySet().iterator(); e.hasNext(); ) {
            key = e.next().toString();
            out.println(key + "=" + m_realData.get(key));
        }
        out.flush();
    }

    public void list(PrintStream out) {
        list(new PrintWriter(out));
    }

    /**
     * Appends a header line, the current date, the size and one key=record line per entry, then
     * returns the same builder.
     */
    public StringBuilder list(StringBuilder sb, String header) {
        String key;
        sb.append("#" + header + "\n");
        sb.append("#" + (new Date()).toString() + "\n");
        sb.append("# size: " + m_realData.size() + "\n");
        for (Iterator e = m_realData.keySet().iterator(); e.hasNext(); ) {
            key = e.next().toString();
            sb.append(key + "=" + m_realData.get(key) + "\n");
        }
        return sb;
    }

    /**
     * Writes the whole object followed by a marker string. Closing the object stream also closes
     * fout, and a failure while closing is ignored.
     */
    public void store(OutputStream fout) throws IOException {
        ObjectOutputStream oout = null;
        try {
            oout = new ObjectOutputStream(fout);
            oout.writeObject(this);
            // 최후에 내 보낸다.
            oout.writeObject("##END##");
            oout.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (oout != null) {
                    oout.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Checks every class name with isLoadableClass before resolving it, for plain and proxy
     * classes alike. Only the first object is read, and addAll takes it over; fin is not closed
     * here.
     */
    public void load(InputStream fin) throws FileNotFoundException, IOException,
            ClassNotFoundException {
        ObjectInputStream oin = new ObjectInputStream(fin) {
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!isLoadableClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "class not allowed in HashMapTree stream");
                }
                return super.resolveClass(desc);
            }

            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                for (int i = 0; i < interfaces.length; i++) {
                    if (!isLoadableClass(interfaces[i])) {
                        throw new InvalidClassException(interfaces[i], "class not allowed in HashMapTree stream");
                    }
                }
                return super.resolveProxyClass(interfaces);
            }
        };
        HashMapTree tree = (HashMapTree) oin.readObject();
        addAll(tree);
    }

    /**
     * Array descriptors lose their leading brackets first, so "[[Ljava.lang.String;" is checked as
     * java.lang.String, while a primitive array such as "[I" passes at once. Other names pass only
     * under the java., javax.swing.tree. or ssc. prefixes.
     */
    private static boolean isLoadableClass(String name) {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') {
            i++;
        }
        if (i > 0) {
            if (i >= name.length() || name.charAt(i) != 'L') {
                return true;
            }
            name = name.substring(i + 1, name.length() - 1);
        }
        return name.startsWith("java.") || name.startsWith("javax.swing.tree.")
                || name.startsWith("ssc.");
    }

    /**
     * Takes over newOne's map and tree by reference, not by copy. m_orderField keeps this
     * instance's value; the tree taken over has its root.
     */
    public void addAll(HashMapTree newOne) {
        m_realData = newOne.getRealData();
        m_tree = newOne.getTreeData();
        m_rootStr = newOne.getRootStr();
        m_parentPK = newOne.getParentPK();
        m_PK = newOne.getPK();
        // A taken-over tree that is null leaves hasRoot false, so the next root-level record
        // creates a new root.
        hasRoot = m_tree != null;
    }
    
    public DefaultMutableTreeNode getPKTreeNode(String aPK) {
        return getTreeNode(aPK);
    }

    // Walks down from the root along the key path of aPK.
    private DefaultMutableTreeNode getTreeNode(String aPK) {
        if (aPK == null) {
            return null;
        }
        String[] pathPK = getPKPath(aPK);
        DefaultMutableTreeNode current = m_tree, node;
        boolean find = false;
        Enumeration c;
        if ((pathPK != null) && (pathPK.length > 0)) {
            // The last path key is taken as the root and skipped: for [C, B, A, ROOT] the walk
            // finds A under the root, then B, then C. A missing step stops the walk.
            for (int i = pathPK.length - 2; i >= 0; i--) {
                c = current.children();
                find = false;
                while (c.hasMoreElements()) {
                    node = (DefaultMutableTreeNode) c.nextElement();
                    if (node.getUserObject().toString().equals(pathPK[i])) {
                        current = node;
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    break;
                }
            }
        }
        // find stays false when the path holds a single key, so only the root key resolves without
        // a walk; any other key whose walk failed gives null.
        if (!find && !aPK.equals(m_rootStr)) {
            return null;
        }
        return current;
    }

    /**
     * Returns newMap when the record was stored or placed, and null otherwise; exceptions are
     * logged and rethrown.
     */
    public Object set(HashMap newMap) throws Exception {
        boolean result;
        try {
            HashMap old = get(newMap.get(m_PK).toString());
            result = false;
            if (old != null) {
                // 1. Old \uc870\ud68c
                // 2. Old Node \uc870\ud68c
                // 2. old=new?
                DefaultMutableTreeNode node = getPKTreeNode(newMap.get(m_PK).toString());
                // The record is known but can't be reached in the tree, so the node kept in the
                // old record's "node" entry is reattached if there is one; otherwise a new node is
                // built.
                if (node == null) {
                    DefaultMutableTreeNode oldNode = (DefaultMutableTreeNode) old.get("node");
                    // Hashmap\uc5d0\ub294 \uc788\uc73c\ub098  tree\uc5d0\uc11c \ud574\uc81c \?
                    if (oldNode == null) {
                        result = add(newMap); // \ub178\ub4dc \uc0c8\ub85c\ub9cc\ub4e6.
                        LOG.fine(" Hashmap\uc5d0\ub294 \uc788\uc9c0\ub9cc tree\uc5d0\ub294 \uc5c6\uc74c==>old: " + old + "===new:" + newMap);
                    } else {
                        LOG.fine(" Hashmap\uc5d0\ub294 \uc788\uc9c0\ub9cc tree\uc5d0\ub294 \uc5c6\uc73c\ub098 \ub2e4\uc2dc \uc5f0\uacb0\ud568. ");
                        result = setNode(oldNode, newMap);
                    }
                } else {
                    // Same parent and same order value: the record is swapped in place and keeps
                    // its node, so sibling order is untouched.
                    if (Objects.equals(old.get(m_parentPK), newMap.get(m_parentPK))
                            && Objects.equals(old.get(m_orderField), newMap.get(m_orderField))) {
                        newMap.put("node", node);
                        m_realData.put(newMap.get(m_PK).toString(), newMap);
                        result = true;
                    } else {
                        // Only under a parent in the tree and outside its own subtree; else
                        // nothing changes.
                        Object parent = newMap.get(m_parentPK);
                        DefaultMutableTreeNode parentNode = getTreeNode(parent == null ? null : parent.toString());
                        // isNodeDescendant is also true for the node itself, so a record can't
                        // become its own parent or move beneath its own descendants.
                        if (parentNode != null && !node.isNodeDescendant(parentNode)) {
                            node.removeFromParent();
                            result = setNode(node, newMap);
                        }
                    }
                }
            } else {
                result = add(newMap);
            }
        } catch (Exception e) {
            LOG.severe(e.getMessage());
            throw e;
        }
        return (result) ? newMap : null;
    }

    public boolean add(HashMap me) {
        return insertNode(me);
    }

    private boolean insertNode(HashMap me) {
        Object parent = me.get(m_parentPK);
        // The first record with an empty parent, or a parent equal to the root key, creates the
        // root node. With an empty parent, that record becomes the root record, stored under
        // m_rootStr with no "node" entry. With the root key as parent, a minimal root record
        // holding only the key field is stored, and the record is then placed beneath it.
        if (!hasRoot && (parent == null || m_rootStr.equals(parent.toString()))) {
            LOG.fine("~~~~~~~root add~~~~~~~~~~" + m_rootStr + ":" + parent);
            m_tree = new DefaultMutableTreeNode(m_rootStr);
            hasRoot = true;
            if (parent == null) {
                m_realData.put(m_rootStr, me);
                return true;
            }

            HashMap root = new HashMap();
            root.put(m_PK, m_rootStr);
            m_realData.put(m_rootStr, root);
        }
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(me.get(m_PK).toString());
        return setNode(newNode, me);
    }
   
    /**
     * Synchronized on this, unlike the other methods. Fails when the parent value is empty or does
     * not resolve to a tree node, so a parent must be placed before its children; once a root
     * exists, a parentless record is rejected.
     */
    private synchronized boolean setNode(DefaultMutableTreeNode newNode, HashMap me) {
        Object obj = me.get(m_parentPK);
        String parent = null;
        if (obj != null) {
            parent = obj.toString();
        }
        DefaultMutableTreeNode node = getTreeNode(parent);

        if ((node == null) || (me == null) || (newNode == null)) {
            LOG.fine("setNode : paerntNode is null or me is null or newNode is null");
            return false;
        }
        int insertIdx = -1;
        // Inserts before the first sibling whose order value compares greater, so equal values
        // keep arrival order: siblings ordered 1, 3, 5 and a new 3 give index 2, before the 5.
        // Each sibling's record must be in the map with a Comparable order value.
        if (getOrderField() != null) {
            Enumeration e = node.children();
            int i = 0;
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
                String pk = c.getUserObject().toString();

                Comparable order = (Comparable) ((HashMap) m_realData.get(pk))
                        .get(getOrderField());
                if (order.compareTo(me.get(getOrderField())) > 0) {
                    insertIdx = i;
                    break;
                }
                i++;
            }
        }
        if (insertIdx >= 0) {
            node.insert(newNode, insertIdx);
        } else {
            node.add(newNode);
        }

        // Storing the node in the record lets set reattach it later.
        me.put("node", newNode);
        m_realData.put(me.get(m_PK).toString(), me);
        return true;
    }

    /* @param newParentPK Parent PK value
    */
    public void move(String aPK, String newParentPK) throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException, IllegalStateException {
        HashMap me = get(aPK);
        if (me == null) {
            throw new IllegalArgumentException("Move:" + aPK + " not found");
        }

        // The node is found before the parent value changes, because getTreeNode follows the
        // record's current parent chain. Swing's insert detaches the node from its old parent. It
        // throws IllegalArgumentException when the node is null or the new parent lies inside the
        // node's subtree, so the parent value is written only after insert succeeds. The moved
        // node goes last, ignoring the order field.
        DefaultMutableTreeNode node = getTreeNode(aPK);
        DefaultMutableTreeNode pnode = getTreeNode(newParentPK);
        if (pnode != null) {
            pnode.insert(node, pnode.getChildCount());
            me.put(m_parentPK, newParentPK);
            m_realData.put(me.get(m_PK).toString(), me);
        } else {
            throw new IllegalArgumentException("Move:" + newParentPK + " not found");
        }
    }
}
