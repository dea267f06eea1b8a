/*
 * Builds OAuth token requests for password sign-in and for sign-in with another service's token,
 * and queues them through NetworkManager. Each request is authorized with the anonymous access
 * token held in the shared OAuthDataHolder. Both entry points hand the response to
 * LoginTokenListener, which writes the parsed tokens back into that same holder, fetches the user,
 * and only after that fetches the device before reporting to the AuthenticationListener. An
 * anonymous token must be stored before either login call. An optional TrustedTokenListener
 * supplies a key that goes out with the request and receives any new key found in the response.
 */
package unnamed

import android.text.TextUtils
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.TrustedTokenListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONException
import org.json.JSONObject

/**
 * dataHolder is internal so that LoginResultListener can read and write tokens through
 * controller.dataHolder.
 */
public class LoginController(internal val dataHolder: OAuthDataHolder, private val isTablet: Boolean) {
    private val TAG = "LoginController"

    public fun loginWithEmail(
        userName: String,
        password: String,
        twoFactorCode: String?,
        isAdditionalVer: Boolean,
        captcha: String?,
        listener: AuthenticationListener,
        userCreationListener: UserCreationListener,
        tokListener: TrustedTokenListener?
    ) {
        // The bearer token is built first, so an empty anonymous token throws here before any
        // listener is created or any request is queued.
        val bearerToken = anonymousBearerToken()

        // This is null when no TrustedTokenListener is given; the request then carries no trusted
        // token key.
        val trustedTokenKey = tokListener?.onTrustedTokenRetrieved()
        val networkResultListener = LoginTokenListener(
            dataHolder,
            listener,
            userCreationListener, tokListener
        )

        fetchEmailLoginToken(
            bearerToken, userName, password, twoFactorCode, isAdditionalVer,
            trustedTokenKey, networkResultListener, captcha
        )
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so either one throws
     * IllegalStateException; otherwise the stored token is wrapped by
     * OAuthManager.createBearerToken.
     */
    private fun anonymousBearerToken(): String {
        val accessToken = dataHolder.getAnonymousAccessToken()
        if (TextUtils.isEmpty(accessToken)) {
            throw IllegalStateException("Token is empty, make oAuth initialization first")
        }
        return OAuthManager.createBearerToken(accessToken)
    }

    /**
     * Signs in with a token of another sign-in service (grant type "fb_auth" or "gg_auth"), like loginWithEmail.
     */
    public fun loginWithToken(
        token: String,
        grantType: String,
        otp: String?,
        trustDevice: Boolean,
        listener: AuthenticationListener,
        userCreationListener: UserCreationListener,
        tokListener: TrustedTokenListener?
    ) {
        val body = JSONObject()
        body.put("grant_type", grantType)
        body.put("token", token)
        val networkResultListener = LoginTokenListener(dataHolder, listener, userCreationListener, tokListener)
        // The request goes to the same "oauth" endpoint as the email path, and otp and trustDevice
        // take the places of twoFactorCode and isAdditionalVer there. The bearer token is
        // evaluated inside the argument list, so a missing anonymous token throws after the
        // listener is built but before anything is queued.
        NetworkManager.enqueue(AuthorizedJsonRequest(
            anonymousBearerToken(),
            otp,
            trustDevice,
            tokListener?.onTrustedTokenRetrieved(),
            NetworkManager.oeBaseUrl,
            "oauth",
            body,
            NetworkManager.SuccessListener(networkResultListener),
            NetworkManager.ErrorListener(networkResultListener)
        ))
    }

    /**
     * When building the JSON body fails, the listener gets one error callback and body is set to
     * null. Because of that the null check below queues no request, so the listener never receives
     * a second result.
     */
    private fun fetchEmailLoginToken(
        bearerToken: String, userName: String, password: String, otp: String?,
        additionalVerification: Boolean,
        trustedTokenKey: String?,
        tokenUpdateListener: NetworkResultListener,
        captcha: String?
    ) {
        val endPoint = "oauth"
        var body: JSONObject? = JSONObject()
        try {
            body!!.put("username", userName)
            body.put("password", password)
            body.put("grant_type", "password")
            // The captcha field is only sent when it is non-empty; for example, a captcha of "" or
            // null leaves it out of the body.
            if (!TextUtils.isEmpty(captcha)) {
                body.put("captcha", captcha)
            }
        } catch (e: JSONException) {
            tokenUpdateListener.executeOnError(VolleyError("Json Exception", e))
            body = null
        }

        if (body != null) {
            val request = AuthorizedJsonRequest(
                bearerToken,
                otp,
                additionalVerification,
                trustedTokenKey,
                NetworkManager.oeBaseUrl,
                endPoint,
                body,
                NetworkManager.SuccessListener(tokenUpdateListener),
                NetworkManager.ErrorListener(tokenUpdateListener)
            )

            NetworkManager.enqueue(request)
        }
    }

    public class LoginTokenListener(
        private val dataHolder: OAuthDataHolder, private val authenticationListener: AuthenticationListener,
        private val userCreationListener: UserCreationListener, private val trustedTokenListener: TrustedTokenListener?
    ) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {
            if (response != null) {
                // A non-empty trusted key is handed over before the token is parsed. The
                // TrustedTokenListener therefore receives it even when the login then fails for
                // lack of a permanent token.
                val tokenKey = OAuthJsonParser.getTrustedTokenKey(response)
                if (tokenKey.length > 0) {
                    trustedTokenListener?.onTrustedTokenReceived(tokenKey)
                }
            }
            // parseToken stores the tokens in dataHolder, and the permanent token is read back
            // from the holder rather than from the response.
            OAuthJsonParser.parseToken(response, dataHolder)
            // If parsing leaves no permanent token, the flow stops here and the login fails with an
            // empty VolleyError.
            if (!TextUtils.isEmpty(dataHolder.getPermanentAccessToken())) {
                var userController: UserController = UserController(dataHolder.getPermanentAccessToken())
                // The calls are nested: user fetch, then the user-creation callback, then the
                // device fetch, then auth success. When the user fetch fails, only
                // userCreationListener is told and the AuthenticationListener gets no callback.
                userController.fetchUserData(object : UserCreationListener {
                    override fun onUserCreationSuccess(userData: JSONObject?) {
                        userCreationListener.onUserCreationSuccess()
                        val deviceController: DeviceController =
                            DeviceController(dataHolder.getPermanentAccessToken(), dataHolder)
                        deviceController.fetchMyDevice(object : DeviceCreationListener {
                            override fun onDeviceCreationSuccess() {
                                authenticationListener.onAuthSuccess()
                            }

                            // A null device error (an invalid answer) fails the login with an
                            // empty VolleyError.
                            override fun onDeviceCreationError(error: VolleyError?) {
                                authenticationListener.onAuthError(error ?: VolleyError())
                            }

                        })
                    }

                    override fun onUserCreationError(error: VolleyError?) {
                        userCreationListener.onUserCreationError(error)
                    }
                }, dataHolder)
            } else {
                authenticationListener.onAuthError(VolleyError())
            }
        }

        /**
         * Request errors go straight to the AuthenticationListener; neither the user nor the
         * trusted-token listener is called.
         */
        override fun executeOnError(volleyError: VolleyError) {
            authenticationListener.onAuthError(volleyError)
        }
    }

}
