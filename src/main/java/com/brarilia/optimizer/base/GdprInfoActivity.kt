/*
 * Shows the data-consent screen, with wording that depends on whether first-time setup is
 * complete. During first-time setup it shows accept-and-continue text and names the settings menu.
 * Otherwise it shows the settings version. The legal notice is HTML with the device language
 * filled in. Pressing the button records consent, starts the auth, login and license work, then
 * hands routing to SplashActivity.Navigator and closes this screen.
 */
package com.brarilia.optimizer.base

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView

import com.brarilia.optimizer.R
import com.brarilia.optimizer.authentication.services.AutoLoginService
import com.brarilia.optimizer.base.activities.SplashActivity

import java.util.Locale

import unnamed.AppPreferences
import unnamed.BaseActivity
import unnamed.LicenseManager
import unnamed.MessageUtils
import unnamed.OAuthManager

class GdprInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr_info)

        // The ISO language code, such as "en", is passed as the format argument to either legal
        // notice string.
        val language = Locale.getDefault().language
        if (!AppPreferences.isPocketFtuCompleted(this)) {
            findViewById<Button>(R.id.gdprAction).text = getString(R.string.gdpr_accept_continue)
            findViewById<TextView>(R.id.textTitle).text = getString(R.string.gdpr_title_ftu)
            findViewById<TextView>(R.id.textManifest).text = getString(R.string.gdpr_data_message_ftu,
                    getString(R.string.drawer_menu_item_settings))
            findViewById<TextView>(R.id.textLegalNotice).text =
                    MessageUtils.fromHtml(getString(R.string.gdpr_legal_notice_message_ftu, language))
        } else {
            findViewById<Button>(R.id.gdprAction).text = getString(R.string.gdpr_continue)
            findViewById<TextView>(R.id.textTitle).text = getString(R.string.gdpr_settings_menu_title)
            findViewById<TextView>(R.id.textManifest).text = getString(R.string.gdpr_data_message)
            findViewById<TextView>(R.id.textLegalNotice).text =
                    MessageUtils.fromHtml(getString(R.string.gdpr_legal_notice_message, language))
        }

        // Makes the links in the HTML legal notice clickable. Without this they would render but
        // not respond to taps.
        findViewById<TextView>(R.id.textLegalNotice).movementMethod = LinkMovementMethod.getInstance()

        // Consent is stored before anything else runs, so the services started below and the
        // navigator's checks see it recorded.
        findViewById<Button>(R.id.gdprAction).setOnClickListener {
            AppPreferences.markGdprConsentGiven(this)
            OAuthManager.init()
            // Auto-login starts only when a referrer token is stored. Otherwise this step is
            // skipped.
            if (AppPreferences.getReferrerToken(this) != null) {
                AutoLoginService.startAutoLogin(this)
            }
            LicenseManager.startPurchaseCheckJob()
            SplashActivity.Navigator.openNextScreen(this)
            finish()
        }
    }
}
