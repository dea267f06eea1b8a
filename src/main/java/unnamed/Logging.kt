/*
 * dbgPrint asks Log.isLoggable first, which by default passes only INFO and above, so its lambda
 * runs only when the OAuth tag's level has been lowered; logv and logw always write.
 */
package unnamed

import android.util.Log

/**
 * Debug logging of the OAuth client; the message is built only when it is logged.
 */
object LogUtils {
    fun dbgPrint(message: () -> String) {
        if (Log.isLoggable("OAuth", Log.DEBUG)) {
            Log.d("OAuth", message())
        }
    }
}

/**
 * Logs this text under the tag (a tag receiver: "Tag".logi("text")), or this text under the OAuth tag.
 */
fun String.logi(message: String) {
    Log.i(this, message)
}

fun String.logv() {
    Log.v("OAuth", this)
}

fun String.logw() {
    Log.w("OAuth", this)
}
