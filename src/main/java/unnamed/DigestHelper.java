/*
 * Hashes a string with a named MessageDigest algorithm and renders the result as hex.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class DigestHelper {
    private static final String TAG = "ve";

    /**
     * Returns the lowercase hex digest of text's default-charset bytes, or null for an unknown
     * algorithm.
     */
    static String digest(String text, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(text.getBytes());
            byte[] digest = messageDigest.digest();
            int length = digest.length;
            // Two hex characters per byte, so a 20-byte digest gives 40 characters.
            StringBuilder sb = new StringBuilder(length << 1);
            for (int i = 0; i < length; i++) {
                // The high nibble comes first, and masking with 240 before the shift drops sign
                // extension. For example, byte -1 gives (0xF0 >> 4) = 15 and then 15, which
                // renders as "ff"; forDigit yields lowercase letters.
                sb.append(Character.forDigit((digest[i] & 240) >> 4, 16));
                sb.append(Character.forDigit(digest[i] & 15, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException unused) {
            StringBuilder sb2 = new StringBuilder("Algorithm '");
            sb2.append(algorithm);
            sb2.append("' doesn't exist");
            return null;
        }
    }
}
