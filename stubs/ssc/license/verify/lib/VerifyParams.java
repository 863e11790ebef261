/*
 * Stand-in for the maker's licence library: the product a licence is checked for.
 */
package ssc.license.verify.lib;

public class VerifyParams {
    private final String product;

    public VerifyParams(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }
}
