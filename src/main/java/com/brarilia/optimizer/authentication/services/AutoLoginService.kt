/*
 * Signs the user in automatically with a stored referrer token, but only after GDPR consent is
 * complete. startAutoLogin starts the service, onHandleIntent waits for OAuthManager's init
 * callback, and loginViaToken runs a custom login task with the service as both listeners. Auth
 * success clears the token, marks the user non-anonymous and tracks a referral login.
 */
package com.brarilia.optimizer.authentication.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONObject
import unnamed.Analytics
import unnamed.AppPreferences
import unnamed.DeviceNetworkInfo
import unnamed.LicenseManager
import unnamed.OAuthController
import unnamed.OAuthInformationHolder
import unnamed.OAuthManager
import unnamed.UserStateStore

/**
 * AutoLoginService is an [IntentService] subclass to handle asynchronously task requests in
 * a service on a separate handler thread to perform automatic signup in our backend services.
 */
class AutoLoginService : IntentService(TAG),
        AuthenticationListener, UserCreationListener {


    /**
     * The login only runs from OAuthManager's init callback, and nothing at all happens without
     * consent.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (AppPreferences.isGdprConsentComplete(this))
            OAuthManager.initWithCallback {
                loginViaToken(this@AutoLoginService, this@AutoLoginService)
            }
    }

    override fun onAuthSuccess() {
        AppPreferences.clearReferrerToken(this)
        AppPreferences.setAnonymousUser(this, false)

        // The label gets the referrer source appended when one is stored, for example "Referral
        // Login" with source "email" becomes "Referral Login email".
        var label = ANALYTICS_LABEL_REFERRAL
        val referrerSource = AppPreferences.getReferrerSource(this)

        if (!referrerSource.isNullOrEmpty())
            label = String.format("%1\$s %2\$s", label, referrerSource)

        Analytics.trackLoginResult(true, label)
    }

    /**
     * Errors are not tracked in analytics here, unlike the success path.
     */
    override fun onAuthError(error: VolleyError) {
        // Only the backend error code 923 clears the token, so any other failure leaves it for a
        // later start to retry.
        if (EXPECTED_ERROR_CODE.toString() == OAuthManager.parseErrorDetails(error)[2]) {
            AppPreferences.clearReferrerToken(this)
        }
    }

    /**
     * On user creation the anonymous flag is cleared, licenses are rechecked and the user is
     * recorded as created.
     */
    override fun onUserCreationSuccess(jsonObject: JSONObject?) {
        AppPreferences.setAnonymousUser(this, false)
        LicenseManager.checkUserLicenses()
        UserStateStore.setUserCreated(this, true)
    }

    /**
     * Creation failures are ignored.
     */
    override fun onUserCreationError(e: VolleyError?) { /* no-op */
    }

    companion object {
        private val TAG = "AutoLoginService"

        internal val EXPECTED_ERROR_CODE = 923

        internal val ANALYTICS_LABEL_REFERRAL = "Referral Login"

        fun startAutoLogin(context: Context) {
            context.startService(Intent(context, AutoLoginService::class.java))
        }

        private fun loginViaToken(autoLoginService: AutoLoginService, context: Context) {
            val autoLoginToken = AppPreferences.getReferrerToken(context)
            val userRegistered = !AppPreferences.isAnonymousUser(context)

            // The login is skipped when there is no token or the user is no longer anonymous, for
            // example an empty token or isAnonymousUser returning false.
            if (autoLoginToken.isNullOrEmpty() or userRegistered) {
                return
            }

            val dataHolder = OAuthInformationHolder.createDataHolder(context)
            val oAuthController = OAuthController(dataHolder)
            val isTablet = DeviceNetworkInfo.isTablet(context)
            // The service implements both listener interfaces, so it is passed for both trailing
            // arguments.
            oAuthController.execute(OAuthController.CustomLoginTask(oAuthController, isTablet, autoLoginToken,
                    autoLoginService, autoLoginService))
        }
    }
}
