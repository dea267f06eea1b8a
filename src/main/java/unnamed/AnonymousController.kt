/*
 * Runs the anonymous sign-in chain as four requests, where each success callback starts the next
 * step: a client-credentials token request, user creation, device creation, and an
 * authorization-code token request. After the fourth step, AppInstanceController registers the app
 * instance. Steps two to four reuse the Bearer header built from the step one token, and the user
 * and device replies are stored in the shared OAuthDataHolder as they arrive. A failure at any
 * step ends in initListener.onInitError, while the optional user and device listeners hear only
 * about their own step. createTemporaryOauthToken is the public entry point.
 */
package unnamed

import com.android.volley.Request
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.Device
import com.brarilia.oauth2.model.ResponseErrorCode
import com.brarilia.oauth2.model.User
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.OauthInitListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONException
import org.json.JSONObject

/**
 * anonymousUser is mutable shared state: the step two retry changes its language before sending it
 * again. Both creation listeners are nullable and are skipped with ?. when absent.
 */
internal class AnonymousController(private val anonymousUser: User, private val device: Device, private val appAcronym: String, private val userCreationListener: UserCreationListener?, private val deviceCreationListener: DeviceCreationListener?, private val dataHolder: OAuthDataHolder, private val initListener: OauthInitListener) {

    private val tag = "AnonymousController"

    /**
     * First step of the authorisation process - creates a temporary token
     */
    fun createTemporaryOauthToken() {

        logMessage("AnonymousController step 1 - createTemporaryOauthToken")

        val listener = object : NetworkResultListener {
            override fun executeOnSuccess(response: JSONObject) {

                // optString returns an empty string instead of throwing when access_token is
                // absent, so a missing token takes the else branch below.
                val tmpToken = response.optString("access_token")

                logMessage("AnonymousController step 1 - createTemporaryOauthToken executeOnSuccess token.isNullOrEmpty? ${tmpToken.isNullOrEmpty()}")

                if (!tmpToken.isNullOrEmpty()) {

                    // For a token of abc, the header becomes Bearer abc, and this same string is
                    // passed unchanged through steps two, three and four.
                    val authorisation = "Bearer " + tmpToken
                    createAnonymousUser(authorisation)
                } else {

                    initListener.onInitError(null)
                }
            }

            override fun executeOnError(error: VolleyError) {

                // The three entries are read here as body, HTTP status and server code; step one
                // uses only the body, for the log.
                val details = OAuthManager.parseErrorDetails(error)
                val responseBody = details[0]
                val status = details[1]
                val code = details[2]

                logMessage("AnonymousController step 1 - createTemporaryOauthToken executeOnError responseBody: $responseBody", true)
                // The second argument names the failed step, so the caller can tell this failure
                // apart from the permanent-token one.
                initListener.onInitError(error, "create_anonym_temp_token")
            }
        }

        try {

            // Only this request uses Basic credentials; every later step authenticates with the
            // Bearer token it returns.
            val authorisation = NetworkManager.authorizationBasic
            val body = JSONObject()
            body.put("grant_type", "client_credentials")

            NetworkManager.sendRequest(
                    authorisation,
                    null,
                    body,
                    "oauth",
                    Request.Method.POST,

                    { listener.executeOnSuccess(it) },
                    { listener.executeOnError(it) }
            )

        } catch (e: JSONException) {

            // body.put can throw JSONException, and wrapping it in a VolleyError sends it through
            // the same error path, so the caller still gets the labelled onInitError.
            val exception = VolleyError("Json Exception", e)
            listener.executeOnError(exception)
        }
    }

    /**
     * Second step of the authorisation process - creates an anonymous user to get the token later
     * On error status 400 with code 1005, retry with the user language set to English
     */
    private fun createAnonymousUser(authorisation: String) {

        logMessage("AnonymousController step 2 - createAnonymousUser")
        // A fresh listener is bound to the same authorisation on each call, so a retry from that
        // listener repeats this step with the same token.
        NetworkManager.createUser(authorisation, anonymousUser, AnonymousUserCreationListener(this, authorisation))
    }

    /**
     * Nested rather than inner, so it reaches the controller's private members only through the
     * reference passed in.
     */
    private class AnonymousUserCreationListener(private val controller: AnonymousController, private val authorisation: String) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {

            controller.logMessage("AnonymousController step 2 - createAnonymousUser executeOnSuccess isResponseCorrect? ${OAuthJsonParser.isValidResponse(response)}")

            if (OAuthJsonParser.isValidResponse(response)) {

                // The user JSON is saved before moving on; step four later reads the user and
                // device ids from this holder.
                controller.dataHolder.saveUserData(response.toString())

                controller.userCreationListener?.onUserCreationSuccess(response)
                controller.createDevice(authorisation, controller.device)
            } else {

                controller.initListener.onInitError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {

            val details = OAuthManager.parseErrorDetails(error)
            val responseBody = details[0]
            val status = details[1]
            val code = details[2]

            controller.logMessage("AnonymousController step 2 - createAnonymousUser executeOnError responseBody: $responseBody", true)

            // Status 400 together with code 1005 triggers a retry: the language of the shared
            // anonymousUser becomes en and the same request is sent again. Any other failure ends
            // the chain through both the user listener and initListener.
            if (status == ResponseErrorCode.ResponseError400 && code == ResponseErrorCode.ResponseError1005) {

                controller.anonymousUser.language = "en"
                controller.createAnonymousUser(authorisation)
            } else {

                controller.userCreationListener?.onUserCreationError(error)
                controller.initListener.onInitError(null)
            }
        }
    }

