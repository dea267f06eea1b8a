/*
 * Wraps a network listener so the delegate gets only the first result, whether success, error or a
 * timeout error from a 5-second timer started at construction. The responded flag is shared by
 * caller threads and the timer thread, so both forwarding methods are synchronized. On timeout,
 * the delegate is called on the timer's thread.
 */
package unnamed

import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.NetworkResultListener

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class TimeoutResultListener(listener: NetworkResultListener): NetworkResultListener {

    private val delegate  = listener
    private var responded: Boolean = false
    private val className: String = TimeoutResultListener::class.java.name

    init {
        Timer().schedule(TimeoutTask(this), 5000L)
    }

    @Synchronized
    override fun executeOnSuccess(response: JSONObject) {
        if (!responded) {
            responded = true
            delegate.executeOnSuccess(response)
        }
    }

    @Synchronized
    override fun executeOnError(error: VolleyError) {
        if (!responded) {
            responded = true
            delegate.executeOnError(error)
        }
    }

    private inner class TimeoutTask(private val listener: NetworkResultListener) : TimerTask() {

        private val timeoutMs = 5000L

        override fun run() {
            "timeout occurred after $timeoutMs ms".logw()
            // Goes through the outer synchronized executeOnError, so a timeout after a real
            // response is dropped.
            listener.executeOnError(VolleyError())
        }
    }
}
