/*
 * Entry screen with no layout. It starts a remote config fetch, routes at once through Navigator
 * and finishes, so it does not stay in the back stack. Navigator is also called by
 * GdprInfoActivity once consent is given.
 */
package com.brarilia.optimizer.base.activities

import android.content.Context
import android.os.Bundle

import com.brarilia.optimizer.ads.AdsConsentActivity
import com.brarilia.optimizer.base.GdprInfoActivity
import com.brarilia.optimizer.base.MainActivity

import unnamed.AppPreferences
import unnamed.BaseActivity
import unnamed.FacebookAdLoader
import unnamed.IntentLauncher
import unnamed.LicenseManager
import unnamed.RemoteConfigManager

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RemoteConfigManager.getInstance().fetchRemoteConfig()

        Navigator.openNextScreen(this)
        finish()
    }

    companion object Navigator {
        fun openNextScreen(context: Context) {
            // Checks run in order and the first match wins: consent first, then ads consent, then
            // the main screen.
            when {
                !AppPreferences.isGdprConsentComplete(context) -> {
                    IntentLauncher.startActivity(context, GdprInfoActivity::class.java)
                }
                // The ads-consent screen is shown only when there is no license and ads are not
                // enabled. A licensed user goes straight to the main screen.
                !LicenseManager.hasAnyLicense() && !FacebookAdLoader.isAdsEnabled(context) -> {
                    IntentLauncher.startActivity(context, AdsConsentActivity::class.java)
                }
                else -> {
                    IntentLauncher.startActivity(context, MainActivity::class.java)
                }
            }
        }
    }
}
