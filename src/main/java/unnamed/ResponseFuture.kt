/*
 * Turns the asynchronous NetworkResultListener callbacks into a blocking Future. A caller blocks
 * in get until executeOnSuccess or executeOnError signals the shared condition, or until the
 * timeout passes. An error takes precedence over success, and the future cannot be cancelled.
 */
package unnamed

import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.NetworkResultListener
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject

/**
 * A custom Future class that implements the NetworkResultListener interface, turning asynchronous network responses
 * into a future object that can wait or timeout until returning the results.
 */
internal class ResponseFuture : NetworkResultListener, Future<JSONObject> {
    /**
     * The lock guards the wait; the success callback records its fields under this lock, and each
     * callback wakes every waiting thread under it.
     */
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    /**
     * Valid only once succeeded is true.
     */
    private var response: JSONObject? = null
    private var succeeded = false
    private var error: VolleyError? = null

    override fun get(): JSONObject = awaitResult()

    @Throws(TimeoutException::class)
    override fun get(timeout: Long, unit: TimeUnit): JSONObject = awaitResultWithTimeout(timeout, unit)

    override fun isDone(): Boolean {
        return succeeded || error != null
    }

    private fun awaitResult(): JSONObject {
        try {
            return awaitResultMillis(null)
        } catch (e: TimeoutException) {
            // The untimed wait has no deadline, so a TimeoutException from it surfaces as an
            // AssertionError.
            throw AssertionError(e)
        }

    }

    @Throws(TimeoutException::class)
    fun awaitResultWithTimeout(timeout: Long, unit: TimeUnit): JSONObject {
        // For example, get(2, SECONDS) becomes a single wait of up to 2000 ms.
        return awaitResultMillis(TimeUnit.MILLISECONDS.convert(timeout, unit))
    }

    /**
     * A stored result is returned at once; otherwise there is one wait, with no limit when millis
     * is null, or none when millis is 0 or negative. The fields are checked again after the wait,
     * and a missing success raises TimeoutException, so a zero timeout with no result fails
     * immediately.
     */
    @Throws(TimeoutException::class)
    private fun awaitResultMillis(millis: Long?): JSONObject {
        lock.lock()
        try {
            error?.let { throw ExecutionException(it) }

            if (succeeded) {
                return response!!
            }

            if (millis == null) {
                condition.await()
            } else if (millis > 0) {
                condition.await(millis, TimeUnit.MILLISECONDS)
            }

            error?.let { throw ExecutionException(it) }

            if (!succeeded) {
                throw TimeoutException()
            }
            return response!!
        } finally {
            lock.unlock()
        }
    }

    /**
     * Always returns false; a waiting caller is released only by a callback or a timeout.
     */
    @Synchronized override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false
    @Synchronized override fun isCancelled(): Boolean = false

    @Synchronized
    override fun executeOnSuccess(response: JSONObject) {
        lock.lock()
        try {
            this.response = response
            this.succeeded = true
            // signalAll wakes every thread blocked in get, not just one.
            condition.signalAll()
        } finally {
            lock.unlock()
        }
    }

    @Synchronized
    override fun executeOnError(error: VolleyError) {
        this.error = error
        lock.lock()
        try {
            condition.signalAll()
        } finally {
            lock.unlock()
        }
    }

}
