/*
 * Compares the running platform's API level against Nougat and Oreo.
 */
package unnamed;

import android.os.Build;

public final class AndroidVersion {
  public static boolean isBeforeNougat() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
  }

  /**
   * The test is strictly above N_MR1 (API 25), so it is true from API 26 onward.
   */
  public static boolean isAfterNougatMr1() {
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
  }

  public static boolean isBeforeOreo() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
  }
}
