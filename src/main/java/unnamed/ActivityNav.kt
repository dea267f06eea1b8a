/*
 * Builds an explicit intent for activityClass, adds the flags, and starts it. From a non-activity
 * context, the flags must include FLAG_ACTIVITY_NEW_TASK.
 */
package unnamed

import android.content.Context
import android.content.Intent

/**
 * Starts an app screen with the given intent flags.
 */
object ActivityNav {

    @JvmStatic
    fun launch(context: Context, activityClass: Class<*>, flags: Int) {
        context.startActivity(Intent(context, activityClass).addFlags(flags))
    }
}
