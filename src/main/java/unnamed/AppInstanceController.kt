/*
 * Sends the request that registers an anonymous app instance and holds the listeners that turn
 * app-instance replies into holder updates and caller callbacks. Each listener follows the same
 * rule: a body accepted by OAuthJsonParser.isValidResponse is saved with saveAppInstance before
 * the success callback, otherwise an error callback fires. Volley errors never touch the holder.
 * createAnonymousAppInstance pairs its POST with AppInstanceCreateListener, which ends the
 * anonymous init chain with onInitSuccess or onInitError.
 */
package unnamed

import com.android.volley.Request
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.AppInstanceUpdateListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.OauthInitListener
import org.json.JSONObject

internal class AppInstanceController {

    private val tag = "AppInstanceController"

    /**
     * Both callbacks are optional and split by outcome. A valid body is saved and forwarded to
     * networkListener, an invalid body goes only to initListener, and a network error goes only to
     * networkListener. With both null, the reply is just saved or dropped.
     */
    class AppInstanceFetchListener(private val appInstanceController: AppInstanceController, private val holder: OAuthDataHolder, private val networkListener: NetworkResultListener?, private val initListener: OauthInitListener?) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {

            // save the data if the response is valid; Notify with the result.
            if (OAuthJsonParser.isValidResponse(response)) {
                holder.saveAppInstance(response.toString())

                networkListener?.executeOnSuccess(response)
            } else {
                initListener?.onInitError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {

            // notify the developer
            val details = OAuthManager.parseErrorDetails(error)
            val responseBody = details[0]
            val status = details[1]
            val code = details[2]

            // initListener is not told about network errors here, only about invalid bodies.
            networkListener?.executeOnError(error)
        }
    }

    /**
     * Callback listener for when instance update is successful
     */
    internal class AppInstanceRefreshListener(private val appInstanceController: AppInstanceController, private val holder: OAuthDataHolder, private val listener: AppInstanceUpdateListener) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {

            if (OAuthJsonParser.isValidResponse(response)) {

                // Everything just fine!
                // save it; reply back to the developer
                holder.saveAppInstance(response.toString())
                listener.onUpdateSuccess()
            } else {
                // call the developer
                listener.onUpdateError()
            }
        }

        override fun executeOnError(error: VolleyError) {

            val details = OAuthManager.parseErrorDetails(error)
            val responseBody = details[0]
            val status = details[1]
            val code = details[2]

            // A Volley error ends in the same onUpdateError as an invalid body, so the caller
            // receives no error detail.
            listener.onUpdateError()
        }
    }

    /**
     * Create anonymous app instance
     * @param authorisation - bearer authorisation of the anonymous user
     */
    fun createAnonymousAppInstance(authorisation: String, appAcronym: String, deviceId: String, userId: String, fcmToken: String?, dataHolder: OAuthDataHolder, initListener: OauthInitListener) {

        // build anonymous app instance
        val jsonAppInstance = JsonApiGenerator.buildRegistrationJson(deviceId, appAcronym, userId, fcmToken, null)
        // The generated JSON is posted to app-instances with the anonymous Bearer header, and the
        // outcome reaches initListener through this listener.
        val listener: NetworkResultListener = AppInstanceController.AppInstanceCreateListener(this, dataHolder, initListener)
        NetworkManager.sendRequest(
                authorisation,
                null,
                jsonAppInstance,
                "app-instances",
                Request.Method.POST,

                { listener.executeOnSuccess(it) },
                { listener.executeOnError(it) }
        )
    }

    internal class AppInstanceCreateListener(private val appInstanceController: AppInstanceController, private val holder: OAuthDataHolder, private val listener: OauthInitListener) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {

            // This fifth step logs on every call, unlike AnonymousController, which logs only
            // during the anonymous flow.
            ErrorReporter.log("AppInstanceController step 5 - createAnonymousAppInstance executeOnSuccess isResponseCorrect? ${OAuthJsonParser.isValidResponse(response)}")

            if (OAuthJsonParser.isValidResponse(response)) {

                // save the app instance; reply back to the developer
                holder.saveAppInstance(response.toString())
                listener.onInitSuccess()
            } else {

                // call the developer
                listener.onInitError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {

            val details = OAuthManager.parseErrorDetails(error)
            val responseBody = details[0]
            val status = details[1]
            val code = details[2]

            // The label marks app-instance registration as the failed step, separate from the two
            // token steps.
            listener.onInitError(error, "create_anonym_app_instance")
        }
    }

    internal class AppInstanceFcmUpdateListener(private val appInstanceController: AppInstanceController, private val holder: OAuthDataHolder, private val listener: AppInstanceUpdateListener) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {

            // This behaves the same as AppInstanceRefreshListener: it saves on a valid body and
            // otherwise reports onUpdateError.
            if (OAuthJsonParser.isValidResponse(response)) {

                // Everything just fine!
                // save it; reply back to the developer
                holder.saveAppInstance(response.toString())
                listener.onUpdateSuccess()
            } else {
                // call the developer
                listener.onUpdateError()
            }
        }

        override fun executeOnError(error: VolleyError) {

            val details = OAuthManager.parseErrorDetails(error)
            val responseBody = details[0]
            val status = details[1]
            val code = details[2]

            // As with the refresh listener, any Volley error collapses into onUpdateError with no
            // detail.
            listener.onUpdateError()
        }
    }
}
