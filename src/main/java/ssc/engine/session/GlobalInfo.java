/*
 * Serializable holder that pairs a session key with a value, along with an owning session id and a
 * class reference, all set and read through plain accessors.
 */
package ssc.engine.session;

import java.io.Serializable;

public class GlobalInfo implements Serializable{
    /**
     * A fixed serial id keeps stored instances readable after rebuilds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6342266441302302900L;
    private String sessionId;
    private String sessionKey;
    private Object sessionValue;
    private Class<?> sessionClass;
    
    public GlobalInfo(){}
    
    /**
     * Fills only key and value; the id and class stay null until their setters are called.
     */
    public GlobalInfo(String sessKey, Object sessVal){
        this.sessionKey=sessKey;
        this.sessionValue=sessVal;
    }
    
    public void setSessionId(String sessId){
        sessionId=sessId;
    }
    
    public String getSessionId(){
        return sessionId;
    }
    
    public void setSessionKey(String sessKey){
        sessionKey=sessKey;
    }
    
    public String getSessionKey(){
        return sessionKey;
    }
    
    /**
     * Serializing the holder fails unless this value is null or itself serializable.
     */
    public void setSessionValue(Object sessVal){
        sessionValue=sessVal;
    }
    
    public Object getSessionValue(){
        return sessionValue;
    }
    
    public void setSessionClass(Class<?> sessCls){
        sessionClass=sessCls;
    }
    
    public Class<?> getSessionClass(){
        return sessionClass;
    }
}
