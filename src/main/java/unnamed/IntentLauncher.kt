/*
 * Starts an activity through an explicit Intent built from the given class. Each key/value pair is
 * copied into the extras by checking the value's runtime type. Values of unsupported types stop
 * the launch with an AnkoException.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import org.jetbrains.anko.AnkoException

object IntentLauncher {

    @JvmStatic
    fun startActivity(ctx: Context, activity: Class<out Activity>, vararg params: Pair<String, Any?>) {
        val intent = Intent(ctx, activity)
        if (params.isNotEmpty()) {
            intent.putExtras(params)
        }
        ctx.startActivity(intent)
    }

    private fun Intent.putExtras(params: Array<out Pair<String, Any?>>) {
        // Branch order decides which putExtra overload is used. A String is a CharSequence, so it
        // takes the CharSequence branch, and a String array likewise matches
        // isArrayOf<CharSequence>. A null value is stored as a null Serializable.
        for ((k, v) in params) when (v) {
            null -> putExtra(k, null as Serializable?)
            is Int -> putExtra(k, v)
            is Long -> putExtra(k, v)
            is CharSequence -> putExtra(k, v)
            is String -> putExtra(k, v)
            is Float -> putExtra(k, v)
            is Double -> putExtra(k, v)
            is Char -> putExtra(k, v)
            is Short -> putExtra(k, v)
            is Boolean -> putExtra(k, v)
            is Serializable -> putExtra(k, v)
            is Bundle -> putExtra(k, v)
            is Parcelable -> putExtra(k, v)
            is Array<*> -> when {
                v.isArrayOf<CharSequence>() -> putExtra(k, v)
                v.isArrayOf<String>() -> putExtra(k, v)
                v.isArrayOf<Parcelable>() -> putExtra(k, v)
                else -> throw AnkoException("Intent extra $k has wrong type ${v.javaClass.name}")
            }
            is IntArray -> putExtra(k, v)
            is LongArray -> putExtra(k, v)
            is FloatArray -> putExtra(k, v)
            is DoubleArray -> putExtra(k, v)
            is CharArray -> putExtra(k, v)
            is ShortArray -> putExtra(k, v)
            is BooleanArray -> putExtra(k, v)
            else -> throw AnkoException("Intent extra $k has wrong type ${v.javaClass.name}")
        }
    }
}
