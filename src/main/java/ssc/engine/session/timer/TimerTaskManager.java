/*
 * Schedules named periodic jobs on the shared singleton, each a TimerTask subclass loaded by
 * reflection and run on its own java.util.Timer. init parses one settings string per task name and
 * picks the class. It turns the period from seconds into milliseconds, gets the first run time
 * from parseDate and schedules the task. It then records the settings in m_hmArgs and the Timer in
 * m_hmTimer. stopTask drops only the Timer, so the settings stay and startTask can later schedule
 * a fresh instance from them. init must record a task first, or startTask returns false for that
 * name.
 */
package ssc.engine.session.timer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import ssc.fundamental.util.DateUtil;
import ssc.fundamental.util.StringUtil;

public class TimerTaskManager  {
    private static final Logger LOG = Logger.getLogger(TimerTaskManager.class.getName()); 
    /**
     * 60000 ms. It is the period used when the period text does not parse, and the first-run
     * offset when no usable first time is given.
     */
    private static final long DEFAULT_DELAY = (1000 * 60);
    private static TimerTaskManager m_singleton = null;

    /**
     * Task name to its parsed settings, plus the "class" and "TimerTask" entries added when
     * scheduling. Entries stay after stopTask.
     */
    private HashMap<String, Hashtable<String, Object>> m_hmArgs = null;
    /**
     * One Timer per running task. Having a key here is what makes a task count as running.
     */
    private HashMap<String, Timer> m_hmTimer = null;
    /**
     * The raw name-to-settings map from the last init call that had non-null input.
     */
    private Hashtable<String, String> m_args = null;
    
    private TimerTaskManager() {
        m_hmArgs = new HashMap<String, Hashtable<String, Object>>();
        m_hmTimer = new HashMap<String, Timer>();
    }
    
    /**
     * Creates the instance lazily while holding the class lock, so concurrent first calls build
     * only one.
     */
    public static TimerTaskManager getInstance() {
        synchronized (TimerTaskManager.class) {
            if (m_singleton == null) {
                m_singleton = new TimerTaskManager();
            }
        }
        
        return m_singleton;
    }

