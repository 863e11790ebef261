package ssc.fundamental.property;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import ssc.common.Constants;
import ssc.fundamental.db.DBHdr;
import ssc.fundamental.db.JDBCConstants;
import ssc.fundamental.ejb.EjbProxyHdr;
import ssc.fundamental.util.SysUtil;

public class PropertyUtil {
    
    private final static Logger LOG = Logger.getLogger(PropertyUtil.class.getName());

    /**
     * Name looked up by getSscHome, first as a system property and then as an environment
     * variable.
     */
    private final static String SSC_HOME = "SSC_HOME";
    /**
     * JNDI name passed to every EjbProxyHdr.invokeEjbMethod call in this class, so all remote
     * property calls go to the same remote object.
     */
    private final static String jndiName = "ssc.fundamental.propertysync.PropertySyncMgrHome";

    /**
     * Delimiter that opens and closes a placeholder in getVarSet; the text between a pair is a
     * property key.
     */
    private final static String KUBUNJA = "@";

    public static String getSscHome() {
        // A system property wins; the environment is read only when the property is absent or
        // empty. The result is null when neither is set, and the path helpers turn that into an
        // empty path.
        String home = System.getProperty(SSC_HOME);
        if (home == null || home.length() == 0) {
        home = System.getenv(SSC_HOME);
        }
        return home;
    }

    /*
     * config directory(properties directory) 가져오기...
     */
    public static String getConfigPath() {
        // With SSC_HOME unset the result is "", not null. With SSC_HOME set to /opt/x on a system
        // whose separator is "/", the result is "/opt/x/config/", always ending in a separator.
        String homePath = getSscHome();
        String configPath = "";
        if(homePath != null) {
           configPath = homePath + File.separator + "config" + File.separator;
        }
        return configPath;
    }
    
    /*
     * license directory 가져오기...
     */
    public static String getLicensePath() {
        // Follows the same rule as getConfigPath: "" without SSC_HOME, otherwise the home path
        // plus "license" and a trailing separator.
        String licensePath = "";
        String homePath = getSscHome();
        if(homePath != null) {
           licensePath = homePath  + File.separator + "license" + File.separator;
        }
        return licensePath;
    }
    
    /*
     *  select 절에서 key를 추출하기 위함. @ 로 감쌓인 변수를 처리한다.
     */

    public static String getQueryOnlyKeySelect(String query,String pks)
    {
        // Placeholders in pks are expanded first. The query is then cut at its first comma if that
        // comma comes before "from", otherwise at "from", and a space and the expanded keys are
        // appended. For "select id, name from t" the kept prefix is "select id". The "from" search
        // ignores case; a query without "from" and with no earlier comma makes substring get -1
        // and throw.
        String varPks = getVarSet(pks);
        int pos1 = query.toLowerCase().indexOf("from");
        int pos = query.indexOf(",");
        if(pos >= 0 && pos1 > pos) 
        {
          query = query.substring(0,pos)+" "+varPks;
        }
        else
        {
          query = query.substring(0,pos1)+" "+varPks;
        }
        return query;
    }

    public static Object[] getPreparedQuery(String query) {
        // Only the last " WHERE " with a space on each side, in any case, is split. The 7 added to
        // wherePos is the length of that token, so the keyword stays in the prefix. Only the text
        // after it goes through getPreparedWhere, so literals before it stay inline. Example:
        // "select * from t WHERE a='1'" gives {"select * from t WHERE a=?", {"1"}}.
        int wherePos = query.toUpperCase().lastIndexOf(" WHERE ");
        if (wherePos > 0) {
            StringBuilder select = new StringBuilder(query.substring(0, wherePos + 7));
            String where = query.substring(wherePos + 7);
            Object[] whereInfo = getPreparedWhere(where);
            select.append( (String)whereInfo[0]);
            return new Object[] {select.toString(), whereInfo[1]};
        }
        else {
            // With no such WHERE, or one at index 0, the query is returned unchanged with null as
            // the arguments, not an empty array.
            return new Object[] {query, null};
        }
    }

    /**
     *
     * @param where select sql문에서의 where절의 파라매터를 생성한다.
     */
    public static Object[] getPreparedWhere(String where) {

        // Splits on single quotes, keeping the quotes as tokens. Text outside quotes is copied,
        // each opening quote becomes "?", the quoted text becomes the next argument, and the
        // closing quote is dropped. For example, "A='x' AND B='y'" gives "A=? AND B=?" with
        // arguments {"x","y"}; "A=''" gives the argument "", and "A='O''K'" the argument "O'K".
        ArrayList<Object> args = new ArrayList<Object>();
        // The third argument, true, makes the tokenizer return each quote as a token of its own,
        // so quotes can be counted.
        StringTokenizer st = new StringTokenizer(where, "'", true);
        // True while the scan is inside a quoted literal.
        boolean start = false;
        StringBuilder select = new StringBuilder();
        StringBuilder literal = null;
        // True only for the token right after a closing quote, so the next quote can be told apart
        // as a doubled quote rather than a new literal.
        boolean closed = false;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (!token.equals("'")) {
                if (!start) {
                    select.append(token);
                }
                else {
                    literal.append(token);
                }
            }
            else if (token.equals("'")) {
                 // Reopening drops the argument just added and goes back into the same builder, so
                 // "O''K" ends as one argument and no second "?" is emitted.
                 if (!start && closed) {
                     // a quote right after a closing quote is a doubled quote inside the literal
                     args.remove(args.size() - 1);
                     literal.append("'");
                     start = !start;
                 }
                 else if (!start) {
                     select.append("?");
                     literal = new StringBuilder();
                     start = !start;
                 }
                else {
                    args.add(literal.toString());
                    start = !start;
                }
            }
            // Recomputed after every token, so it stays true for exactly one step after a literal
            // closes.
            closed = !start && token.equals("'");
        }

