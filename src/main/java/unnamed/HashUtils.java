package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Set;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Deals with hashing/encoding info. Not meant to be used for encryption.
 *
 */
public class HashUtils {
    
    private static final String TAG = "wu";

    /**
     * Returns an string representation of the SHA256-hashed salted value (string)
     *
     * @param value the value to be hashed (cannot be null)
     * @param salt  the salt to append (can be null/empty)
     * @return the hashed content as a {@link String} (64 characters in length)
     */
    public static String hashSha256(String value, String salt) {
        // The salt is appended, not prepended: hashSha256("a", "b") hashes "ab".
        return hashWithAlgorithm(value, salt, "SHA-256");
    }

    /**
     * Returns an string representation of the message digested value (string), without salt
     *
     * @param editableString the value to be hashed (cannot be null)
     * @return the hashed content as a {@link String} (40 characters in length in hex-format)
     */
    public static String hashSha1(String editableString) {
        return hashWithAlgorithm(editableString, null, "SHA-1");
    }

    /**
     * Returns an string representation of the message digested value (string), without salt
     *
     * @param editableString the value to be hashed (cannot be null)
     * @return the hashed content as a {@link String} (128 characters in length in hex-format)
     */
    public static String hashSha512(String editableString) {
        return hashWithAlgorithm(editableString, null, "SHA-512");
    }

    private static String hashWithAlgorithm(String editableString, String salt,
                                            String format) {

        String encoded = null;
        try {
            String stringToDigest = ((salt == null) || (salt == "")) ? editableString
                    : editableString + salt;
            // Throws only when the algorithm is missing even after the extra provider is
            // installed; that case yields "" below.
            MessageDigest digest = getMessageDigest(format);
            digest.reset();
            digest.update(stringToDigest.getBytes());
            byte[] hash = digest.digest();
            // Two hex characters per byte, so SHA-1 (20 bytes) gives 40, SHA-256 (32) gives 64 and
            // SHA-512 (64) gives 128 characters.
            int len = hash.length;
            // NOTE: advantage of using StringBuilder over
            // StringBuffer is speed.
            // it should be used here since only 1 thread
            // accesses it
            StringBuilder hex = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Masking before the shift drops the sign extension of negative bytes; byte 0xA7
                // becomes "a" then "7", lowercase, high nibble first.
                hex.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                hex.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            encoded = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // ignore.. default value for encoded
        }

        // Callers get "" rather than null when no digest could be created.
        return (encoded == null ? "" : encoded);
    }

    /**
     * Tries the installed providers first, and only on failure installs BouncyCastle and tries
     * once more. If both fail, the error is logged and the first NoSuchAlgorithmException is
     * rethrown.
     */
    private static MessageDigest getMessageDigest(String secureHashingFormat)
            throws NoSuchAlgorithmException {
        // Placeholder so the variable is always assigned; every path that reaches the throw has
        // replaced it with the caught exception.
        NoSuchAlgorithmException exception = new NoSuchAlgorithmException();
        MessageDigest digest = null;

        try {

            digest = MessageDigest.getInstance(secureHashingFormat);
        } catch (NoSuchAlgorithmException e) {
            exception = e;
            if (installSecurityProvider()) {
                try {
                    digest = MessageDigest.getInstance(secureHashingFormat);
                } catch (NoSuchAlgorithmException nsae) {
                    digest = null;
                }
            }
        }

        if (digest == null) {
            ErrorReporter.logException(new NoSuchAlgorithmException(
                    "HashUtility getMessageDigest - failed for " + secureHashingFormat, exception));
            // then rethrow the exception
            throw exception;
        }

        return digest;
    }

    /**
     * Inserts the BouncyCastle security provider at the first position and logs the available
     * message digest algorithms before and after the installation.
     *
     * @return <code>true</code> if the provider was successfully installed.
     */
    public static boolean installSecurityProvider() {
        boolean securityProviderInstallSuccess = true;

        ErrorReporter.log(
                "tryToInstallSecurityProvider - start. Available algorithms BEFORE installation:");
        testAlgorithm("MD5");
        testAlgorithm("SHA-512");
        logAvailableAlgorithms();

        try {
            // Position 1 gives this provider the highest priority, so later getInstance calls
            // without a provider name prefer it. insertProviderAt returns -1 without throwing when
            // a provider of that name is already installed, and this method still reports true
            // then.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            ErrorReporter.log("tryToInstallSecurityProvider - successful. "
                    + "Available algorithms AFTER installation:");
            logAvailableAlgorithms();
        } catch (final SecurityException securityException) {
            securityProviderInstallSuccess = false;
            ErrorReporter.log("tryToInstallSecurityProvider - failed. " + securityException);
        }

        // test again, after installing the providers
        if (securityProviderInstallSuccess) {
            testAlgorithm("MD5");
            testAlgorithm("SHA-512");
        }

        ErrorReporter.log("tryToInstallSecurityProvider - end. installSuccess? "
                + securityProviderInstallSuccess);

        return securityProviderInstallSuccess;
    }

    /**
     * Logs every MessageDigest service of each provider. A null provider or a null service set
     * ends the logging for all remaining providers.
     */
    private static void logAvailableAlgorithms() {
        Provider[] providers = Security.getProviders();
        String logMessage = "logAvailableMessageDigestAlgorithms, "
                + "providers size: " + (providers == null ? "null" : providers.length);
        ErrorReporter.log(logMessage);
        if (providers != null) {
            for (Provider provider : providers) {
                if (provider == null) {
                    return;
                }

                logMessage = "provider: " + provider.getName()
                        + ", version: " + provider.getVersion()
                        + ", info: " + provider.getInfo();
                ErrorReporter.log(logMessage);

                Set<Provider.Service> services = provider.getServices();
                if (services == null) {
                    return;
                }

                for (Provider.Service service : services) {
                    if ((service != null) && "MessageDigest".equalsIgnoreCase(service.getType())) {
                        logMessage = "type: " + service.getType()
                                + ", algorithm: " + service.getAlgorithm()
                                + ", classname: " + service.getClassName();
                        ErrorReporter.log(logMessage);
                    }
                }
            }
        }
    }

    private static void testAlgorithm(String algorithmName) {
        try {
            // Any exception is only logged; this method never throws.
            MessageDigest.getInstance(algorithmName);
            ErrorReporter.log("testAlgorithm: " + algorithmName + ", success.");
        } catch (Exception ex) {
            ErrorReporter.log("testAlgorithm: " + algorithmName + ", failed. " + ex);
        }
    }

}