    /**
     * Each entry maps a task name to text such as "period=60;isDeamon=true". Enumeration order of
     * the Hashtable is unspecified. If one task fails, the loop stops, but tasks already scheduled
     * keep running.
     */
    public void init(Hashtable<String, String> args, String myInstanceID) throws Exception {
        try {
            // With null input nothing is scheduled and m_args keeps its previous value.
            if (args == null) {
                return;
            }
            m_args = args;
            
            int index = 0;
            String strToken = null;
            String strTaskName = null;
            String className = null;
            Hashtable<String, Object> htArgs = null;
            StringTokenizer st = null;
 
            String timeFormat = "yyyy.MM.dd HH:mm:ss";

            Enumeration<String> en = args.keys();
            while (en.hasMoreElements()) {
                strTaskName = en.nextElement();
                
                htArgs = new Hashtable<String, Object>();
                // Settings split at ';', and each token splits at its first '='. A token without
                // '=' makes substring(0, -1) throw, which the catch below logs and rethrows.
                st = new StringTokenizer(args.get(strTaskName), ";");              
            
                while (st.hasMoreTokens()) {
                    strToken = st.nextToken();
                    index = strToken.indexOf('=');
                    htArgs.put(strToken.substring(0, index), strToken.substring(index+1));
                }

                // The two built-in names are matched case-insensitively and map to fixed classes,
                // so their "class" setting is ignored.
                if ("GarbageChecker".equalsIgnoreCase(strTaskName)) {
                    className = "ssc.engine.session.timer.GarbageChecker";
                } else if  ("HealthChecker".equalsIgnoreCase(strTaskName)){
                    className = "ssc.engine.session.timer.HealthChecker";
                } else {
                    // any other task names its class in its settings
                    className = (String) htArgs.get("class");
                }

                String strPeriod = (String) htArgs.get("period");
                String strIsDeamon = (String) htArgs.get("isDeamon");
                // A missing, empty or "0" period means the task is neither scheduled nor recorded,
                // so startTask later returns false for it.
                if ((strPeriod==null || strPeriod.equals("") || strPeriod.equals("0"))) {
                    LOG.fine("TASK [" + strTaskName + "] Not Running!! (Period:0)");
                    continue;
                }
                
                // Appending "000" turns seconds into milliseconds: "30" becomes "30000", that is
                // 30 s. Text that does not parse, such as "abc000", falls back to 60000.
                long nPeriod = parseLong(strPeriod+"000", DEFAULT_DELAY);
                // In init a missing isDeamon means a daemon timer, so it does not keep the JVM
                // alive.
                boolean isDeamon = parseBoolean((strIsDeamon==null?"true":strIsDeamon));
                
                String strFirstTime = (String) htArgs.get("firstTime");
                // The default first time is now, cut to whole seconds. parseDate then moves it one
                // period ahead unless the millisecond part was exactly zero. For example, with
                // period 30 the first run comes about 30 s later.
                if (strFirstTime == null) {
                    strFirstTime = DateUtil.getCurrentTime(timeFormat);
                }

                // The firstTimeFormat setting is not consulted here; the fixed pattern above is
                // always used.
                Date firstTime = parseDate(strFirstTime, timeFormat, nPeriod);
                
                String[] runInstanceID = StringUtil.split(StringUtil.nvl((String) htArgs.get("runInstanceID"),""), '|');

                LOG.fine("TASK [" + strTaskName + "]=" + className);
                LOG.fine("FIRST TIME : " + DateUtil.convertFormat(firstTime, "yyyy.MM.dd HH:mm:ss"));
                
                // The filter runs before anything is recorded, so a task excluded for this
                // instance is absent from m_hmArgs and cannot be started later through startTask.
                if (runInstanceID.length != 0 && StringUtil.indexOf(runInstanceID, myInstanceID, 0) < 0) {
                    continue;
                }

                // The class needs a no-argument constructor and must extend TimerTask, otherwise
                // reflection or the cast throws and init aborts.
                TimerTask taskClass = (TimerTask) Class.forName(className).newInstance();
                // startTask makes its new instances of this class
                htArgs.put("class", className);
                // A separate Timer per task means a slow task delays only its own later runs.
                // Timer.schedule with a period is fixed-delay: each run is timed from the actual
                // start of the previous one.
                Timer tm = new Timer(isDeamon);
                tm.schedule(taskClass, firstTime, nPeriod);
                    
                // Stores the live instance so callers of getArgument can reach it.
                htArgs.put("TimerTask", taskClass);
                m_hmTimer.put(strTaskName, tm);
                m_hmArgs.put(strTaskName, htArgs);
                
                LOG.info("[TimerTaskManager : " + strTaskName + "] Started...");

            }

        } catch(ClassNotFoundException e) {
        	// A missing class is logged apart from other failures. Both are rethrown to the
        	// caller.
        	LOG.severe("TimerTask 구동시 필요한 Class를 찾지 못하였습니다. " + e.getMessage());
            throw e;
        } catch (Exception ee) {
        	LOG.severe("TimerTask 구동시 Error가 발생 하였습니다. " + ee.getMessage());
            throw ee;
        }
    }
    
    /**
     * Lists recorded tasks, stopped ones included. The iterator is over the live key set, so
     * stopping or starting tasks while iterating can fail.
     */
    public Iterator<String> taskNames() {
        return m_hmArgs.keySet().iterator();
    }

    /**
     * Lists only running tasks. stopTask removes from this key set, so callers that stop tasks
     * while walking it must copy the names first.
     */
    public Iterator<String> runableTaskNames() {
        return m_hmTimer.keySet().iterator();
    }

    public boolean isRunable(String taskName) {
        return (m_hmTimer.get(taskName)!=null);
    }

    public Hashtable<String, Object> getArgument(String taskName) {            
        return m_hmArgs.get(taskName);
    }

    /**
     * Returns the replaced map or null. The new settings take effect only at the next startTask,
     * which needs at least "class" in them.
     */
    public Hashtable<String, Object> setArgument(String taskName, Hashtable<String, Object> args) {            
        return m_hmArgs.put(taskName, args);
    }

    public Hashtable<String, String> getAllArgument() {            
        return m_args;
    }
    
    /**
     * Cancelling the Timer discards its scheduled task and ends its thread. The settings remain,
     * so startTask can restart the task.
     */
    public boolean stopTask(String taskName) {
        if (m_hmTimer.containsKey(taskName)) { 
            m_hmTimer.get(taskName).cancel();
            m_hmTimer.remove(taskName);
            return true;
        }
        
        return false;
        
    }

