/*
 * Encrypts string setting values with AES/CBC/PKCS5Padding and hex-encodes the result; decrypt
 * reverses it. The key comes from KeyDeriver.deriveKey applied to a 16-byte seed, which is the
 * first half of a SHA-256 digest of the registered path plus the device salt. The IV is the first
 * 16 bytes of a SHA-256 digest of the setting key. init must run before getInstance, and the
 * registered path is read through LegacyDatabase, so that must be initialized before the first key
 * is built.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Semaphore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of setting values, keyed by the registered path and the device salt.
 */
public class CryptoProvider {
    private static final String TAG = "uc";
    /**
     * Generated once when the class loads: 16 bytes from SecureRandom.getSeed, written as 32
     * lowercase hex characters. initRegisteredPath persists it only when no path is stored yet.
     */
    public static final String randomSeedHex = toHex(SecureRandom.getSeed(16));
    private static CryptoProvider instance = null;
    /**
     * Static, so it outlives a later init, while seed and aesKey belong to each instance.
     */
    private static String registeredPath;
    private final String charset = "UTF-8";
    /**
     * The device salt, combined with the registered path to derive the key seed.
     */
    private String salt;
    /**
     * AES/CBC cipher
     */
    private Cipher cipher;
    /**
     * SHA-256 digest
     */
    private MessageDigest digest;
    private byte[] seed = null;
    /**
     * One permit, so encryption and decryption on different threads take turns with the shared
     * cipher and digest.
     */
    private final Semaphore lock = new Semaphore(1);
    private SecretKeySpec aesKey;

