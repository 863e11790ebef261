package ssc.fundamental.property;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.ByteArrayParser;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.XmlRpcWriter;

import ssc.common.Constants;
import ssc.fundamental.db.DBHdr;
import ssc.fundamental.db.JDBCConstants;
import ssc.fundamental.util.SysUtil;

public class PropertySyncUtil {

    private final static Logger       LOG                 = Logger.getLogger(PropertySyncUtil.class.getName());

    private static String xmlrpc_path = PropertyHdr.getInstance().getString("ssc.session.xmlrpc.servletPath", "/sessDocs/msxmlrpc").trim();

    /** The classes a serialized object in a reply may be made of: properties and their values. */
    private static final ObjectInputFilter REPLY_CLASSES = ObjectInputFilter.Config.createFilter(
            "ssc.**;java.lang.*;java.util.*;java.math.*;java.sql.*;!*");

    /**
     * The type factory of a client of PropertySyncMgrRPC: a serialized object of a reply is read
     * only from REPLY_CLASSES.
     */
    public static class ReplyTypeFactory extends TypeFactoryImpl {
        public ReplyTypeFactory(XmlRpcController pController) {
            super(pController);
        }

        /**
         * Only the serializable element of the extensions namespace gets the filtered parser;
         * every other tag, including the ordinary XML-RPC types, uses the default parser.
         */
        public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI, String pLocalName) {
            if (!XmlRpcWriter.EXTENSIONS_URI.equals(pURI) || !SerializableSerializer.SERIALIZABLE_TAG.equals(pLocalName)) {
                return super.getParser(pConfig, pContext, pURI, pLocalName);
            }
            return new ByteArrayParser() {
                public Object getResult() throws XmlRpcException {
                    try {
                        // super.getResult() supplies the decoded bytes. Any rejection or read
                        // error becomes an XmlRpcException for the caller of execute.
                        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) super.getResult()));
                        // The filter must be set before readObject. Its patterns are checked in
                        // order: ssc and its subpackages, plus classes directly in java.lang,
                        // java.util, java.math and java.sql, are allowed, and the final !* rejects
                        // every other class.
                        in.setObjectInputFilter(REPLY_CLASSES);
                        return in.readObject();
                    } catch (Exception e) {
                        throw new XmlRpcException("Failed to read result object: " + e.getMessage(), e);
                    }
                }
            };
        }
    }


    /**
     * server, user and passwd are parallel arrays read at the same index, so user and passwd must
     * be at least as long as server. A value that is neither String nor HashMap throws at the
     * first server before any call, while an empty server array returns without checking. A
     * failure at one server stops the loop and leaves later servers unchanged.
     */
    public static void syncSetProperty(String[] server, String[] user,
            String[] passwd, String iKey, String key, Object value)
            throws Exception {

        for ( int i = 0; i < server.length; i++ ) {
            if ( value instanceof String )
                syncSetFileProperty(server[i], user[i], passwd[i], iKey, key,
                        (String) value);
            else if ( value instanceof HashMap )
                syncSetDBProperty(server[i], user[i], passwd[i], iKey, key,
                        (HashMap) value);
            else throw new Exception("정의되지 않은 유형의 인자입니다.");
        }
    }

    /**
     * Stops at the first server whose removal throws; servers before it keep the removal.
     */
    public static void syncRemoveProperty(String[] server, String[] user,
            String[] passwd, String iKey, String key) throws Exception {

        for ( int i = 0; i < server.length; i++ ) {
            syncRemoveProperty(server[i], user[i], passwd[i], iKey, key);
        }
    }

    static public String syncSetProperty(String instanceFlag, String key,
            String sKey, Object value) throws Exception {
        return syncSetProperty( instanceFlag, key, sKey, value, false);
    }

    /**
     * Sends the value to every instance with the given flag and returns a text listing the
     * instances that failed, one line each; an empty string means all applied. The current
     * instance, matched by common.instance_id, is skipped unless isSelfReload is true. Failures at
     * one instance, including an unsupported value type, are caught so the others are still tried.
     */
    static public String syncSetProperty(String instanceFlag, String key,
            String sKey, Object value, boolean isSelfReload) throws Exception {
        Vector instances = getInstanceByType(instanceFlag);
        String currentInstanceID = PropertyHdr.getInstance().getString("common.instance_id");
        Enumeration e = instances.elements();
        StringBuilder errMsg = new StringBuilder();

        while (e.hasMoreElements()) {
            Map map = (Map)e.nextElement();
            String instanceID = (String) map.get("INSTANCE_ID");
            // INSTANCE_ID must be non-null in every row, since equals is called on it.
            if(!isSelfReload && instanceID.equals(currentInstanceID)) {
                continue;
            }
 
            String ip = (String) map.get("INSTANCE_IP");
            String port = (String) map.get("INSTANCE_PORT");
                ip = "t3://" + ip + ":" + port;

            try {
                if (value instanceof String) {
                    syncSetFileProperty(ip, null, null, key, sKey, (String) value);
                } else if (value instanceof HashMap)
                    syncSetDBProperty(ip, null, null, key, sKey, (HashMap) value);
                else throw new Exception("정의되지 않은 유형의 인자 입니다.");
                LOG.fine(instanceID+" reloaded");
            }
            catch (Exception ex) {
                LOG.severe(ip + " is not alive:"+ ex.getMessage() );
                errMsg.append(instanceID + " isn't applied\n");
                LOG.severe(ex.getMessage());
            }
        }
        return errMsg.toString();
    }

    static public String syncMemory(String instanceFlag, String key) throws Exception {
        return syncMemory(instanceFlag, key, false);
    }

    /**
     * Asks instances with the given flag to reload the property named by key. Unless isSelfReload
     * is true, the first row whose DOMAIN_ID is GTADMIN in any case is left out. The threads are
     * only started, so the returned text lists instances whose thread could not be started, not
     * failed reloads.
     */
    static public String syncMemory(String instanceFlag, String key, boolean isSelfReload) throws Exception {
        LOG.fine("instanceFlag :"+instanceFlag+" key : "+key+" isSelfReload :"+isSelfReload);
        Vector instances = getInstanceByType(instanceFlag);
        Hashtable ht;
        Enumeration e = instances.elements();
        int myIdx = -1;
        int i = 0;
        // With isSelfReload true this scan is skipped and every instance is reloaded. Only the
        // first GTADMIN row is removed, and DOMAIN_ID must be non-null for the rows checked before
        // it.
        while (!isSelfReload && e.hasMoreElements()) {
            ht = (Hashtable) e.nextElement();
            String domainID = (String) ht.get("DOMAIN_ID");
            if(!isSelfReload && domainID.toUpperCase().equals("GTADMIN")) {
                myIdx = i;
                break;
            }
            i++;
        }
        if(myIdx >= 0) {
            // remove(int) drops by position; the index matches because the enumeration and the
            // counter i advance together.
            instances.remove(myIdx);
        }
        return reloadByReloadType(instances.elements(), key, null, null, null);
    }

    /**
     * Starts one PropertySyncClientThread per instance row and returns at once with a text of the
     * instances whose thread could not be created or started. With added and deleted both null the
     * thread gets flag "I" for a full reload; otherwise it gets "R" with the row vectors. So a row
     * reload called with null pks and null deletedPks becomes a full reload.
     */
    static public String reloadByReloadType(Enumeration insts, String key, 
            Vector added, Vector deleted, String groupName) throws Exception {
        Hashtable ht;
        StringBuilder sb = new StringBuilder("");
        ThreadGroup tg = null;

        // A group is created only for a non-empty name; otherwise the threads get a null group.
        if(groupName != null && groupName.length() > 0) {
            tg = new ThreadGroup(groupName);
        }

        while (insts.hasMoreElements()) {
            ht = (Hashtable) insts.nextElement();
            String instanceID = (String) ht.get("INSTANCE_ID");
            // The name is the instance ID, a dot, and the current time in milliseconds.
            String thName = instanceID + "." + System.currentTimeMillis();

            try {
                String ip = (String) ht.get("INSTANCE_IP");
                String port = (String) ht.get("INSTANCE_PORT");
                    ip = "t3://" + ip + ":" + port;
                LOG.fine("ip : "+ip+"user : "+null+" passwd : "+null+"key : "+key);

                if(added == null && deleted == null) {
                    PropertySyncClientThread th = new PropertySyncClientThread(tg, thName, ip, null, null, key, null, "I");
                    th.start();
                }
                else {
                    PropertySyncClientThread th = new PropertySyncClientThread(tg, thName, ip, null, null, key, added, deleted, "R");
                    th.start();
                }
            }
            catch (Exception e) {
                LOG.severe("INSTANCE_ID ==> " + instanceID+
                        "  PropertySyncThread start() 도중 severe 발생!!");
                sb.append(instanceID + " is not alive : " + e.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * Returns the non-deleted instances whose XWAF_FLAG equals instanceFlag, on boxes whose
     * CENTER_FLAG is not BT, each as a Hashtable of the selected columns. With x_flag DG, a DG
     * target uses pool, TG uses nextpool and anything else uses previouspool. With x_flag TG, DG
     * uses previouspool, TG uses pool and anything else uses nextpool. Any other x_flag uses pool.
     * Both flags must be non-null, since toUpperCase is called on them.
     */
    static private Vector getInstanceByType(String instanceFlag) throws SQLException {
        String xWafFlag = PropertyHdr.getInstance().getString("common.x_flag");
        Vector instances = new Vector();
        Hashtable hash = new Hashtable();
        Hashtable ht = null;
        StringBuilder query = new StringBuilder("");
        Object[] data;
        String pool = null;
        ArrayList list = null;
        if(xWafFlag.toUpperCase().equals("DG")) {
            if(instanceFlag.toUpperCase().equals("DG")){
                pool = PropertyHdr.getInstance().getString("common.property.pool");
            } else if (instanceFlag.toUpperCase().equals("TG")) {
                pool = PropertyHdr.getInstance().getString("common.property.nextpool");
            } else {
                pool = PropertyHdr.getInstance().getString("common.property.previouspool");
            }
        } else if(xWafFlag.toUpperCase().equals("TG")) {
            if(instanceFlag.toUpperCase().equals("DG")){
                pool = PropertyHdr.getInstance().getString("common.property.previouspool");
            } else if (instanceFlag.toUpperCase().equals("TG")) {
                pool = PropertyHdr.getInstance().getString("common.property.pool");
            } else {
                pool = PropertyHdr.getInstance().getString("common.property.nextpool");
            }
        } else {
            pool = PropertyHdr.getInstance().getString("common.property.pool");
        }
        try {
            DBHdr db = new DBHdr(pool);

            query.append(" SELECT A.INSTANCE_ID,         \n");
            query.append("   A.INSTANCE_IP,              \n");
            query.append("   A.INSTANCE_PORT,            \n");
            query.append("   A.XWAF_FLAG,            \n");
            query.append("   A.DOMAIN_ID,                \n");
            query.append("   A.BOX_ID                    \n");
            query.append(" FROM W_INSTANCE A, W_BOX B    \n");
            query.append(" WHERE A.XWAF_FLAG=?         \n");
            query.append("   AND A.BOX_ID = B.BOX_ID     \n");
            query.append("   AND A.IS_DELETE=B.IS_DELETE \n");
            query.append("   AND A.IS_DELETE='F'         \n");
            query.append("   AND B.CENTER_FLAG <>'BT'    \n");
            // The flag is bound as passed, not upper-cased as in the pool choice above.
            data = new Object[] { instanceFlag };

            hash = db.executeQueryRs(query.toString(), data);
            list = (ArrayList) hash.get(JDBCConstants.KEY_RESULTVECTOR);
            // A missing result list yields an empty vector rather than an error.
            if (list != null) {
                for (int i = 0; i < list.size() && list != null; i++) {
                    ht = (Hashtable) list.get(i);
                    instances.add(ht);
                }
            }
        }
        catch (SQLException e) {
            LOG.severe("인스턴스 목록 조회도중 SQLException 발생...");
            LOG.severe(e.getMessage());
            // Without the list nothing is synced: the caller reports the failure.
            throw e;
        }
        return instances;
    }

    /**
     * The reply is cast to HashMap: a reply of another type throws ClassCastException, and a null
     * reply is returned as null.
     */
    public static HashMap syncGetProperties(String server, String user,
            String passwd, String iKey) throws Exception {
        Class[] argTypes = new Class[1];
        argTypes[0] = String.class;
        
        Object[] argValues = new Object[1];
        argValues[0] = iKey;
        
        String methodName = "getProperties";
        
        return (HashMap)sendPropertySyncMgrRPC(server, methodName, argValues);
    }

    /**
     * Returns the reply of getProperty for iKey and Key as received, without a cast.
     */
    public static Object syncGetProperty(String server, String user,
            String passwd, String iKey, String Key) throws Exception {
        Class[] argTypes = new Class[2];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        
        Object[] argValues = new Object[2];
        argValues[0] = iKey;
        argValues[1] = Key;
        
        String methodName = "getProperty";
        
        return sendPropertySyncMgrRPC(server, methodName, argValues);
    }

    /**
     * Calls each server in turn with the same index into user and passwd; the first failure stops
     * the loop.
     */
    public static void syncReloadProperties(String[] server, String[] user,
            String[] passwd, String iKey) throws Exception {
        for ( int i = 0; i < server.length; i++ ) {
            syncReloadProperties(server[i], user[i], passwd[i], iKey);
        }
    }

    /**
     * Returns a new MemoryProperty filled from the reply map, or null when the reply is null. A
     * reply that is not a Map throws ClassCastException.
     */
    public static IPropertyCommon syncReloadProperties(String server, String user,
            String passwd, String iKey) throws Exception {
        Class[] argTypes = new Class[1];
        argTypes[0] = String.class;
        
        Object[] argValues = new Object[1];
        argValues[0] = iKey;
        
        String methodName = "reloadProperties";

        // The reloaded property arrives as the map of its values, or null when the reload failed.
        Map values = (Map)sendPropertySyncMgrRPC(server, methodName, argValues);
        if (values == null) {
            return null;
        }
        MemoryProperty prop = new MemoryProperty();
        prop.putAll(values);
        return prop;
    }

    /**
     * The reply is discarded; only a thrown exception signals failure.
     */
    public static void syncSetProperties(String server, String user,
            String passwd, String iKey, IPropertyCommon prop) throws Exception {
        Class[] argTypes = new Class[2];
        argTypes[0] = String.class;
        argTypes[1] = IPropertyCommon.class;
        
        Object[] argValues = new Object[2];
        argValues[0] = iKey;
        argValues[1] = prop;
        
        String methodName = "setProperties";
        
        sendPropertySyncMgrRPC(server, methodName, argValues);
    }

    public static Hashtable syncReloadPropertyByRow(String server, String user, String passwd, String iKey, 
            Vector pks) throws Exception {
        return syncReloadPropertyByRow(server, user, passwd, iKey, pks, null);
    }

    /**
     * deletedPks may be null, as the shorter overload passes; the reply is cast to Hashtable.
     */
    public static Hashtable syncReloadPropertyByRow(String server, String user,
            String passwd, String iKey, Vector pks, Vector deletedPks) throws Exception {
        Class[] argTypes = new Class[3];
        argTypes[0] = String.class;
        argTypes[1] = Vector.class;
        argTypes[2] = Vector.class;
        
        Object[] argValues = new Object[3];
        argValues[0] = iKey;
        argValues[1] = pks;
        argValues[2] = deletedPks;
        
        String methodName = "reloadPropertyByRows";
        
        return (Hashtable)sendPropertySyncMgrRPC(server, methodName, argValues);
    }
    

    /**
     * Looks up this instance's row in the MS_INSTANCE property by common.instance_id and returns
     * its XWAF_FLAG.
     */
    public static String getInstanceFlag() {
        IProperty instanceProp = PropertyHdr.getInstance("MS_INSTANCE");
        return (String) ((HashMap)instanceProp.getHashMap(PropertyHdr.getInstance().getString("common.instance_id"))).get("XWAF_FLAG");
    }

    /**
     * Same row lookup as getInstanceFlag, returning INSTANCE_ID instead.
     */
    public static String getInstanceId() {
        IProperty instanceProp = PropertyHdr.getInstance("MS_INSTANCE");
        return (String) ((HashMap)instanceProp.getHashMap(PropertyHdr.getInstance().getString("common.instance_id"))).get("INSTANCE_ID");
    }

    public static String syncReloadPropertyByRow(String instanceFlag, String key, Vector pks) throws Exception {
        return syncReloadPropertyByRow(instanceFlag, key, pks, null, false);
    }

    /**
     * Uses the same instance selection and GTADMIN exclusion as syncMemory, but passes pks and
     * deletedPks, so reloadByReloadType starts "R" threads unless both are null.
     */
    public static String syncReloadPropertyByRow(String instanceFlag, String key, Vector pks, 
            Vector deletedPks, boolean isSelfReload) throws Exception {
        Vector instances = getInstanceByType(instanceFlag);
        Hashtable ht;
        Enumeration e = instances.elements();
        int myIdx = -1;
        int i = 0;
        while (!isSelfReload && e.hasMoreElements()) {
            ht = (Hashtable) e.nextElement();
            String domainID = (String) ht.get("DOMAIN_ID");
            if(!isSelfReload && domainID.toUpperCase().equals("GTADMIN")) {
                myIdx = i;
                break;
            }
            i++;
        }
        if(myIdx >= 0) {
            instances.remove(myIdx);
        }
        return reloadByReloadType(instances.elements(), key, pks, deletedPks, null);
    }

    /**
     * instance is one row in the shape the instance query returns, read only for INSTANCE_IP and
     * INSTANCE_PORT.
     */
    public static void reloadByMemoryMap(String clientAddr, String appCode, Map instance, 
            HashMap memoryMap) throws Exception {
        String ip = (String)instance.get("INSTANCE_IP");
        String port = (String)instance.get("INSTANCE_PORT");
        // sendPropertySyncMgrRPC strips the five-character "t3://" prefix
        String server = "t3://"+ip+":"+port;

        reloadByMemoryMap(clientAddr, appCode, server, memoryMap);
    }

    /**
     * Sends clientAddr, appCode and memoryMap as the three arguments of reloadByMemoryMap; the
     * reply is discarded.
     */
    public static void reloadByMemoryMap(String clientAddr, String appCode, String server, 
            HashMap memoryMap) throws Exception {
        Object[] argValues = new Object[3];
        argValues[0] = clientAddr;
        argValues[1] = appCode;
        argValues[2] = memoryMap;

        LOG.fine("###reloadByMemoryMap. server:" + server);

        sendPropertySyncMgrRPC(server, "reloadByMemoryMap", argValues);
    }


    /**
     * 서버:서버 동기화에 사용  -> PropertySyncMgrRPC.setProperty()
     */
    public static boolean syncSetFileProperty(String server, String user,
            String passwd, String iKey, String key, String value)
            throws Exception {
        
        Class[] argTypes = new Class[3];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        argTypes[2] = String.class;
        
        Object[] argValues = new Object[3];
        argValues[0] = iKey;
        argValues[1] = key;
        argValues[2] = value;
        
        String methodName = "setProperty";
        
        // Unboxing a null reply throws NullPointerException, and a non-Boolean reply throws
        // ClassCastException.
        Boolean result = (Boolean)sendPropertySyncMgrRPC(server, methodName, argValues);
        
        return result.booleanValue();
    }

    /**
     * 서버:서버 동기화에 사용 -> PropertySyncMgrRPC.setProperty()
     */
    public static boolean syncSetDBProperty(String server, String user,
            String passwd, String iKey, String key, HashMap value)
            throws Exception {
        Class[] argTypes = new Class[3];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        argTypes[2] = HashMap.class;
        
        Object[] argValues = new Object[3];
        argValues[0] = iKey;
        argValues[1] = key;
        argValues[2] = value;
        
        // Uses the same remote method name as syncSetFileProperty; only the type of the third
        // argument differs.
        String methodName = "setProperty";
        
        Boolean result = (Boolean)sendPropertySyncMgrRPC(server, methodName, argValues);
        
        return result.booleanValue();
    }

    /**
     * 서버:서버 동기화에 사용
     */
    public static boolean syncRemoveProperty(String server, String user,
            String passwd, String iKey, String key) throws Exception {
        Class[] argTypes = new Class[2];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        
        Object[] argValues = new Object[2];
        argValues[0] = iKey;
        argValues[1] = key;
        
        String methodName = "removeProperty";
        
        // Follows the same unboxing rule as syncSetFileProperty.
        Boolean result = (Boolean)sendPropertySyncMgrRPC(server, methodName, argValues);
        
        return result.booleanValue();
    }

    /**
     * Copies the .properties files in the backup directory into backup_HH, where HH is the hour of
     * day from 00 to 23, so a copy from the same hour on another day is overwritten. It then
     * stores each in-memory property into the backup directory under its key plus .properties, and
     * copies the product config file there. Each step logs its own failure and goes on.
     */
    public static void writeMemoryToFile() {
        LOG.fine("[PropertyUtil] Write to memory file start."+ new Date().toString());
        Iterator keys = PropertyHdr.mapKeys();
        String backupDirName = PropertyHdr.getInstance().getString("common.property.backupDir", "");
        File backupDir = new File(backupDirName);
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String dd = sdf.format(new Date());
        String bbDirName = backupDirName + "/backup_"+dd;
        File bbDir = new File(bbDirName);
        try {
            // FIXME return value unchecked
            bbDir.mkdir();

            // list() returns null when backupDir is not a readable directory. The loop then throws
            // NullPointerException, which the catch below logs before the stores run.
            String[] files = backupDir.list();

            for(int i = 0; i < files.length; i++) {
                // indexOf matches .properties anywhere in the name, not only as the suffix.
                if(files[i].indexOf(".properties") >= 0) {
                    SysUtil.copyFile(backupDirName+"/"+files[i], bbDirName+"/"+files[i]);
                }
            }
        }
        catch(Exception e1) {
            LOG.severe(e1.getMessage());
        }
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                // A failing store is logged, and the remaining keys are still written.
                String fileName = PropertyUtil.getBackupFile(backupDirName, key + ".properties");
                PropertyHdr.get(key).store(fileName);
                LOG.fine( fileName + " stored");
            } catch (Exception e1) {
                LOG.severe(key + " Properties Store Fail:" +e1.getMessage());            }
        }
        try {
            String fileName = PropertyUtil.getBackupFile(backupDirName, Constants.PRODUCT_CONFIG_FILE);
            SysUtil.copyFile(
                    PropertyUtil.getBackupFile(PropertyUtil.getConfigPath(), Constants.PRODUCT_CONFIG_FILE),
                    fileName);
            LOG.fine( fileName + " stored");
        } catch (IOException e) {
            LOG.severe(e.getMessage());
        }
    }
    
    /**
     * Returns the vector mapped to siteId in W_DOMAIN_SITE_MAP, or null when the lookup throws.
     */
    private Vector getSiteDomainList(String siteId) {
        try {
            IProperty pro = PropertyHdr.getInstance("W_DOMAIN_SITE_MAP");
            return pro.getVector(siteId);
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Object sendPropertySyncMgrRPC(String myServer, String methodName, Object[] argValues) throws Exception {
        LOG.info("###[PropertySyncThread]PropertySyncMgrRPC" + methodName + " Call:" +myServer);

        try {
            String serverip = myServer.substring(5);
            String xmlRpcUrl = "http://"+serverip+xmlrpc_path;
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(xmlRpcUrl));
            config.setEnabledForExtensions(true);
            config.setConnectionTimeout(3000);
            config.setReplyTimeout(3000);
            
            XmlRpcClient client = new XmlRpcClient();
            // Uses the Apache Commons HttpClient based transport instead of the default one.
            client.setTransportFactory(new XmlRpcCommonsTransportFactory(client));
            client.setConfig(config);
            // Replaces the default type factory, so serialized reply objects are read only through
            // REPLY_CLASSES.
            client.setTypeFactory(new ReplyTypeFactory(client));
            
            String callRpc = "PropertySyncMgrRPC."+methodName.trim(); 
            return client.execute(callRpc, argValues);
            
        } catch (Exception e1) {
            // A failed call reaches the caller, which reports it.
            LOG.severe(e1.getMessage());
            throw e1;
        }
    }
}
