/*
 * Keeps no state; every call reads the flag anew through SharedPrefsHelper under
 * key_obscured_touch_allowed.
 */
package unnamed;

import android.content.Context;

/**
 * Whether the app's screens accept touches while another window covers them (off unless set).
 */
public final class TouchFilterSettings {
    public static boolean isObscuredTouchAllowed(Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_obscured_touch_allowed", false);
    }
}
