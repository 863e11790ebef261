/*
 * Stand-in for the maker's licence library: the outcome of a check, never verified here.
 */
package ssc.license.verify.lib;

import java.util.Properties;

public class VerifyResult {
    private final String status;
    private final String product;

    VerifyResult(String status, String product) {
        this.status = status;
        this.product = product;
    }

    public boolean isVerified() {
        return false;
    }

    public String getStatus() {
        return status;
    }

    public String getProduct() {
        return product;
    }

    public String getExpiration() {
        return "";
    }

    public Properties getOptions() {
        return new Properties();
    }
}
