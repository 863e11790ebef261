/*
 * Loads a properties file named by the fileName argument. init records the path, lets the parent
 * initialize and then calls load, which stores the file's modification time in the arguments under
 * LASTMODIFIED before reading the file through the parent's load. update writes back through store
 * to the path in the same argument.
 */
package ssc.fundamental.property;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * 파일 기반 Property 핸들러
 */
public class FileProperty extends PropertyAdaptor {
	private static final long serialVersionUID = 7646290585146342704L;
	private static final Logger LOG = Logger.getLogger(FileProperty.class.getName());
	protected String m_propertyFile;

	/**
	 * fileName 인자로 지정된 프로퍼티 파일을 읽는다.
	 */
	public void init(Hashtable<String, Object> args) throws Exception {
		m_propertyFile = (String) args.get("fileName");

		super.init(args);
		load();
	}

	protected void setVars() {
		Hashtable<String, Object> args = this.getArgs();
		m_propertyFile = (String) (args.get("fileName"));
	}

	public synchronized void update() throws Exception {
		store((String) this.getArgs().get("fileName"));
	}

	protected void load() throws Exception {
		try {
			File pFile = new File(m_propertyFile);
			// File.length returns 0 for a missing file and for an empty one, so both are reported
			// as not found.
			if (pFile.length() == 0) {
				throw new Exception("Property File Not Found!");
			}
			Hashtable<String, Object> args = this.getArgs();
			args.put("LASTMODIFIED", new Long(pFile.lastModified()));

			super.load(new FileInputStream(pFile));
			LOG.fine("Load property file - " + m_propertyFile);
		}
		catch (Exception e) {
			LOG.severe("Load Error : " + m_propertyFile + " - " + e.getMessage());
			throw e;
		}
	}
}
