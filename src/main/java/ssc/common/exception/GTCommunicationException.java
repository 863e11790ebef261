/*
 * Checked exception with no state of its own; each constructor passes its message, its cause or
 * both straight to Exception, so callers must catch or declare it.
 */
package ssc.common.exception;

public class GTCommunicationException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public GTCommunicationException() {
        super();
    }
    
    public GTCommunicationException(String message) {
        super(message);
    }
    
    public GTCommunicationException(Throwable cause) {
        super(cause);
    }
    
    public GTCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
