/*
 * Reads and writes the current operation string under the "operation" key, and reads the app id
 * from preferences. Each getter returns an empty string when its key is unset.
 */
package unnamed;

import android.content.Context;

public final class OperationPrefs {
    public static void setOperation(Context context, String operation) {
        PreferenceUtils.putString(context, "operation", operation);
    }

    public static String getOperation(Context context) {
        return PreferenceUtils.getStringOrDefault(context, "operation", "");
    }

    public static String getAppId(Context context) {
        return PreferenceUtils.getStringOrDefault(context, "app_id", "");
    }
}