    /**
     * If an algorithm is unavailable, the exception is swallowed and the matching field stays
     * null.
     */
    private CryptoProvider(String deviceSalt) {
        salt = deviceSalt;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e2) {
        } catch (Exception e3) {
        }
    }

    /**
     * Replaces any previous instance without checking, which drops its cached seed and key.
     */
    public static CryptoProvider init(String deviceSalt) {
        instance = new CryptoProvider(deviceSalt);
        return instance;
    }

    public static synchronized CryptoProvider getInstance() {
        CryptoProvider cryptoProvider;
        synchronized (CryptoProvider.class) {
            if (instance == null) {
                throw new RuntimeException("encryption provider must be first be initialized by calling 'init'");
            }
            cryptoProvider = instance;
        }
        return cryptoProvider;
    }

    /**
     * Stores the path under the one key that encrypt passes through unchanged and that
     * LegacyDatabase.getValue does not decrypt.
     */
    public static void initRegisteredPath() {
        String currentPath = LegacyDatabase.getInstance().getValue("settingRegisteredPath", AccountSettings.SETTINGS_TABLE, "");
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = randomSeedHex;
            LegacyDatabase.getInstance().setValue("settingRegisteredPath", currentPath, AccountSettings.SETTINGS_TABLE);
        }
        registeredPath = currentPath;
    }

    /**
     * Writes the high nibble, then the low nibble, of each byte. Masking with 240 and 15 handles
     * negative bytes, so -1 becomes "ff" and 60 becomes "3c".
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return null;
        }
        char[] hexChars = new char[(buf.length * 2)];
        char[] hexSymbols = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int pos = 0;
        for (byte b : buf) {
            int pos2 = pos + 1;
            hexChars[pos] = hexSymbols[(b & 240) >>> 4];
            pos = pos2 + 1;
            hexChars[pos2] = hexSymbols[b & 15];
        }
        return new String(hexChars);
    }

    /**
     * Inverse of toHex, two hex digits per byte: "3c" gives 3 << 4 plus 12, which is 60. Strings
     * shorter than two characters give null.
     */
    private static byte[] fromHex(String s) {
        if (s == null || s.length() < 2) {
            return null;
        }
        byte[] data = new byte[(s.length() / 2)];
        for (int i = 0; i < s.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Example: path "ab" and salt "s" are digested as the UTF-8 bytes of "abs", and the first 16
     * of the 32 digest bytes become the cached seed.
     */
    private byte[] getSeed() {
        if (this.seed != null) {
            return this.seed;
        }
        if (TextUtils.isEmpty(registeredPath))
            initRegisteredPath();
        new StringBuilder("getSecureRandomSeed ").append(registeredPath);
        String seedString = registeredPath + salt;
        try {
            this.digest.update(seedString.getBytes("UTF-8"));
            this.seed = new byte[16];
            // digest() also resets the shared MessageDigest, so the next update in deriveIv starts
            // clean.
            System.arraycopy(this.digest.digest(), 0, this.seed, 0, this.seed.length);
            return this.seed;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The IV depends only on the setting key, so with the same AES key one value under one setting
     * key gives the same hex every time. decrypt must get the setting key that was used to
     * encrypt.
     */
    private byte[] deriveIv(String settingKey) {
        byte[] derivedIv = null;
        try {
            digest.update(settingKey.getBytes("UTF-8"));
            derivedIv = new byte[16];
            System.arraycopy(digest.digest(), 0, derivedIv, 0, 16);
        } catch (UnsupportedEncodingException ignore) {

        }
        return derivedIv;
    }

    /**
     * A null buffer is encrypted as empty input, which PKCS5 padding turns into one 16-byte block,
     * or 32 hex characters. Any failure leaves the ciphertext null, so null is returned.
     */
    private String encryptBytesInternal(byte[] buf, String settingKey) {
        byte[] plainBytes = buf == null ? "".getBytes() : buf;
        byte[] encryptedBytes = null;
        try {
            this.lock.acquireUninterruptibly();
            byte[] derivedIv = this.deriveIv(settingKey);
            this.cipher.init(Cipher.ENCRYPT_MODE, this.getKey(), new IvParameterSpec(derivedIv));
            encryptedBytes = this.cipher.doFinal(plainBytes);
        } catch (Exception ignore) {
        }
        String ret = toHex(encryptedBytes);
        // Released outside the try, so the permit comes back after a swallowed exception too.
        this.lock.release();
        return ret;
    }

    public final String encrypt(String value, String settingKey) {
        if ("settingRegisteredPath".equals(settingKey)) {
            return value;
        }
        String encrypted = null;
        try {
            if (value == null) {
                value = "";
            }
            encrypted = this.encryptBytesInternal(value.getBytes("UTF-8"), settingKey);
        } catch (UnsupportedEncodingException e) {

        }
        return encrypted;
    }

    /**
     * Cached after the first success. A failure leaves aesKey null, so the next call tries the
     * derivation again.
     */
    private SecretKeySpec getKey() {
        if (this.aesKey == null) {
            try {
                SecretKeySpec aesKeyPre = new SecretKeySpec(KeyDeriver.deriveKey(this.getSeed()), "AES");
                this.aesKey = new SecretKeySpec(aesKeyPre.getEncoded(), "AES");
            } catch (Exception ignore) {
                this.aesKey = null;
            }
        }
        return this.aesKey;
    }

    /**
     * Returns null for null input, for a string shorter than two characters, or when the key, IV
     * or padding does not fit. The permit is returned in finally.
     */
    private byte[] decryptBytesInternal(String hexString, String settingKey) {
        byte[] decrypted = null;
        if (hexString == null) {
            return null;
        }

        try {
            this.lock.acquireUninterruptibly();
            byte[] derivedIv = this.deriveIv(settingKey);
            this.cipher.init(Cipher.DECRYPT_MODE, this.getKey(), new IvParameterSpec(derivedIv));
            byte[] data = fromHex(hexString);
            if (data != null) {
                decrypted = this.cipher.doFinal(data);
            }
        } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException ignored) {

        } finally {
            this.lock.release();
        }
        return decrypted;
    }

    /**
     * The setting key only selects the IV. The AES key always comes from getKey.
     */
    public final String decrypt(String data, String settingKey) {
        // Empty data or an empty setting key are treated like null and give null.
        if (settingKey == null || data == null || data.length() == 0 || settingKey.length() == 0) {
            return null;
        }
        String decoded = null;
        byte[] bytes = decryptBytesInternal(data, settingKey);
        if (bytes != null) {
            try {
                decoded = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {

            }
        }
        return decoded;
    }
}
