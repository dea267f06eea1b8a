/*
 * Starts a fingerprint scan bound to a keystore cipher. authenticate checks, in order, API level
 * 23+, fingerprint hardware, the USE_FINGERPRINT permission, enrolled fingerprints and a secure
 * lock screen. Only then does it generate an AES key, initialise the cipher field from it, and
 * pass that cipher to the fingerprint manager along with the caller's wrapped callback. The key is
 * built to require user authentication.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.support.v4.content.ContextCompat;

import com.brarilia.optimizer.base.AppClass;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintAuthenticator {
  private static final String TAG = "aaz";
  private KeyStore keyStore;
  private Cipher cipher;
  private KeyguardManager keyguardManager;
  private FingerprintHelper fingerprintHelper;

  public FingerprintAuthenticator(Context context) {
    keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    fingerprintHelper = new FingerprintHelper(context);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public final boolean authenticate(FingerprintHelper.Callback callback) {
    FingerprintManager manager;
    // The fingerprint manager is looked up again for each query, and a null manager ends that
    // check as false.
    boolean hardwareDetected = Build.VERSION.SDK_INT >= 23
        && (manager = FingerprintHelper.getFingerprintManager(fingerprintHelper.context)) != null
        && manager.isHardwareDetected();
    if (hardwareDetected
        && ContextCompat.checkSelfPermission(AppClass.getContext(), "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED) {
      boolean hasFingerprints = Build.VERSION.SDK_INT >= 23
          && (manager = FingerprintHelper.getFingerprintManager(fingerprintHelper.context)) != null
          && manager.hasEnrolledFingerprints();
      if (hasFingerprints
          && keyguardManager.isKeyguardSecure()
          && createFingerprintKey() && initCipher()) {
        FingerprintHelper.Crypto crypto = new FingerprintHelper.Crypto(cipher);
        if (Build.VERSION.SDK_INT >= 23) {
          FingerprintManager authManager = FingerprintHelper.getFingerprintManager(fingerprintHelper.context);
          if (authManager != null) {
            // The cipher is preferred, then the signature, then the MAC
            authManager.authenticate(crypto.cipher != null ? new FingerprintManager.CryptoObject(crypto.cipher)
                    : crypto.signature != null ? new FingerprintManager.CryptoObject(crypto.signature)
                    : crypto.mac != null ? new FingerprintManager.CryptoObject(crypto.mac) : null, null, 0,
                FingerprintHelper.wrapCallback(callback), null);
          }
        }
        return true;
      }
    }
    return false;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static boolean createFingerprintKey() {
    boolean success = false;
    try {
      KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
      KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("brariliaOptimizer", 3)
          .setBlockModes("CBC")
          .setUserAuthenticationRequired(true)
          .setEncryptionPaddings("PKCS7Padding")
          .build();
      keyGenerator.init(keySpec);
      keyGenerator.generateKey();
      success = true;
    } catch (NoSuchAlgorithmException
        | NoSuchProviderException
        | InvalidAlgorithmParameterException
        | ProviderException e) {
    }
    return success;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean initCipher() {
    // Reads the key back under the alias createFingerprintKey uses and initialises an
    // AES/CBC/PKCS7Padding cipher for encryption. The block mode and padding match the key's spec.
    // Any caught failure returns false, leaving keyStore and cipher as far as they were assigned.
    boolean success = true;
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      SecretKey key = (SecretKey) keyStore.getKey("brariliaOptimizer", null);
      cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
    } catch (NoSuchAlgorithmException
        | NoSuchPaddingException
        | KeyStoreException
        | CertificateException
        | IOException
        | UnrecoverableKeyException
        | InvalidKeyException e) {
      success = false;
    }
    return success;
  }
}
