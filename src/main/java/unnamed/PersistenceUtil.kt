/*
 * Stores and reads strings in the default SharedPreferences, looked up from the given context on
 * every call; getString is getStringWithDefault with an empty default.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * All values live in the app's default SharedPreferences.
 */
object PersistenceUtil {
    private val emptyDefault = ""
    private fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * apply() updates the in-memory value at once and writes to disk asynchronously.
     */
    fun putString(context: Context, key: String, value: String) = getPreferences(context).edit().putString(key, value).apply()

    /**
     * Returns "" when the key has never been set.
     */
    fun getString(context: Context, key: String) =
        getStringWithDefault(context, key, emptyDefault)

    /**
     * Throws ClassCastException if the key holds a value of another type.
     */
    fun getStringWithDefault(context: Context, key: String, defValue: String) =
        getPreferences(context).getString(key, defValue)

}
