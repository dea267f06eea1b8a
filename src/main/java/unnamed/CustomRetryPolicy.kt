package unnamed

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

/**
 * A retry policy for Volley calls that delegates to a default retry policy.
 * It provides the necessary access to the exception encountered during the request,
 * so that the backend status code can be accessed to identify the type of error.
 */

internal class CustomRetryPolicy (timeoutMs: Int, maxRetries: Int, backoffMultiplier: Float) : RetryPolicy {
    private val delegate : RetryPolicy = DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier)

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        val networkResponse = error.networkResponse
        if (networkResponse != null) {
            "error=" + String(networkResponse.data)
        }

        // A 401 is rethrown at once, so unauthorized requests are never retried and the caller
        // sees the error.
        if (networkResponse != null && networkResponse.statusCode == UNAUTHORIZED_STATUS) {
            throw error
        }

        // Every other error goes to the delegate, which was built from the same timeout, retry and
        // backoff values.
        delegate.retry(error)
    }

    override fun getCurrentRetryCount(): Int = delegate.currentRetryCount

    override fun getCurrentTimeout(): Int = delegate.currentTimeout

    companion object {
        private const val TAG = "CustomRetryPolicy"
        const val MAX_RETRIES = 3
        private const val UNAUTHORIZED_STATUS = 401
    }
}
