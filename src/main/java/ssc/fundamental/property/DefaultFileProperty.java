package ssc.fundamental.property;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Logger;

import ssc.common.Constants;

/**
 * <p>
 * 설정 경로의 ssc.properties 파일을 읽어 정보를 제공하는 프로퍼티 파일 핸들러
 * </p>
 */
public class DefaultFileProperty extends FileProperty {
	private static final long serialVersionUID = -8383722952032982287L;
	private static final Logger LOG = Logger.getLogger(DefaultFileProperty.class.getName());

	/**
	 * <P>
	 * 설정 경로의 ssc.properties를 <code>fileName</code> 인자로 지정한 뒤 초기화 한다.
	 * 
	 * @see FileProperty#init(Hashtable)
	 * @see PropertyAdaptor#getArgs()
	 */

	public void init(Hashtable<String, Object> args) throws Exception {
		try {
			// Any "fileName" already in args is overwritten. configPath is concatenated directly,
			// so it must end with a separator. homePath is only logged.
			String homePath = PropertyUtil.getSscHome();
			String configPath = PropertyUtil.getConfigPath();
			LOG.info("SSC_HOME=" + homePath);
			String fileName = configPath + Constants.PRODUCT_CONFIG_FILE;		
			args.put("fileName", fileName);
			super.init(args);
			LOG.fine("Property File Attributes " + super.getArgs());
		}
		catch(IOException e)		{
			LOG.severe(e.getMessage());
			throw e;
		}
		catch(Exception e)		{
			LOG.severe(e.getMessage());
			throw e;
		}
	}
}
