/*
 * Wraps the shared native sign-in screen with this app's keys, icon and analytics, and acts as
 * both its login callback and its access-token provider. Sign-in ends either through an
 * AuthCompleted event or through onActivityResult. Both paths reach completeLogin, which records
 * the logged-in, non-anonymous state, schedules an app-instance update and fetches licenses. The
 * nested LicenseCallback then saves the licenses, opens the upgrade results screen when the user
 * gains a first license, and finishes the activity.
 */
package com.brarilia.optimizer.authentication.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brarilia.common.licensing.models.restful.License
import com.brarilia.optimizer.authentication.services.UpdateAppInstanceJob
import com.brarilia.optimizer.base.AppClass
import com.brarilia.optimizer.iab.activities.UpgradeResultsActivity
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.AppPreferences
import unnamed.AuthCompleted
import unnamed.AuthTokenHelper
import unnamed.FlowInitialized
import unnamed.LicenseApi
import unnamed.LicenseManager
import unnamed.OAuthInformationHolder
import unnamed.OAuthManager
import unnamed.OperationPrefs
import unnamed.R
import unnamed.SsoNativeActivity
import unnamed.UserStateStore
import android.support.v4.content.ContextCompat
import unnamed.EventProperties

class NativeOAuthActivity: SsoNativeActivity(), SsoNativeActivity.LoginCallback, AuthTokenHelper.TokenProvider {

    private val tag = "NativeOAuthActivity"
    /**
     * Set from EXTRA_SOURCE in onCreate and sent as the Source property of the show-screen event.
     */
    private lateinit var sourceActivity: String

    companion object {

        private const val EXTRA_SOURCE = "extra_source"

        private const val sectionName = "Authentication"
        private const val forgotPasswordTag = "Forgot Password"
        private const val eulaTag = "Authentication EULA"

        @JvmStatic
        fun createIntent(context: Context, source: String): Intent = Intent(context, NativeOAuthActivity::class.java).also {
            it.putExtra(EXTRA_SOURCE, source)
        }
    }

    override val productIcon get() = ContextCompat.getDrawable(this, R.mipmap.ic_launcher)

    override val googleClientId get() = getString(R.string.google_server_client_id)

    override val captchaKey get() = getString(R.string.captcha_token)

    override val clientId get() = "YOUR_CLIENT_ID"

    override val clientSecret get() = getString(R.string.client_secret)

    override val redirectUrl get() = "example"

    override val dataHolder get() = OAuthInformationHolder.createDataHolder(this)

    /**
     * OTP is offered only to users who are not anonymous; completeLogin clears the anonymous flag.
     */
    override val isOtpEnabled get() = !AppPreferences.isAnonymousUser(AppClass.getInstance())

    /**
     * Returns an empty string when OAuthManager has no access token.
     */
    override fun getToken() = OAuthManager.getAccessToken(this) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate, so the source and the callback are already set while
        // the base activity creates itself.
        sourceActivity = intent.getStringExtra(EXTRA_SOURCE)
        callback = this
        val event = EventProperties().apply {
            add("Section", sectionName)
            add("Source", sourceActivity)
        }
        Analytics.trackEventWithParams(AnalyticsEvents.showScreen, event)
        super.onCreate(savedInstanceState)
    }

    override fun onForgotPasswordClicked() {
        Analytics.trackEventWithSection(AnalyticsEvents.buttonClick, forgotPasswordTag)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            // If data is present but has no extra_code, the default 43 is returned and counts as
            // success. If data is null, the value is null and the login is not completed.
            val resultCode = data?.getIntExtra("extra_code", 43)

            if (resultCode == 43) {
                completeLogin(OperationPrefs.getOperation(this) == "login")
            }
        }
    }

    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: FlowInitialized) {
        // From this point AuthTokenHelper gets the access token from this activity through
        // getToken.
        AuthTokenHelper.setTokenProvider(this)
    }

    fun onEventMainThread(event: AuthCompleted) {
        val isLogIn = OperationPrefs.getOperation(this) == "login"

        if (event.errorCode == null) {
            completeLogin(isLogIn)
        } else if (event.errorCode != null && event.errorTitle != null && event.authType != null) {
            Analytics.trackLoginFailure(isLogIn, event.authType, event.errorTitle, event.errorCode)
        }
    }

    private fun completeLogin(isLogIn: Boolean) {
        // The OK result is set first, so the caller sees success even if the license fetch later
        // fails.
        setResult(Activity.RESULT_OK)

        AppPreferences.setAnonymousUser(AppClass.getInstance(), false)
        UpdateAppInstanceJob.startOneOff(this)
        UserStateStore.setLoggedIn(this, true)
        authType?.let { Analytics.trackLoginResult(isLogIn, it) }
        // The progress stays up until LicenseCallback hides it on either outcome.
        showProgress(getString(R.string.QueryingInformationFromServer))
        LicenseApi.fetchLicenses(this@NativeOAuthActivity, "YOUR_CLIENT_ID", LicenseCallback(this))
        LicenseManager.checkUserLicenses()
    }

    class LicenseCallback(private val activity: NativeOAuthActivity) : unnamed.LicenseCallback {

        override fun onError(message: String) {
            activity.hideProgress()
            activity.finish()
        }

        override fun onLicenses(licenses: List<License>) {
            activity.hideProgress()
            // Captured before saving, this is true when the user had no license yet. Example: with
            // no license before and a saved list that grants one, the upgrade results screen
            // opens; if the user was already licensed, the activity only finishes.
            val licenseStateChanged = !LicenseManager.hasAnyLicense()
            LicenseManager.saveLicenses(licenses)
            if (licenseStateChanged && LicenseManager.hasAnyLicense()) {
                UpgradeResultsActivity.start(activity, true,
                        activity.getString(R.string.account_info_login_update_succeeded_text))
            }
            activity.finish()
        }

    }


}
