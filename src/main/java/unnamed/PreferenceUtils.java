package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class for Preference related tasks.
 *
 */
public final class PreferenceUtils {

    /**
     * Removes the key from preferences.
     */
    public static void remove(Context context, String key) {
        // apply() updates memory at once and writes to disk in the background; no result or error
        // is reported.
        getEditor(context).remove(key).apply();
    }

    /**
     * Returns true if the preference exists.
     */
    public static boolean hasKey(Context context, String key) {
        // All methods use the default shared preferences file, so keys share one namespace with
        // every other user of that file.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A key counts as present even when its stored value equals the default.
        return pref.contains(key);
    }

    /**
     * Saves the given String value in the application's preferences under the given key.
     */
    public static void putString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    /**
     * Returns the String value under the given key in the application's preferences, or an empty
     * string if no such value exists.
     */
    public static String getString(Context context, String key) {
        // An absent key and a stored "" both come back as "".
        return getStringOrDefault(context, key, "");
    }

    /**
     * Returns the String value under the given key in the application's preferences, or the given
     * default value if no such value exists.
     */
    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reading a key stored with another type throws ClassCastException rather than returning
        // the default.
        return prefs.getString(key, defaultValue);
    }

    /**
     * Saves the given boolean value in the application's preferences under the given key.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    /**
     * Returns the boolean value under the given key in the application's preferences, or false
     * if none such value exists.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    /**
     * Returns the boolean value under the given key in the application's preferences, or the given
     * default value if no such value exists.
     */
    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Saves the given int value in the application's preferences under the given key.
     */
    public static void putInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    /**
     * Returns the int value under the given key in the application's preferences, or the given
     * default value if none such value exists.
     */
    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    /**
     * Returns 0 for a missing key, so an absent value and a stored 0 look the same.
     */
    public static long getLong(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, 0);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.edit();
    }
}
