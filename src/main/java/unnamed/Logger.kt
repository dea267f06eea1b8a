/*
 * Each call logs through android.util.Log under the caller's Tagged.tag, at the level its name
 * gives: debug, info or error.
 */
package unnamed

import android.util.Log

/**
 * Writes to the Android log under the tag of the object that logs.
 */
object Logger {
    @JvmStatic
    fun debug(tagged: Tagged, message: String) {
        Log.d(tagged.tag, message)
    }

    @JvmStatic
    fun info(tagged: Tagged, message: String) {
        Log.i(tagged.tag, message)
    }

    @JvmStatic
    fun error(tagged: Tagged, message: String) {
        Log.e(tagged.tag, message)
    }
}
