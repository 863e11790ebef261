/*
 * Stand-in for the maker's licence library: the exception its verifier throws.
 */
package ssc.license.verify.lib;

public class VerifierException extends Exception {
    private static final long serialVersionUID = 1L;

    public VerifierException(String message) {
        super(message);
    }
}
