/*
 * Finds the platform FingerprintManager when the device has a reader, and adapts the app's own
 * Callback to the platform AuthenticationCallback so that only a successful scan reaches it.
 * Crypto carries the Cipher for an authentication; its constructor leaves signature and mac null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Access to the platform fingerprint manager, present only on devices with a fingerprint reader.
 */
public class FingerprintHelper {
  public final Context context;

  public FingerprintHelper(Context context) {
    this.context = context;
  }

  /**
   * TargetApi only quiets lint; callers must still be on API 23 or later, where FingerprintManager
   * exists.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static FingerprintManager getFingerprintManager(Context context) {
    // Callers must handle the null returned on devices without a reader.
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
      return null;
    }
    return context.getSystemService(FingerprintManager.class);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static FingerprintManager.AuthenticationCallback wrapCallback(final Callback callback) {
    return new FingerprintManager.AuthenticationCallback() {
      // Failures, errors and help messages go to the platform's empty default handlers, so they
      // are silently dropped.
      @Override
      public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated();
      }
    };
  }

  public static class Crypto {
    public final Cipher cipher;
    public final Signature signature;
    public final Mac mac;

    public Crypto(Cipher cipher) {
      this.cipher = cipher;
      this.signature = null;
      this.mac = null;
    }
  }

  public abstract static class Callback {
    public abstract void onAuthenticated();
  }
}
