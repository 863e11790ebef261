/*
 * Fills the map from a remote property source. init stores the arguments, setVars copies the
 * server, user and password out of them, and load merges in the map that
 * PropertyUtil.syncGetProperties returns for m_key.
 */
package ssc.fundamental.property;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

public class MemoryProperty extends PropertyAdaptor {

	private static final long serialVersionUID = -7392933306515161246L;
	private static final Logger LOG = Logger.getLogger(MemoryProperty.class.getName());

	protected  String     	     m_server;
	protected  String      	     m_user;
	protected  String    		 m_passwd;

	@Override
	public void init(Hashtable args) throws Exception {
		super.init(args);
		setVars();
		load();
	}

	@Override
	protected void setVars() {
		Hashtable args = getArgs();
		m_server = (String)args.get("server");
		m_user = (String)args.get("user");
		m_passwd = (String)args.get("passwd");
	}
	
	@Override
	protected synchronized void load() throws Exception {
		LOG.fine(m_server+":"+m_user+":****:"+m_key);
		
		// putAll merges without clearing; reload in PropertyAdaptor empties the map before it
		// calls this.
		super.putAll((Map)PropertyUtil.syncGetProperties(m_server, m_user, m_passwd, m_key));
	}
}
