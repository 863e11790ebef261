/*
 * Stand-in for the maker's licence library, which cannot be had. It never verifies a licence:
 * every call answers "not verified", so the licence check of SscStartUp stays in force.
 */
package ssc.license.verify.lib;

import java.io.File;

public class LicenseVerifier {
    private static final LicenseVerifier INSTANCE = new LicenseVerifier();

    private LicenseVerifier() {
    }

    public static LicenseVerifier getInstance() {
        return INSTANCE;
    }

    /**
     * Always refuses: "1000" (read fail) when the file is missing, else "1100" (it cannot be
     * decrypted here).
     */
    public VerifyResult verifyLicense(String licenseFilePath, VerifyParams params) throws VerifierException {
        if (licenseFilePath == null || params == null) {
            throw new VerifierException("no licence file or parameters");
        }
        return new VerifyResult(new File(licenseFilePath).isFile() ? "1100" : "1000", params.getProduct());
    }
}
