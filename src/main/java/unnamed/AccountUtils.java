/*
 * Helpers for the device's accounts: they ask for the accounts permission, read the first account
 * of type "com.google" whose name is an email address, and build a settings intent for adding such
 * an account.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import java.util.regex.Pattern;

public class AccountUtils {
  private static final String TAG = "abf";

  public static boolean hasAccountsPermission(BaseActivity activity) {
    return PermissionUtils.requestPermissionWithRequestCode(activity,
        "android.permission.GET_ACCOUNTS",
        String.format(activity.getString(2131887067),
            PermissionUtils.getPermissionGroupName(activity, "android.permission.GET_ACCOUNTS")),
        23);
  }

  /**
   * Returns the first matching name in the order the account manager lists accounts. It returns
   * the empty string when no name matches or when a RuntimeException is thrown, such as a
   * SecurityException for a missing permission.
   */
  public static String getGoogleAccountEmail(Context context) {
    String result = "";
    try {
      Pattern pattern = Patterns.EMAIL_ADDRESS;
      for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
        if (pattern.matcher(account.name).matches()) {
          result = account.name;
          break;
        }
      }
    } catch (RuntimeException e) {
    }
    return result;
  }

  public static Intent createAddAccountIntent() {
    return new Intent("android.settings.ADD_ACCOUNT_SETTINGS").putExtra("account_types",
        new String[] { "com.google" });
  }
}