    /**
     * Returns false for an unknown name, and true without scheduling again when the task is
     * already running. A cancelled TimerTask cannot be scheduled again, so a fresh instance of the
     * "class" setting is made each time. As in init the period is in seconds and runInstanceID
     * lists the instances that run the task; here a missing isDeamon means a non-daemon timer.
     * Any failure is logged and returns false.
     */
    public boolean startTask(String taskName, String myInstanceID) {
        if (!m_hmArgs.containsKey(taskName)) {
            return false;
        }
        
        if (m_hmTimer.containsKey(taskName)) {
            return true;
        }
        
        try {
            Hashtable<String, Object> htArgs = m_hmArgs.get(taskName);                

            LOG.fine("class ==>" + (String)htArgs.get("class"));
            
            // A cancelled TimerTask cannot be rescheduled, so the instance is built from the
            // stored class name before any other check.
            TimerTask timeTask = (TimerTask) Class.forName((String)htArgs.get("class")).newInstance();

            boolean isDeamon  = parseBoolean((String)htArgs.get("isDeamon"));  
            

            long nPeriod = parseLong((String) htArgs.get("period")+"000", DEFAULT_DELAY);     // default 1분

            // Here the stored firstTimeFormat is honoured. init stores firstTime only when it was
            // configured, so a missing value gives now plus one period.
            Date firstTime  = parseDate((String) htArgs.get("firstTime"), (String) htArgs.get("firstTimeFormat"), nPeriod);
            LOG.fine("init firstTime ==> " + firstTime);

            String[] runInstanceID = StringUtil.split(StringUtil.nvl((String) htArgs.get("runInstanceID"),""), '|');
            // The instance check comes after the object is created but before any Timer, so a
            // refusal leaves m_hmTimer unchanged.
            if (runInstanceID.length != 0 && StringUtil.indexOf(runInstanceID, myInstanceID, 0) < 0) return false;

            Timer tm = new Timer(isDeamon);
            tm.schedule(timeTask, firstTime, nPeriod);
            
            // Replaces the instance stored by init or an earlier start, so "TimerTask" always
            // names the one now scheduled.
            htArgs.put("TimerTask", timeTask);
            m_hmTimer.put(taskName, tm);
            LOG.info("[TimerTaskManager :" + taskName + "] start TimerTask [" + htArgs + "]" );
            return true;

        }  catch(Exception e) {
        	LOG.severe("TimerTask start 중 Error 발생..");
        	LOG.severe(e.getMessage());
        } 
        
        return false;            
                
    }    


    private boolean parseBoolean(String value) {
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Callers pass concatenated text, which is never null. Only number format errors fall back to
     * the default; other exceptions are rethrown.
     */
    private long parseLong(String value, long defaultValue) throws Exception  {
        long idefault = defaultValue;
        try {
            idefault = Long.parseLong(value.trim());
        } catch(NumberFormatException e) {
        } catch(Exception e) {
        	throw e;
        }

        return idefault;
    }

    /**
     * Returns the first run time: dt itself if it is not in the past, otherwise dt moved forward
     * in steps of defaultAfter. Example with defaultAfter 60000: dt 10:00:00 and now 10:02:30 give
     * interval 150000, so x is 2, then 3, and the result is 10:03:00. Within the first period x is
     * 0 and becomes 1, giving dt plus one period; a now exactly on a period boundary is kept. A
     * null or unparsable dt gives now plus defaultAfter. A null pattern uses "yyyy.MM.dd HH:mm:ss".
     */
    private Date parseDate(String dt, String pattern, long defaultAfter) throws Exception {
        try {
            if (dt == null) {
                return new Date(System.currentTimeMillis()+defaultAfter);
            }
            // A new SimpleDateFormat is made for each call, as one instance must not be shared
            // across threads.
            SimpleDateFormat sdf = new SimpleDateFormat((pattern==null?"yyyy.MM.dd HH:mm:ss":pattern));
            Date udt = sdf.parse(dt);
            long interval = System.currentTimeMillis()-udt.getTime();

            if (interval<=0) {
                return udt;
            }
            
            // Division rounded up, so the result is the first period boundary at or after now.
            long x = interval/defaultAfter;
            if (interval%defaultAfter>0) x++;
            
            return new Date((udt.getTime()+x*defaultAfter));
        } catch(ParseException e) {
            return new Date(System.currentTimeMillis()+defaultAfter);      
        } catch(Exception e) {
        	throw e;
        }
    }
    


}
