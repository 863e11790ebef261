/*
 * Keeps a process-wide session count under class-level synchronization and logs the total sparsely
 * as it changes.
 */
package ssc.engine.session;

import java.util.logging.Logger;

public class SessionCounter{
    private final static Logger LOG=Logger.getLogger(SessionCounter.class.getName());
    private static int sessionCount;
    
    /**
     * Logs at the first session, at every tenth below 100 and at every hundredth from 100 up:
     * totals 1, 10, 20 through 90, 100 and 200 are logged, while 105 is not.
     */
    public synchronized static void addCount(){
        sessionCount++;
        if(sessionCount >= 100){
            if(sessionCount % 100 == 0) LOG.info("Session Added      - Total : " + sessionCount);
        }else if(sessionCount == 1) LOG.info("Session Added      - Total : " + sessionCount);
        else if(sessionCount % 10 == 0) LOG.info("Session Added      - Total : " + sessionCount);
    }
    
    /**
     * Never goes below zero; subtracting at 0 leaves 0, and because 0 % 10 == 0 that call still
     * logs a total of 0.
     */
    public synchronized static void subtractCount(){
        if(sessionCount > 0) sessionCount--;
        if(sessionCount >= 100){
            if(sessionCount % 100 == 0) LOG.info("Session Subtracted - Total : " + sessionCount);
        }else if(sessionCount == 1) LOG.info("Session Subtracted - Total : " + sessionCount);
        else if(sessionCount % 10 == 0) LOG.info("Session Subtracted - Total : " + sessionCount);        
    }
    
    public synchronized static int getSessionCount(){
        return sessionCount;
    }
    
    /**
     * Stores any value with no logging or range check; a negative count stays until it is set
     * again, since subtracting skips counts that are not positive.
     */
    public synchronized static void setSessionCount (int sessCnt){
        sessionCount=sessCnt;
    }
}
