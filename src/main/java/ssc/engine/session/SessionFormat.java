/*
 * Holds the property sets listing which session keys belong to the total, global, local and login
 * groups, and answers membership queries against them. init stores the total, global or local set
 * by key and replaces any earlier one. initOld fills only empty login, global or local slots and
 * also caches three location strings from the product properties. A key counts as registered when
 * its lookup in the set is non-null. Only the total check tolerates a set that was never loaded.
 */
package ssc.engine.session;

import java.util.logging.Level;
import java.util.logging.Logger;

import ssc.fundamental.property.IProperty;
import ssc.fundamental.property.IPropertyCommon;
import ssc.fundamental.property.PropertyHdr;

public class SessionFormat{
    
    private static IProperty m_totalFormat;
    private static IProperty m_loginFormat;
    private static IProperty m_globalFormat;
    private static IProperty m_localFormat;
    
    private static String m_loginLocation;
    private static String m_globalLocation;
    private static String m_localLocation;
    
    private static final Logger LOG=Logger.getLogger(SessionFormat.class.getName());
    
    private SessionFormat(){}
    
    /**
     * Any other key is ignored. A failed cast or a null key is caught and logged as severe instead
     * of being thrown, and the slot keeps its old value.
     */
    public static void init(String key, IPropertyCommon prop) throws Exception{
        try{
            LOG.fine("Load " + key);
            if(key.equals("TOTAL_SESSION")) m_totalFormat=(IProperty)prop;
            else if(key.equals("GLOBAL_SESSION")) m_globalFormat=(IProperty)prop;
            else if(key.equals("LOCAL_SESSION")) m_localFormat=(IProperty)prop;
        }catch(Exception e){
            LOG.severe(e.toString());
        }
    }
    
    /**
     * The first value wins for each slot, so a second GLOBAL_SESSION call keeps the earlier set.
     * Each location is fetched only while still null, whatever key is passed, and failures are
     * logged, not thrown.
     */
    public static void initOld(String key, IPropertyCommon prop) throws Exception{
        try{
            if(key.equals("LOGIN_SESSION") && m_loginFormat == null) m_loginFormat=(IProperty)prop;
            else if(key.equals("GLOBAL_SESSION") && m_globalFormat == null) m_globalFormat=(IProperty)prop;
            else if(key.equals("LOCAL_SESSION") && m_localFormat == null) m_localFormat=(IProperty)prop;
            if(m_loginLocation == null){
                m_loginLocation=PropertyHdr.getInstance().getString("ssc.session.loginLocation");
                LOG.info("loginLocation: " + m_loginLocation + " formatted");
            }
            if(m_globalLocation == null){
                m_globalLocation=PropertyHdr.getInstance().getString("ssc.session.globalLocation");
                LOG.info("globalLocation: " + m_globalLocation + " formatted");
            }
            if(m_localLocation == null){
                m_localLocation=PropertyHdr.getInstance().getString("ssc.session.localLocation");
                LOG.info("localLocation: " + m_localLocation + " formatted");
            }
            LOG.info("Property key : " + key + " loaded");
        }catch(Exception e){
            LOG.severe(e.toString());
        }
    }
    
    /**
     * Returns false, not an error, before the total set has been loaded.
     */
    public static boolean isTotalSession(String session_name){
        if(m_totalFormat == null) return false;
        if(m_totalFormat.getString(session_name) != null) return true;
        return false;
    }
    
    /**
     * Throws NullPointerException if the global set has not been loaded by either init method.
     */
    public static boolean isGlobalSession(String session_name) throws Exception{
        if(m_globalFormat.getString(session_name) != null) return true;
        if(LOG.isLoggable(Level.FINE)) LOG.fine(session_name + " Key is not registered in Global Session!");
        return false;
    }
    
    /**
     * Same precondition as the global check, applied to the local set.
     */
    public static boolean isLocalSession(String session_name) throws Exception{
        if(m_localFormat.getString(session_name) != null) return true;
        if(LOG.isLoggable(Level.FINE)) LOG.fine(session_name + " Key is not registered in Local Session!");
        return false;
    }
    
    /**
     * The login set is only ever filled by initOld, so this check needs that call to have run
     * first.
     */
    public static boolean isLoginSession(String session_name){
        if(m_loginFormat.getString(session_name) != null) return true;
        if(LOG.isLoggable(Level.FINE)) LOG.fine(session_name + " Key is not registered in Login Session!");
        return false;
    }
    
    /**
     * Counts the entries in the loaded global set and has the same precondition as its membership
     * check.
     */
    public static int getGlobalCount() throws Exception{
        return m_globalFormat.size();
    }
    
    public static int getLocalCount() throws Exception{
        return m_localFormat.size();
    }
    
    public static IProperty getTotalFormat(){
        return m_totalFormat;
    }
    
    public static IProperty getLoginFormat(){
        return m_loginFormat;
    }
    
    public static IProperty getLocalFormat(){
        return m_localFormat;
    }
    
    public static String getLoginSessionLocation(){
        return m_loginLocation;
    }
    
    public static String getGlobalSessionLocation(){
        return m_globalLocation;
    }
    
    public static String getLocalSessionLocation(){
        return m_localLocation;
    }
}
