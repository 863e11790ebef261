/*
 * Reads and sets the java.util.logging levels of the root logger and the "ssc" logger, returns
 * level names as strings and logs each read or change through its own logger.
 */
package ssc.fundamental.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
    
    private static final Logger LOG = Logger.getLogger(LogUtil.class.getName());
    
    private LogUtil() {
        
    }
    
    /**
     * Returns an empty string when the root logger has no level of its own.
     */
    public static String getRootLoggerLevel() {
        String logLevel = "";
        Logger logger = Logger.getLogger("");
        if ( logger != null ) {
            Level lvl = logger.getLevel();
            if ( lvl != null ) {
                logLevel = lvl.toString();
                LOG.info("Current Root Logger Level : " + logLevel);
            }
        }
        return logLevel;
    }
    
    /**
     * Level.parse accepts a level name or an integer value and throws IllegalArgumentException for
     * anything else before any level changes. The info line is written under the old level.
     */
    public static String setRootLoggerLevel(String level) {
        String logLevel = "";
        Logger logger = Logger.getLogger("");
        if ( logger != null ) {
            LOG.info("Set RootLogger Level : " + logger.getLevel() + " --> " + level);
            logger.setLevel(Level.parse(level));
            logLevel = logger.getLevel().toString();
        }
        return logLevel;
    }
    
    /**
     * An empty string means "ssc" has no level of its own and takes its parent's.
     */
    public static String getSscLoggerLevel() {
        String logLevel = "";
        Logger logger = Logger.getLogger("ssc");
        if ( logger != null ) {
            Level lvl = logger.getLevel();
            if ( lvl != null ) {
                logLevel = lvl.toString();
                LOG.info("Current SSC Logger Level : " + logLevel);
            }
        }
        return logLevel;
    }
    
    /**
     * The new level also governs loggers named under ssc, such as HashMapTree's, unless they set
     * their own.
     */
    public static String setSscLoggerLevel(String level) {
        String logLevel = "";
        Logger logger = Logger.getLogger("ssc");
        if ( logger != null ) {
            LOG.info("Change SSC Logger Level : "+logger.getLevel()+" --> "+level);
            logger.setLevel(Level.parse(level));
            logLevel = logger.getLevel().toString();
        }
        return logLevel;
    }
    
}
