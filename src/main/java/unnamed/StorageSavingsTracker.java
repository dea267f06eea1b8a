/*
 * Adds sizeToAdd to the running total under one key, starting from 0 and written synchronously.
 */
package unnamed;

import android.content.Context;

public final class StorageSavingsTracker {
    public static void addStorageSaved(final Context context, final long sizeToAdd) {
        AppPreferences.setLongPref(context, "PREF_KEY_STORAGE_SAVED", AppPreferences.getLongPref(context, "PREF_KEY_STORAGE_SAVED") + sizeToAdd);
    }
}
