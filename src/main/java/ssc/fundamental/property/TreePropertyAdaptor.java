/*
 * Base for tree-shaped property sets held as HashMaps in a HashMapTree, with concrete subclasses
 * filling the tree in load. init copies key, orderField and rootKey from the argument table into
 * the tree settings and keeps the table. reload then refreshes those arguments from the default
 * property instance, copies them back into the fields and loads again from an empty tree. The
 * mutating methods are synchronized on the instance.
 */
package ssc.fundamental.property;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

import ssc.fundamental.util.HashMapTree;

public abstract class TreePropertyAdaptor extends HashMapTree implements IHashMapTreeProperty {
	
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(TreePropertyAdaptor.class.getName());
	
	protected String	m_key;
	protected String	m_orderField;
	protected String	m_rootKey;
	
	private Hashtable<String,String> m_args;
	
	/** 재로딩함. */
	public synchronized void reload() throws Exception {
		// Clearing first means load starts from an empty tree. reloadArg must run before setVars
		// so that the fields pick up the refreshed values.
		super.clear();
		reloadArg();
		setVars();
		load();
	}
	
	/** key를 기준으로 item을 삭제함. */
	public synchronized Object remove(final Object obj) {
		return super.remove((String)obj);
	}
	
	/** 기본 Property에서 PREFIX+key 값을 다시 읽어 인자를 갱신함. */
	protected void reloadArg() {
		// For each argument except PREFIX and backupFile, looks up PREFIX plus the name in the
		// default properties; e.g. PREFIX tree. and name orderField reads tree.orderField. Only
		// existing keys are overwritten, and a null lookup keeps the old value. Needs init to have
		// set m_args first.
		final String prefix = m_args.get("PREFIX");
		final Enumeration<String> keys = m_args.keys();
		final IProperty defaultProp = PropertyHdr.getInstance();
		String key = null;
		String newProp = null;
		while(keys.hasMoreElements()) {
			key = keys.nextElement();
			if (key.equals("PREFIX")				||
			    key.equals("backupFile")) {
				continue;
			}
			newProp = defaultProp.getString(prefix+key);
			if (newProp != null) {
				m_args.put(key,newProp);
			}
		}
	}
	
	/** move the child key with the parent key. */
	public synchronized void move(final String aPK, final String newParentPK)
					throws ArrayIndexOutOfBoundsException, IllegalArgumentException, IllegalStateException {
		super.move(aPK, newParentPK);
	}
	
	/** get HashMap by key. */
	public HashMap getHashMap(final String aPK) {
		return (HashMap)getProperty(aPK);
	}
	
	/** persist to the file. */
	public synchronized void store(final String fileName) throws IOException {
		FileOutputStream out  = null;
		try {
			out = new FileOutputStream(fileName);
			store(out);
		} catch(IOException e) {
			throw e;
		} finally {
			try {
				if (out != null) { out.close(); }
			} catch(IOException e) {}
		}
	}
	
	/** persist to DB. Does nothing by default. */
	public synchronized void store() throws FileNotFoundException , IOException {
	}
	
	/** getArgs. */
	public  Hashtable getArgs() {
		return m_args;
	}
	
	/** setArgs. */
	public  void setArgs(final Hashtable args) {
		m_args = args;
	}
	
	/** set HashMap by key. */
	public synchronized Object setProperty(final String key, final Object me) {
		// The key argument is not used; only the map is passed on.
		return setHashMap((HashMap)me);
	}
	
	/** set HashMap. */
	public synchronized HashMap setHashMap(final HashMap me) {
		try {
			return (HashMap)set(me);
		} catch (Exception e) {
			// Any failure in set is logged and turned into a null return instead of an exception.
			LOG.severe(e.getMessage());
			return null;
		}
	}
	
	/** get the value by aPK. */
	public Object getProperty(final String aPK) {
		return get(aPK);
	}
	
	/** get the value by aPK, or def if absent. */
	public Object getProperty(final String aPK, final Object def) {
		final Object res = get(aPK);
		return (res == null) ? def : res;
	}
	
	protected void setVars() {
		m_key			= m_args.get("key");
		m_orderField	= m_args.get("orderField");
		m_rootKey		= m_args.get("rootKey");
	}
	
	/** 초기화함. */
	public void init(final Hashtable args) throws Exception {
		m_key			= (String)args.get("key");
		m_orderField	= (String)args.get("orderField");
		m_rootKey		= (String)args.get("rootKey");
		
		super.setOrderField(m_orderField);
		// A null or empty rootKey leaves the tree's current root string in place.
		if (m_rootKey != null && m_rootKey.length() > 0) super.setRootStr(m_rootKey);
		
		super.clear();
		
		setArgs(args);
	}
	
	/** 로딩함. */
	protected abstract void load() throws Exception;
	
}
