/*
 * Static wrappers around the default SharedPreferences file, plus an editor for named files. Every
 * write goes through commitEditor. Every read returns the caller's default, or 0 for longs, when
 * the key is missing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public final class SharedPrefsHelper {
    private static SharedPreferences.Editor getEditor(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /**
     * Returns an open editor for a private named file. Its changes take effect only after the
     * caller passes it to commitEditor.
     */
    public static SharedPreferences.Editor getNamedEditor(final Context context, final String prefsFileName) {
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit();
    }

    /**
     * From API 9, apply updates memory at once and writes to disk in the background, reporting
     * nothing about success. Below that, commit writes synchronously.
     */
    @SuppressLint({"NewApi"})
    public static void commitEditor(final SharedPreferences.Editor editor) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }

    }

    public static void removePref(final Context context, final String key) {
        commitEditor(getEditor(context).remove(key));
    }

    /**
     * True for any stored value, even one equal to a getter's default, which lets callers tell an
     * unset key from a set one.
     */
    public static boolean hasPref(final Context context, final String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static void setStringPref(final Context context, final String key, final String value) {
        commitEditor(getEditor(context).putString(key, value));
    }

    public static String getStringPref(final Context context, final String key, final String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setBooleanPref(final Context context, final String key, final boolean value) {
        commitEditor(getEditor(context).putBoolean(key, value));
    }

    /**
     * Shorthand for getBooleanPref with a false default.
     */
    public static boolean getBooleanPrefDefaultFalse(final Context context, final String key) {
        return getBooleanPref(context, key, false);
    }

    public static boolean getBooleanPref(final Context context, final String key, final boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setIntPref(final Context context, final String key, final int value) {
        commitEditor(getEditor(context).putInt(key, value));
    }

    public static int getIntPref(final Context context, final String key, final int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setLongPref(final Context context, final String key, final long value) {
        commitEditor(getEditor(context).putLong(key, value));
    }

    /**
     * A missing key and a stored 0 both read as 0.
     */
    public static long getLongPref(final Context context, final String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
    }
}
