/*
 * A process-wide singleton: getInstance creates it once. The key is read from AccountSettings on
 * the first encrypt or decrypt and then cached. A sealed value is the 12 IV bytes followed by the
 * GCM output, which ends in the 16-byte tag, and decrypt splits the blob at that same offset.
 */
package unnamed;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values of the secure settings store with AES-GCM. The key is made on first use and kept in the
 * store's key blob; each value carries its own random IV in front of the cipher text.
 */
final class BlobCipher {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static BlobCipher instance;
    private final SecureRandom random = new SecureRandom();
    private SecretKeySpec key;

    static synchronized BlobCipher getInstance() {
        if (instance == null) {
            instance = new BlobCipher();
        }
        return instance;
    }

    /**
     * Loaded lazily: the store creates this cipher before it can be read.
     */
    private synchronized SecretKeySpec getKey() {
        if (key == null) {
            byte[] blob = AccountSettings.getSettingKeys();
            if (blob == null) {
                // 32 random bytes make an AES-256 key. It is stored before use, so later runs load
                // the same key.
                blob = new byte[32];
                random.nextBytes(blob);
                AccountSettings.setSettingKeys(blob);
            }
            key = new SecretKeySpec(blob, "AES");
        }
        return key;
    }

    byte[] encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal((value == null ? "" : value).getBytes(UTF8));
            // Example: a 5-byte value seals to 5 + 16 tag bytes, so the stored blob is 12 + 21 =
            // 33 bytes.
            byte[] blob = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, blob, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, blob, IV_LENGTH, sealed.length);
            return blob;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-GCM is not available", e);
        }
    }

    /**
     * Returns null when the blob was not made with this key or was changed.
     */
    String decrypt(byte[] blob) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are taken as the IV. A blob shorter than that makes the spec
            // constructor throw IllegalArgumentException, which is not caught here.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, blob, 0, IV_LENGTH));
            return new String(cipher.doFinal(blob, IV_LENGTH, blob.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
