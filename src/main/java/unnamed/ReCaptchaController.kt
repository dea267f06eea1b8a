/*
 * Adapts SafetyNet reCAPTCHA task callbacks to a ReCaptchaListener. On success the token result
 * string is passed on, and on failure a status code is passed on. ThreadExecutor runs each task on
 * a new thread and can serve as the executor for these callbacks. The controller itself keeps
 * nothing but a log tag.
 */
package unnamed

import com.brarilia.oauth2.model.listener.ReCaptchaListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.util.concurrent.Executor

class ReCaptchaController {
    private val tag = "ReCaptchaController"

    /**
     * Each Runnable gets its own new thread with no pooling or queue, so tasks run off the calling
     * thread in no guaranteed order.
     */
    class ThreadExecutor(private val reCaptchaController: ReCaptchaController) : Executor {
        override fun execute(r: Runnable) {
            Thread(r).start()
        }

    }

    class CaptchaErrorCallback(private val reCaptchaController: ReCaptchaController, private val reCaptchaListener: ReCaptchaListener) : OnFailureListener {
        override fun onFailure(e: Exception) {
            if (e is ApiException) {
                val stringBuilder = StringBuilder()
                val statusCode = e.statusCode
                stringBuilder.append("Error ApiException: ")
                stringBuilder.append(CommonStatusCodes.getStatusCodeString(statusCode))
                // The ApiException's status code is passed through unchanged.
                reCaptchaListener.onCaptchaError(e.statusCode)
            } else {
                val stringBuilder = StringBuilder()
                stringBuilder.append("Error Unknown: ")
                stringBuilder.append(e.message)
                // Failures that are not an ApiException are all reported with the fixed code
                // Int.MIN_VALUE, and the exception message is not passed on.
                reCaptchaListener.onCaptchaError(Int.MIN_VALUE)
            }

        }

    }

    class CaptchaSuccessCallback(private val reCaptchaController: ReCaptchaController, private val reCaptchaListener: ReCaptchaListener) : OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse> {
        override fun onSuccess(t: SafetyNetApi.RecaptchaTokenResponse) {
            val stringBuilder = StringBuilder()
            stringBuilder.append("Captcha success, token is ")
            stringBuilder.append(t.tokenResult)
            // The token string reaches the listener as received.
            reCaptchaListener.onCaptchaSuccess(t.tokenResult)
        }

    }
}
