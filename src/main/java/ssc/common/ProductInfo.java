/*
 * Fixed product identity strings: a code, vendor, name and version, plus a combined version string
 * and a multi-line text banner.
 */
package ssc.common;

public class ProductInfo{    
    public static final String CODE="CLUSTERPLUS";
    public static final String VENDOR="ExaSys";
    public static final String NAME="ClusterPlus";
    public static final String VERSION="2.6";
    /**
     * Joins vendor, name and version with single spaces.
     */
    public static final String VERSION_STRING=VENDOR + " " + NAME + " " + VERSION;
    /**
     * The banner is a literal, so it does not follow changes to VENDOR, NAME or VERSION.
     */
    public static final String BANNER="############################################\n########                            ########\n" 
                                    + "########   ExaSys ClusterPlus 2.6   ########\n########                            ########\n"
                                    + "############################################";
}
