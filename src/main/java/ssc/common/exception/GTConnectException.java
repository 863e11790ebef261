/*
 * Checked exception built the same way as the communication exception beside it, kept as a
 * separate type so callers can catch it apart.
 */
package ssc.common.exception;

public class GTConnectException extends Exception{
    private static final long serialVersionUID = 1L;

    public GTConnectException(){
        super();
    }

    public GTConnectException(String message){
        super(message);
    }

    public GTConnectException(Throwable cause){
        super(cause);
    }

    public GTConnectException(String message, Throwable cause){
        super(message, cause);
    }
}