        return new Object[] {select.toString(), args.toArray()};
    }

    public static Object[] getPreparedQuery(String query,String pks){
        // Unlike the one-argument form, the literals come from pks rather than the query, and the
        // rewritten pks is spliced in by getQuery. Example: query "select * from t order by a" and
        // pks "k='1'" give {"select * from t  where k=?", {"1"}}.
        Object[] whereInfo = getPreparedWhere(pks);
        String newQuery = getQuery(query, (String) whereInfo[0]);
        return new Object[]{newQuery, whereInfo[1]};
    }
    /*
     * start with 나 order by가 없는 경우 query문자열 뒤에 pks를 붙인다.
     * start with 나 order by가 있는 경우 그 위치에서 query를 잘라낸 뒤 pks를 붙인다. 
     * 
     */
    public static String getQuery(String query,String pks)
    {
        // The search ignores case and takes the last occurrence. "order by" is tried only when no
        // "start with" is present. Everything from that position on is dropped and not appended
        // again, so the clause found is lost from the result.
        int pos = query.toLowerCase().lastIndexOf("start with");
        
        if(pos == -1)
        {  
           pos = query.toLowerCase().lastIndexOf("order by");   
        }
        
        if(pos >= 0)
        {
           LOG.fine("SQL의 start with 또는 order by 위치 정보 ==> " + pos);
           
           // The where test is a plain substring check over the whole lowercased query, including
           // text after pos, so it picks " and " whenever "where" appears anywhere.
           if(query.toLowerCase().indexOf("where") >= 0)
           {
               query = query.substring(0,pos) + " and " + pks;
           }
           else
           {
               query = query.substring(0,pos) +" where "+ pks;    
           }
        }
        else
        {
          if(query.toLowerCase().indexOf("where") >= 0)
          {
              query = query + " and " +pks;
          }
          else
          {
              query = query+" where  "+pks;
          }
        }
        return query;
    }

    /*
     * @ 기호로 감쌓인 변수를 실제 값으로...
     */
    public static String getVarSet(String value) {
    	
        // Get Property Table Cache...
        return getVarSet(value,PropertyHdr.getInstance());
    }
    
    /**
     * Scans left to right for pairs of "@". A key found in prop is replaced by its value, which is
     * expanded again by a recursive call. A key not found is kept with its delimiters. Example
     * with a=x@b@ and b=y in prop: "p@a@q" becomes "pxyq".
     */
    public static String getVarSet(String value,IProperty prop) {

    	// A null input returns null before any lookup.
    	if(value == null) return null;

        StringBuilder sb =   new StringBuilder();

        String oldValue = value;
        while(oldValue.length() > 0) {
            // extract key value
            int pos = oldValue.indexOf(KUBUNJA);
            if(pos >= 0)
            {
                int pos1 = oldValue.indexOf(KUBUNJA,pos+1);
                if(pos1 >= 0)
                {
                    sb.append(oldValue.substring(0, pos));
                    String p = oldValue.substring(pos+1,pos1);
                    // A "/" between the delimiters means the text is not a key. The opening "@"
                    // and the text are copied, and scanning resumes at the closing "@", which can
                    // then open the next pair. So "a@b/c@d@" keeps "a@b/c" and treats "@d@" as a
                    // placeholder.
                    if(p.indexOf("/") < 0)
                    {
	                    String v1 = prop.getString(p);
	                    if(v1 != null)
	                    {
	                        sb.append(getVarSet(v1,prop));
	                    }
	                    else 
	                    {
	                    	sb.append(oldValue.substring(pos, pos1+1));
	                    }
	                    oldValue = oldValue.substring(pos1+1);
                    }
                    else
                    {
                    	sb.append(oldValue.substring(pos, pos1));
                    	oldValue = oldValue.substring(pos1);
                    }
                }
                else
                {
                    // A lone "@" with no closing partner is copied together with the rest of the
                    // text, unchanged.
                    sb.append(oldValue);
                    oldValue = "";
                }
            }
            else
            {
                sb.append(oldValue);
                oldValue = "";
            }
        }
        
        value = sb.toString();
        // A whole result starting with "$" names a variable. The system property of that name is
        // used if set, else the environment variable, which may be null. The test also runs inside
        // each recursive call, so a substituted property value of "$X" is resolved too.
        if(value.startsWith("$")){
            if(System.getProperty(value.substring(1)) != null){
                value = System.getProperty(value.substring(1));
            }
            else{
                value = System.getenv(value.substring(1));
            }
        }

        return value;
    }

    /**
     * A name starting with "/" is returned unchanged. A relative name is joined to the directory,
     * or to SSC_HOME when the directory is null, adding "/" only if missing. With neither, or with
     * an empty directory, the name is returned unchanged.
     */
    public static String getBackupFile(final String _backupDir, String _backupFile) {
        /**  _backupFile file서, property파일로 file path가 경로 상에 있는지. 없으면 기본 backup 경로로, 가지고  가도록 한다. **/
        String realFile = _backupFile;
        String backupDir = _backupDir;
        if(backupDir == null)
        {
            backupDir = getSscHome();      
        }
        
        if((backupDir != null) && (backupDir.length() > 0) && (!_backupFile.startsWith("/")))
        {
            // Only "/" counts as a trailing separator, so a directory ending in "/" is joined
            // without adding a second one.
            if(backupDir.substring(backupDir.length()-1).equals("/"))
            {
                realFile = backupDir + _backupFile;
            }
            else
            {
                realFile = backupDir + "/" + _backupFile;
            }
        }
        return realFile;
    }
    /**
     * 인스턴스 아이디의 XWAF_FLAG 를 참조한다.
     */
    
    
    private static String getUrlByDomain(String instanceFlag, HashMap domaindata)
    {
        String url = "";
        // The flag is compared without regard to case and chooses one of three domain columns. Any
        // other flag keeps url as "", so the result is "".
        if(instanceFlag.toUpperCase().equals("DG"))
        {
            url = (String)domaindata.get("DEV_DOMAIN");
        }
        else if(instanceFlag.toUpperCase().equals("TG"))
        {
            url = (String)domaindata.get("TEST_DOMAIN");
        }
        else if(instanceFlag.toUpperCase().equals("RG"))
        {
            url = (String)domaindata.get("REAL_DOMAIN");
        }				
        if(url.length() > 0)
        {
            url = "http://"+url;
        }
        return url;
        
    }
    
    public static String getUrlByDomain(String pageName,String pageFlag) throws Exception
    {
        try
        {
            // The instance id comes from common.instance_id. Any exception is logged and rethrown
            // unchanged.
            String instanceID = PropertyHdr.getInstance().getString("common.instance_id");
            return getUrlByDomain(instanceID,pageName,pageFlag);
        }
        catch(Exception e)
        {
            LOG.severe(e.getMessage());
            throw e;
        }
    }
    
    public static String getEncoding()
    {
    	try
    	{
    		// "EUC-KR" is passed as the default to getString. When the lookup itself throws, the
    		// result is null, not that default.
    		return PropertyHdr.getInstance().getString("ssc.encoding","EUC-KR");
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }
    /**
     * 링크 버튼을 위한 적절한 HOST정보(URL) 를 리턴한다.
     * 여기서 pageName이 의미하는바는 페이지 ID 또는 사이트 ID 가 된다.
     * 링크는 모두 동일한 사이트 내부에 냐 DIFFERENT 타입의 사이트간에 존재하기 때문에 사이트를 전달해야 한다.
     * 페이지를 전달할 경우 사이트 ID를 트리에서 찾아 진행한다.
     * @param instanceID 인스턴스 아이디
     * @param pageName 페이지 이름 혹은 사이트 이름
     */
    public static String getUrlByDomain(String instanceID,String pageName,String pageFlag) throws Exception
    {
        try
        {
            String site = pageName;
            // Unless pageFlag is "S" in any case, pageName is a page. Its primary-key path in the
            // W_PAGE_CONFIG tree is read, and the next-to-last element is the site. For a path
            // {root, siteA, page1} the site is siteA. A null path or one shorter than two elements
            // gives "".
            if(pageFlag == null || (!pageFlag.toUpperCase().equals("S")))
            {
	            String[] path = PropertyHdr.getTreeInstance("W_PAGE_CONFIG").getPKPath(pageName);
	            if(path != null && path.length >= 2)
	            {
	                site = path[path.length-2];
	            }
	            else
	            {
	                site = null;
	            }
            }

            if(site == null || site.length() <= 0) return "";
            
            String defaultDomain = PropertyHdr.getInstance().getString("ssc.admin.defaultDomain");
            
            String thisDomain = PropertyHdr.getInstance().getString("ssc.session.cookie.domain");
            
            // When the current cookie domain equals the default domain, the link stays relative
            // and no instance or site lookup is made.
            if(defaultDomain.equals(thisDomain))
            {
                return "";
            }

            // "RW" is kept when the MS_INSTANCE lookup throws. It matches none of the three flags
            // in the private overload, so any URL built from it comes out as "".
            String instanceType = "RW";

            try
            {
                HashMap data = (HashMap) PropertyHdr.getInstance("MS_INSTANCE").getHashMap(instanceID);
                instanceType = (String) data.get("XWAF_FLAG");
            }
            catch(Exception e)
            {
                LOG.severe("~~~~~~~~~~~~~ "+instanceID+" not Setting ~~~~~~~~~~");
            }

            HashMap domainInfo = PropertyHdr.getInstance("W_SITE_DEFAULT_DOMAIN").getHashMap(site);
            // A site without a default domain is served only if one of its W_DOMAIN_SITE_MAP rows
            // names the current domain. In that case the link is relative (""); otherwise an
            // exception is thrown and the outer catch logs it and rethrows it.
            if(domainInfo == null)
            {
               LOG.fine(site+" ==> 디폴트 도메인이 설정되지 않은 사이트(전체 또는 부분  맵핑");
               Vector v = PropertyHdr.getInstance("W_DOMAIN_SITE_MAP").getVector(site);
               HashMap temp = null;
               String DomainID = null;
               boolean redirect_Flag = true;
               for(int i=0; i<v.size(); i++)
               {
                   temp = (HashMap) v.get(i);
                   DomainID = (String) temp.get("DOMAIN_ID");
                   if(DomainID.equals(thisDomain))
                   {
                       redirect_Flag = false;
                       break;
                   }
               }
               
               if(redirect_Flag)
               {
                   throw new Exception("현재 인스턴스에서 서비스 못함");
               }
               return "";
            }
            // When the site's default domain is the current one the link stays relative; otherwise
            // an absolute http URL is built from the instance flag and the site's domain columns.
            String siteDomain = (String) domainInfo.get("DOMAIN_ID");
            if(siteDomain.equals(thisDomain)) return "";
            else return getUrlByDomain(instanceType,domainInfo);
        }
        catch(Exception e)
        {
            LOG.severe(e.toString());
            throw e;
        }
    }

    /**
     * 현재 인스턴스의 도메인과 매핑된 사이트 기본 도메인 URL을 획득한다.
     */
    public static String getUrl()
    {
        // Finds the first W_SITE_DEFAULT_DOMAIN entry, in propertyNames order, whose DOMAIN_ID
        // equals this instance's domain. Its URL is built with this instance's XWAF_FLAG. The
        // result is null when no entry matches.
        String instanceID = PropertyHdr.getInstance().getString("common.instance_id");
        HashMap data = (HashMap) PropertyHdr.getInstance("MS_INSTANCE").getHashMap(instanceID);
        String thisDomain = (String) data.get("DOMAIN_ID");
        String instanceType = (String) data.get("XWAF_FLAG");
        IProperty prop = PropertyHdr.getInstance("W_SITE_DEFAULT_DOMAIN");
        Iterator it = prop.propertyNames();
        while(it.hasNext())
        {
            HashMap domainInfo = (HashMap) prop.getHashMap((String)it.next());
            if(thisDomain.equals(domainInfo.get("DOMAIN_ID")))
            {
                return getUrlByDomain(instanceType,domainInfo);
            }
        }
        return null;
    }

    public static void syncSetProperty(String[] server,String[] user,String[] passwd,String iKey,String key,Object value) throws Exception
    {
    	// The three arrays are read by the same index, so user and passwd must be at least as long
    	// as server. A value that is neither String nor HashMap throws on the first server, before
    	// any remote call. A failing server ends the loop, and later servers are not called.
    	for(int i=0; i<server.length; i++)
    	{
         if(value instanceof String)
         {
    		   syncSetFileProperty(server[i],user[i],passwd[i],iKey,key,(String)value);
         }  
         else if(value instanceof HashMap)
         {
    		   syncSetDBProperty(server[i],user[i],passwd[i],iKey,key,(HashMap)value);
         }
         else 
         {
            throw new Exception("정의되지 않은 유형의 인자입니다.");
         }  
    	}
		       
    }
    
    public static void syncRemoveProperty(String[] server,String[] user,String[] passwd,String iKey,String key) throws Exception
    {
      // Stops at the first server whose call throws; the boolean results are discarded.
      for(int i=0; i<server.length; i++)
      {
        syncRemoveProperty(server[i],user[i],passwd[i],iKey,key);
      }
    }
    
    /**
     * 클러스터 서버의 각 instance 별로 부분 리로드를 수행하도록 요청한다.
     */
    public static String syncSetProperty(String instanceFlag,String key,String sKey,Object value) throws Exception {
    	// Leaves out the calling instance.
    	return syncSetProperty(instanceFlag, key, sKey, value, false);
    }
    
    public static String syncSetProperty(String instanceFlag,String key,String sKey,Object value,boolean isSelfReload) throws Exception
    {
      Vector instances = getInstanceByType(instanceFlag);
      String current_instance_id = PropertyHdr.getInstance().getString("common.instance_id");
                
      Enumeration e = instances.elements();
      
      StringBuilder errMsg = new StringBuilder();
      
    	while(e.hasMoreElements())
    	{
    		Hashtable map = (Hashtable)e.nextElement();
    		String instance_id = (String)map.get("INSTANCE_ID");
    		if(!isSelfReload && instance_id.equals(current_instance_id)) continue;
    		String ip = (String)map.get("INSTANCE_IP");
    		String port = (String)map.get("INSTANCE_PORT");
    		ip = "t3://" + ip + ":" + port;
    		try
    		{
    			if (value instanceof String) 
    			{
    				// The boolean result is not checked; only an exception marks an instance as
    				// failed.
    				syncSetFileProperty(ip, null, null, key, sKey, (String)value);
    			} 
    			else if (value instanceof HashMap) 
    			{
    				syncSetDBProperty(ip, null, null, key, sKey, (HashMap)value);
    			} 
    			else 
    			{
    				throw new Exception("정의되지 않은 유형의 인자 입니다.");
    			}
    			LOG.fine(instance_id + " reloaded");
    			
    		}
    		catch (Exception ex) 
    		{
    			LOG.severe(ip + " is not alive:" + ex.getMessage());
    			errMsg.append(instance_id + " isn't applied\n");
    			LOG.severe(ex.getMessage());
    		}
    	}
    	
      return errMsg.toString();
    }
    
    public static String syncMemory(String instanceFlag, String key) throws Exception {
    	// Leaves out the GTADMIN instance.
    	return syncMemory(instanceFlag,key, false);
    }
    /**
     * 클러스터 서버의 각 instance 별로 리로드를 수행하도록 요청한다.
     */
    public static String syncMemory(String instanceFlag, String key, boolean isSelfReload) throws Exception {

    	LOG.fine("instanceFlag :" + instanceFlag + " key : " + key + " isSelfReload :" + isSelfReload);
    	Vector instances = getInstanceByType(instanceFlag);
    	Enumeration e = instances.elements();
    	int myIdx = -1;
    	int i = 0;
    	// Unlike syncSetProperty, the instance left out is the first one whose DOMAIN_ID is
    	// "GTADMIN" in any case, not the local instance. With isSelfReload the loop does not run,
    	// so myIdx stays -1 and nothing is removed.
    	while(!isSelfReload && e.hasMoreElements()) {
    		Hashtable ht = (Hashtable)e.nextElement();
    		String domainID = (String)ht.get("DOMAIN_ID");
    		if(!isSelfReload && domainID.toUpperCase().equals("GTADMIN")) {
    			myIdx = i;
    			break;
    		}
    		i++;
    	}
    	
    	// Removal by index happens after the enumeration has stopped, and the remaining instances
    	// are enumerated afresh.
    	if(myIdx >= 0) instances.remove(myIdx);
    	// Passing null for both vectors asks for a full reload, of type "I", on each remaining
    	// instance.
    	return reloadByReloadType(instances.elements(), key, null, null, null);
    	
    }

    public static String reloadByReloadType(Enumeration e,String key, Vector pks,Vector deletedPks,String groupName) throws Exception {
    	
    	// Starts one PropertySyncThread per instance and returns without waiting, so the text
    	// reports only threads that failed to be built or started, not reload results. Entries are
    	// appended with no separator between them.
    	StringBuilder sb = new StringBuilder("");
    	ThreadGroup tg = null;
    	// The thread group is created only for a non-empty groupName; otherwise null is passed to
    	// each thread.
    	if(groupName != null && groupName.length() > 0) {
    		tg = new ThreadGroup(groupName);	
    	}
    	
    	while(e.hasMoreElements()){
    		Hashtable ht = (Hashtable)e.nextElement();
    		String instanceID = (String)ht.get("INSTANCE_ID");
    		// 인스턴스별로 구별되는 Thread name
    		String thName = instanceID+"."+System.currentTimeMillis();
    		try {
    			String ip = (String)ht.get("INSTANCE_IP");
    			String port = (String)ht.get("INSTANCE_PORT");
    			ip = "t3://" + ip + ":" + port;
    			LOG.fine("ip : "+ip+"user : "+ null +" passwd : "+ null + "key : "+key);
    			
    			// With both vectors null the thread gets type "I" and no rows. Otherwise it gets
    			// type "R" with both vectors, either of which may be null.
    			if(pks == null && deletedPks == null)
    			{
        			PropertySyncThread th = new PropertySyncThread(tg,thName,ip,null,null,key,null,"I");
        			th.start();
    			}
    			else
    			{
        			PropertySyncThread th = new PropertySyncThread(tg,thName,ip,null,null,key,pks,deletedPks,"R");
        			th.start();
    			}
    		}
    		catch(Exception e1) {
    			LOG.severe("INSTANCE_ID ==> "+instanceID + "  PropertySyncThread start() 도중 severe 발생!!");
    			sb.append(instanceID + " is not alive : "+ e1.getMessage());
    		}
    	}
    	return sb.toString();
    	
    }
    
    /**
     * 클러스터 서버의 각 인스턴스들을 DB 에서 얻어낸다.
     * @return 인스턴스들의 정보 벡터
     */
    private static Vector getInstanceByType(String instanceFlag) throws SQLException
    {
    	String xWafFlag = PropertyHdr.getInstance().getString("common.x_flag");
    	String pool = null;
    	Vector instances = new Vector();
    	Hashtable hash = new Hashtable();
    	StringBuilder query = new StringBuilder("");
    	
    	// The pool depends on both the local common.x_flag and the requested flag. With local DG,
    	// a request for DG uses the pool, TG the next pool and any other flag the previous pool.
    	// With local TG, DG uses the previous pool, TG the pool and others the next pool. Any
    	// other local flag uses the pool.
    	if(xWafFlag.toUpperCase().equals("DG")){
        	if(instanceFlag.toUpperCase().equals("DG")){
        		pool = PropertyHdr.getInstance().getString("common.property.pool");
        	}else if(instanceFlag.toUpperCase().equals("TG")){
        		pool = PropertyHdr.getInstance().getString("common.property.nextpool");
        	}else{
        		pool = PropertyHdr.getInstance().getString("common.property.previouspool");
        	}
        }else if(xWafFlag.toUpperCase().equals("TG")){
        	if(instanceFlag.toUpperCase().equals("DG")){
        		pool = PropertyHdr.getInstance().getString("common.property.previouspool");
        	}else if(instanceFlag.toUpperCase().equals("TG")){
        		pool = PropertyHdr.getInstance().getString("common.property.pool");
        	}else{
        		pool = PropertyHdr.getInstance().getString("common.property.nextpool");
        	}
        }else{
        	pool = PropertyHdr.getInstance().getString("common.property.pool");
        }
        
		
        try
        {
        	DBHdr db = new DBHdr(pool);
            query.append(" SELECT A.INSTANCE_ID,         \n");
            query.append("   A.INSTANCE_IP,              \n");
            query.append("   A.INSTANCE_PORT,            \n");
            query.append("   A.XWAF_FLAG,            \n");
            query.append("   A.DOMAIN_ID,                \n");
            query.append("   A.BOX_ID                    \n");
            query.append(" FROM W_INSTANCE A, W_BOX B    \n");
            // The flag is bound as the single parameter rather than joined into the SQL text. Only
            // rows with IS_DELETE 'F' whose box is not CENTER_FLAG 'BT' are returned.
            query.append(" WHERE A.XWAF_FLAG=?         \n");
            query.append("   AND A.BOX_ID = B.BOX_ID     \n");
            query.append("   AND A.IS_DELETE=B.IS_DELETE \n");
            query.append("   AND A.IS_DELETE='F'         \n");
            query.append("   AND B.CENTER_FLAG <>'BT'    \n");
            
            Object[] data ={instanceFlag};
            hash = (Hashtable)db.executeQueryRs(query.toString(),data);
            // Rows come back under JDBCConstants.KEY_RESULTVECTOR as an ArrayList of Hashtables. A
            // missing list gives an empty Vector.
            ArrayList list = (ArrayList) hash.get(JDBCConstants.KEY_RESULTVECTOR);
            if(list != null)
            {
              Hashtable ht=null;
              for(int i=0;i<list.size()&& list !=null;i++)
              {
                  ht = (Hashtable) list.get(i);
                  instances.add(ht);
              }
            }            
        }
        catch (SQLException e)
        {
     	   LOG.severe("인스턴스 목록 조회도중 SQLException 발생...");
     	   LOG.severe(e.getMessage());
     	   // Without the list nothing is synced: the caller reports the failure.
     	   throw e;
        }
        return instances;
    }

    public static IPropertyCommon syncGetProperties(String server,String user,String passwd,String iKey) throws Exception
    {
        LOG.fine("test"+iKey);
        // Each single-server sync method packs its arguments and their declared types in parallel
        // arrays, so EjbProxyHdr can find the remote method by name and signature. user and passwd
        // are passed through as given.
        Class [] argTypes = new Class[1];
        argTypes[0] = String.class;
        Object[] argValues = new Object[1];
        argValues[0] = iKey;
        String methodName = "getProperties";
        return (IPropertyCommon)EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
    }

    public static Object syncGetProperty(String server,String user,String passwd,String iKey,String Key) throws Exception
    {
        Class [] argTypes = new Class[2];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        Object[] argValues = new Object[2];
        argValues[0] = iKey;
        argValues[1] = Key;
        String methodName = "getProperty";
        // The remote reply is returned as a plain Object, without a cast.
        return EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
    }

    public static void syncReloadProperties(String[] server,String[] user,String[] passwd,String iKey) throws Exception
    {
    	// Stops at the first server whose call throws; the returned objects are discarded.
    	for(int i=0; i<server.length; i++)
    	{
		    syncReloadProperties(server[i],user[i],passwd[i],iKey);
    	}
		       
    }
    
    public static IPropertyCommon syncReloadProperties(String server,String user,String passwd,String iKey) throws Exception
    {
        Class [] argTypes = new Class[1];
        argTypes[0] = String.class;
        Object[] argValues = new Object[1];
        argValues[0] = iKey;
        String methodName = "reloadProperties";
        // The remote reply is cast to IPropertyCommon.
        return (IPropertyCommon)EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
    }

    public static void syncSetProperties(String server,String user,String passwd,String iKey,IPropertyCommon prop) throws Exception
    {
        Class [] argTypes = new Class[2];
        argTypes[0] = String.class;
        // The declared type is the IPropertyCommon interface, not the runtime class of prop, so
        // the remote method must take that interface.
        argTypes[1] = IPropertyCommon.class;
        Object[] argValues = new Object[2];
        argValues[0] = iKey;
        argValues[1] = prop;
        String methodName = "setProperties";
        EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
    }

    public static Hashtable syncReloadPropertyByRow(String server,String user,String passwd,String iKey,Vector pks) throws Exception
    {
      // deletedPks is passed as null, so no rows are removed.
      return syncReloadPropertyByRow(server,user,passwd,iKey,pks,null);
    }

    public static Hashtable syncReloadPropertyByRow(String server,String user,String passwd,String iKey,Vector pks,Vector deletedPks) throws Exception
    {
        Class [] argTypes = new Class[3];
        argTypes[0] = String.class;
        argTypes[1] = Vector.class;
        argTypes[2] = Vector.class;
        Object[] argValues = new Object[3];
        argValues[0] = iKey;
        argValues[1] = pks;
        argValues[2] = deletedPks;
        // The remote method name ends in "Rows", and the reply is cast to Hashtable.
        String methodName = "reloadPropertyByRows";
        return (Hashtable)EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
    }
    
    public static String getInstanceFlag()
    {
        IProperty instanceProp = PropertyHdr.getInstance("MS_INSTANCE");
        // Reads XWAF_FLAG from the MS_INSTANCE row keyed by this instance's common.instance_id.
        return instanceProp.getHashMap(PropertyHdr.getInstance().getString("common.instance_id")).get("XWAF_FLAG");
    }
    
    public static String getInstanceId()
    {
        IProperty instanceProp = PropertyHdr.getInstance("MS_INSTANCE");
        // Reads INSTANCE_ID from the same MS_INSTANCE row.
        return instanceProp.getHashMap(PropertyHdr.getInstance().getString("common.instance_id")).get("INSTANCE_ID");
    }
    
    public static String syncReloadPropertyByRow(String instanceFlag,String key,Vector pks) throws Exception
    {
      // deletedPks is null and isSelfReload is false. A null pks therefore leaves both vectors
      // null, and reloadByReloadType then makes a full "I" reload instead of a row reload.
      return syncReloadPropertyByRow(instanceFlag,key,pks,null,false);
    }

    public static String syncReloadPropertyByRow(String instanceFlag,String key,Vector pks,Vector deletedPks,boolean isSelfReload) throws Exception
    {
    	// Selects instances the same way as syncMemory, leaving out the first GTADMIN domain
    	// unless isSelfReload. The rows go to reloadByReloadType, which chooses a row reload when
    	// either vector is non-null.
    	Vector instances = getInstanceByType(instanceFlag);
    	Enumeration e = instances.elements();
    	int myIdx = -1;
    	int i = 0;
    	while(!isSelfReload && e.hasMoreElements())
    	{
    		Hashtable ht = (Hashtable) e.nextElement();
    		String domainID = (String) ht.get("DOMAIN_ID");
    		if(!isSelfReload && domainID.toUpperCase().equals("GTADMIN")) 
    		{
    			myIdx = i;
    			break;
    		}
    		i++;
    	}
    	
    	if(myIdx >= 0) instances.remove(myIdx);
    	return reloadByReloadType(instances.elements(),key,pks,deletedPks,null);
    }
    
    /**
     * 지정한 인스턴스에 memoryMap 기반의 리로드를 요청한다.
     */
    public static void reloadByMemoryMap(String clientAddr, String appCode, Map instance, HashMap memoryMap) throws Exception {
    	String ip = (String)instance.get("INSTANCE_IP");
    	String port = (String)instance.get("INSTANCE_PORT");
    	String server = ip + ":"+port;
    	reloadByMemoryMap(clientAddr, appCode, server, memoryMap);
    }
    public static void reloadByMemoryMap(String clientAddr, String appCode, String server, HashMap memoryMap) throws Exception {
    	Class [] argTypes = {String.class, String.class, HashMap.class};

    	Object[] argValues = {clientAddr, appCode, memoryMap};
    	LOG.fine("###reloadByMemoryMap. server:"+server);
    	
    	// Called with null credentials. The remote method gets the client address, the application
    	// code and the map.
    	EjbProxyHdr.invokeEjbMethod("t3://"+server, jndiName, null, null, "reloadByMemoryMap", argTypes, argValues);
    }    

    public static boolean syncSetFileProperty(String server,String user,String passwd,String iKey,String key,String value) throws Exception
    {
        // The String and HashMap setters use the same remote name, setProperty, and differ only in
        // the declared type of the third argument, which selects the remote overload.
        Class [] argTypes = new Class[3];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        argTypes[2] = String.class;
        Object[] argValues = new Object[3];
        argValues[0] = iKey;
        argValues[1] = key;
        argValues[2] = value;
        String methodName = "setProperty";
        // The remote reply is expected to be a Boolean and is unboxed into the return value.
        Boolean result = (Boolean)EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
        return result.booleanValue();
    }  
    
    public static boolean syncSetDBProperty(String server,String user,String passwd,String iKey,String key,HashMap value) throws Exception
    {
        Class [] argTypes = new Class[3];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        argTypes[2] = HashMap.class;
        Object[] argValues = new Object[3];
        argValues[0] = iKey;
        argValues[1] = key;
        argValues[2] = value;
        String methodName = "setProperty";
        Boolean result = (Boolean)EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
        return result.booleanValue();
    }

    public static boolean syncRemoveProperty(String server,String user,String passwd,String iKey,String key) throws Exception
    {
        Class [] argTypes = new Class[2];
        argTypes[0] = String.class;
        argTypes[1] = String.class;
        Object[] argValues = new Object[2];
        argValues[0] = iKey;
        argValues[1] = key;
        String methodName = "removeProperty";
        // Returns the remote removeProperty result, unboxed from Boolean.
        Boolean result = (Boolean)EjbProxyHdr.invokeEjbMethod(server,jndiName,user,passwd,methodName,argTypes,argValues);
        return result.booleanValue();
    }



    public static void writeMemoryToFile()
    {
        LOG.fine("[PropertyUtil] Write to memory file start."+(new java.util.Date()).toString());
    	Iterator keys = PropertyHdr.mapKeys();
        // backupDirName defaults to "". getBackupFile then returns each file name unchanged, so
        // stores go to paths relative to the working directory.
        String backupDirName = PropertyHdr.getInstance().getString("common.property.backupDir", "");
        File backupDir = new File(backupDirName);
        // "HH" is the hour of day from 00 to 23. Each hour has its own backup_HH folder, and the
        // same folder is reused at that hour on the next day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String dd = sdf.format(new Date());
        String bbDirName = backupDirName+ "/backup_" + dd;
        File bbDir = new File(bbDirName);
        // The copy runs before the stores below, so backup_HH holds the files from the previous
        // write, not the ones about to be written.
        try 
        {
        	// The boolean from mkdir is ignored, so an existing folder is reused.
        	bbDir.mkdir();
            // list() returns null when the directory cannot be read. The loop then throws, and the
            // catch skips the copy while the stores still run.
            String[] files = backupDir.list();
            for(int i=0; i<files.length; i++)
            {
                // Only files whose name contains ".properties" anywhere are copied.
                if(files[i].indexOf(".properties") >= 0)
            	    SysUtil.copyFile(backupDirName+"/"+files[i], bbDirName+"/"+files[i]);
            }
        }
        catch (Exception e1)
        {
        	LOG.severe("File write severe: "+ e1.getMessage());
        }        	
        
    	// The key iterator was taken before the copy. Each table is stored as <key>.properties,
    	// and a failing table is logged without stopping the others.
    	while(keys.hasNext())
    	{
           String key = (String)keys.next();
           try
           {
    		   String fileName = PropertyUtil.getBackupFile(backupDirName,key+".properties");
    		   PropertyHdr.get(key).store(fileName);
               LOG.fine(fileName+" stored");
    	   }
    	   catch(Exception e)
    	   {
               LOG.severe(key+" Properties Store Fail:"+e.getMessage());
    	   } 
    	}
        
        try {
        	// The config file is copied from under getConfigPath(); with SSC_HOME unset that path
        	// is "" and the source name stays relative.
        	String fileName = PropertyUtil.getBackupFile(backupDirName,Constants.PRODUCT_CONFIG_FILE);
					// ssc.properties of the config directory is copied into the backup directory.
					SysUtil.copyFile(PropertyUtil.getBackupFile(PropertyUtil.getConfigPath(), Constants.PRODUCT_CONFIG_FILE), fileName);
				LOG.fine(fileName+" stored");
		} catch (IOException e) {

			LOG.severe(e.getMessage());
		}
    }
    
    /**
     * Returns the W_DOMAIN_SITE_MAP vector for the site, or null when the lookup throws.
     */
    private Vector getSiteDomainList(String siteId)
    {
    	try
    	{
            IProperty pro = PropertyHdr.getInstance("W_DOMAIN_SITE_MAP");
            return pro.getVector(siteId);
    	}
    	catch(Exception e)
    	{
    	}
    		return null;
    }

}
