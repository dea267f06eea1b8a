/*
 * Static helpers that write three boolean flags through PreferenceUtils under fixed keys and read
 * back the initialization flag, plus two wrappers around Context.unregisterReceiver. The flags are
 * independent: setting one never touches another, and nothing here resets user_state_initialized
 * once initialize has stored true.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Flags of the user's account state, kept in the preferences, and receiver bookkeeping for the services.
 */
public final class UserStateStore {

    private UserStateStore() {
    }

    public static boolean isInitialized(Context context) {
        return PreferenceUtils.getBoolean(context, "user_state_initialized");
    }

    public static void initialize(Context context) {
        PreferenceUtils.putBoolean(context, "user_state_initialized", true);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        PreferenceUtils.putBoolean(context, "user_logged_in", loggedIn);
    }

    public static void setUserCreated(Context context, boolean created) {
        PreferenceUtils.putBoolean(context, "user_created", created);
    }

    /**
     * Lets the platform's IllegalArgumentException for an unregistered receiver reach the caller.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Also when the receiver was never registered (or is gone already).
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
        }
    }
}