    /**
     * Third step of the authorisation process - creates a device to get the token later
     * On error code 1101, proceed to the next step
     */
    private fun createDevice(authorisation: String, device: Device) {

        logMessage("AnonymousController step 3 - createDevice")
        // Unlike the token requests, this POST sends the Device object in the second argument and
        // no JSON body.
        val listener: NetworkResultListener = AnonymousDeviceCreationListener(this, authorisation)
        NetworkManager.sendRequest(
                authorisation,
                device,
                null,
                "devices",
                Request.Method.POST,

                { listener.executeOnSuccess(it) },
                { listener.executeOnError(it) }
        )
    }

    private class AnonymousDeviceCreationListener(private val controller: AnonymousController, private val authorisation: String) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {

            controller.logMessage("AnonymousController step 3 - createDevice executeOnSuccess isResponseCorrect? ${OAuthJsonParser.isValidResponse(response)}")

            if (OAuthJsonParser.isValidResponse(response)) {

                controller.dataHolder.saveDeviceData(response.toString())
                controller.deviceCreationListener?.onDeviceCreationSuccess()

                controller.createAnonymousPermanentToken(authorisation)
            } else {

                controller.initListener.onInitError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {

            val details = OAuthManager.parseErrorDetails(error)
            val responseBody = details[0]
            val status = details[1]
            val code = details[2]

            controller.logMessage("AnonymousController step 3 - createDevice executeOnError responseBody: $responseBody", true)

            // Code 1101 is non-fatal: the status is not checked, the chain moves on to step four
            // with the same authorisation, and nothing is saved and the device listener is not
            // called.
            if (code == ResponseErrorCode.ResponseError1101) {

                controller.createAnonymousPermanentToken(authorisation)
            } else {

                controller.deviceCreationListener?.onDeviceCreationError(error)
                controller.initListener.onInitError(null)

            }
        }
    }

    /**
     * Fourth step of the authorisation process - creates an anonymous token
     */
    private fun createAnonymousPermanentToken(authorisation: String) {

        logMessage("AnonymousController step 4 - createAnonymousPermanentToken")

        val listener = object : NetworkResultListener {

            override fun executeOnSuccess(response: JSONObject) {
                logMessage("AnonymousController step 4 - createAnonymousPermanentToken executeOnSuccess")

                // The parser writes into the holder, and success is judged by reading
                // dataHolder.anonymousAccessToken back rather than by the response itself.
                OAuthJsonParser.parseAnonymousToken(response, dataHolder)

                if (!dataHolder.anonymousAccessToken.isNullOrEmpty()) {

                    // The permanent token replaces the temporary one (for example, Bearer xyz),
                    // and AppInstanceController then reports the final success or failure to
                    // initListener.
                    val auth = "Bearer " + dataHolder.anonymousAccessToken

                    // Register the app instance of the newly created anonymous user
                    AppInstanceController().createAnonymousAppInstance(auth, appAcronym, dataHolder.oEdeviceId, dataHolder.oEuserId, dataHolder.fcmToken, dataHolder, initListener)


                } else {
                    initListener.onInitError(null)
                }
            }

            override fun executeOnError(error: VolleyError) {

                val details = OAuthManager.parseErrorDetails(error)
                val responseBody = details[0]
                val status = details[1]
                val code = details[2]

                logMessage("AnonymousController step 4 - createAnonymousPermanentToken executeOnError responseBody: $responseBody", true)
                initListener.onInitError(error, "create_anonym_permanent_token")
            }
        }

        try {

            // The authorization-code grant sends the client id together with the temporary Bearer
            // header from step one.
            val clientId = OAuthManager.ClientType.clientType

            val body = JSONObject()
            body.put("grant_type", "authorization_code")
            body.put("client_id", clientId)

            NetworkManager.sendRequest(
                    authorisation,
                    null,
                    body,
                    "oauth",
                    Request.Method.POST,

                    { listener.executeOnSuccess(it) },
                    { listener.executeOnError(it) }
            )

        } catch (e: JSONException) {

            val exception = VolleyError("Json Exception", e)
            listener.executeOnError(exception)
        }
    }

    /**
     * Method responsible for logging the app flow for anonymous users
     * (an anonymous access token is present and there is no refresh token)
     *
     * @param isError       flag signalling if message is just logged or it should be reported as an error
     */
    private fun logMessage(message: String, isError: Boolean = false) {

        // Messages are sent only while an anonymous token is stored and no refresh token is, so
        // anything logged before step four stores a token is dropped.
        val isAnonymousFlow = dataHolder.anonymousAccessToken.isNotEmpty() && dataHolder.refreshToken.isEmpty()

        if (isAnonymousFlow) {

            // Errors are reported as an IllegalStateException carrying the message; ordinary
            // progress is only logged.
            if (isError) {
                ErrorReporter.report(IllegalStateException(message))
            } else {
                ErrorReporter.log(message)
            }
        }
    }
}
