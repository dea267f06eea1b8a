package unnamed

import android.content.Context
import com.android.volley.VolleyError
import com.brarilia.common.backend.ActivePingJob
import com.brarilia.oauth2.model.listener.OauthInitListener
import com.brarilia.optimizer.base.AppClass

/**
 * Starts the OAuth flow and reads the stored access token. Registered means the user is not
 * anonymous in AppPreferences.
 */
object OAuthManager2 {

    private val TAG = OAuthManager2::class.java.simpleName

    @JvmStatic
    fun init() {
        initWithCallbacks(null, null)
    }

    fun initWithCallback(onSuccess: (() -> Unit)?) {
        initWithCallbacks(onSuccess, null)
    }

    @JvmStatic
    fun initWithCallbacks(onSuccess: (() -> Unit)?, onError: (() -> Unit)?) {

        // Both error overloads only log and call onError. The VolleyError is not passed to the
        // caller.
        val listener = object : OauthInitListener {
            override fun onInitSuccess() {
                TAG.logi("OAuth Token Init Success")
                val app = AppClass.getInstance()

                // The token provider is set, and UserStateStore is made ready, before onSuccess
                // runs, so the callback sees both in place.
                AuthTokenHelper.setTokenProvider(app)

                // A repeated init success skips initializing UserStateStore again.
                if (!UserStateStore.isInitialized(app)) {
                    UserStateStore.initialize(app)
                }

                // the daily active ping carries the state this set-up ended with
                ActivePingJob.scheduleActivePing(app, OAuthInformationHolder.createDataHolder(app))

                onSuccess?.invoke()
            }

            override fun onInitError(error: VolleyError?) {
                TAG.logi("OAuth Token Init Error")
                onError?.invoke()
            }

            override fun onInitError(error: VolleyError, type: String) {
                TAG.logi("OAuth Token Init Error")
                onError?.invoke()
            }
        }

        val app = AppClass.getInstance()
        val isRegistered = AppPreferences.isAnonymousUser(app).not()
        val clientSecret = app.getString(R.string.client_secret)
        val dataHolder = OAuthInformationHolder.createDataHolder(app)
        // A missing stored token goes in as an empty string, because oauthToken is a non-null
        // String.
        val oauthToken: String = AuthTokenHelper.getToken(app, "YOUR_APP_ID") ?: ""
        val queue = RequestQueueHolder.getInstance(app)

        OAuthManager.startOAuthFlow(
            app,
            isRegistered,
            clientSecret,
            "android_optimizer", "examplecorp", "YOUR_APP_ID",  dataHolder,
            oauthToken , queue, listener,null,null,null,OAuthMigrationAdapter(listener)
        )
    }

    /**
     *  @return permanent access token if the user is registered, anonymous access token otherwise
     **/
    @JvmStatic
    fun getAccessToken(context: Context): String? {
        // A refresh is attempted only when a stored token exists. A null or empty token is
        // returned as is.
        var accessToken: String? = null
        val dataHolder = OAuthInformationHolder.createDataHolder(context)
        val controller = OAuthController(dataHolder)
        val isRegistered = AppPreferences.isAnonymousUser(context).not()

        if (isRegistered) {
            accessToken = OAuthInformationHolder.createDataHolder(context).permanentAccessToken
            if (!accessToken.isNullOrEmpty()) {
                // The callback reassigns accessToken. The returned value includes the refreshed
                // token only if the callback has run before this method returns. Otherwise it is
                // the value read before refreshing.
                controller.refreshTokenAutomatically {
                    accessToken = dataHolder.permanentAccessToken
                }
            }
        } else {
            accessToken = OAuthInformationHolder.createDataHolder(context).anonymousAccessToken
            if (!accessToken.isNullOrEmpty()) {
                controller.refreshTokenAutomatically {
                    accessToken = dataHolder.anonymousAccessToken
                }
            }
        }

        TAG.logi("### user is registered? $isRegistered ###")

        return accessToken
    }
}
