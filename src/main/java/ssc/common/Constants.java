/*
 * Shared string constants: a log token, the base package name, the file names of the product,
 * instance, session and servlet configuration, and session property key prefixes.
 */
package ssc.common;

public class Constants{
    public static final String PACKAGE_LOG_TOKEN="SSC";
    public static final String PACKAGE_BASE_NAME="ssc";
    public static final String PRODUCT_CONFIG_FILE="ssc.properties";
    public static final String INSTANCE_CONFIG_FILE="ssc_instance.xml";
    public static final String SESSION_CONFIG_FILE="ssc_session.xml";
    public static final String SERVLET_CONFIG_FILE="SscServlet.properties";
    
    public static final String SESSION_PREFIX="ssc.session.";
    /**
     * Built from the prefix, so it expands to "ssc.session.pointCreation" and follows any change
     * to the prefix.
     */
    public static final String SESSION_POINT=SESSION_PREFIX+"pointCreation";
}
