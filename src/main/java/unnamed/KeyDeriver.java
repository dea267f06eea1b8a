/*
 * Hashes the seed with SHA-256 and keeps the first 16 bytes as a 128-bit AES key, so one seed
 * always yields the same key.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Turns the legacy store's seed into its AES key.
 */
final class KeyDeriver {

    static byte[] deriveKey(byte[] seed) throws GeneralSecurityException {
        byte[] key = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed), 0, key, 0, key.length);
        return key;
    }
}
