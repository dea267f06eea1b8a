/*
 * Asks the user how ads may be served: personalized, generic, or none by upgrading. Either ad
 * choice stores the targeted-ads flag in AppPreferences, logs a button-click event, and hands
 * control back to SplashActivity's navigator before finishing. The upgrade choice opens
 * UpgradeBatteryActivity for a result. The screen listens on EventBus between onStart and onStop,
 * and it leaves after a returned result or a purchase or license event only once LicenseManager
 * reports a license.
 */
package com.brarilia.optimizer.ads

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brarilia.optimizer.base.activities.SplashActivity
import com.brarilia.optimizer.iab.activities.UpgradeBatteryActivity
import com.brarilia.optimizer.iab.model.CheckPurchasesDoneEvent
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.AppPreferences
import unnamed.BaseActivity
import de.greenrobot.event.EventBus
import unnamed.LicenseEvent
import unnamed.LicenseManager
import unnamed.R
import android.support.v4.content.ContextCompat

class AdsConsentActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private val className = AdsConsentActivity::class.java.name

        //analytics labels
        private const val targetedTag = "Ads Consent Targeted"
        /**
         * Section labels for the consent click event; logConsent picks targetedTag for true and
         * genericTag for false.
         */
        private const val genericTag = "Ads Consent Generic"

        //request codes
        private const val requestCode = 1292
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_consent)

        findViewById<ImageView>(R.id.ads_consent_image).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ads_consent))
        findViewById<TextView>(R.id.title).setText(R.string.ads_consent_title)
        findViewById<TextView>(R.id.personalized_ads_text).setText(R.string.ads_consent_btn_personalized)
        findViewById<TextView>(R.id.generic_ads_text).setText(R.string.ads_consent_btn_generic)

        val genericAdsLink: TextView = findViewById(R.id.genericAdsLink)
        genericAdsLink.paintFlags = genericAdsLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        genericAdsLink.setOnClickListener(this)
        findViewById<TextView>(R.id.upgrade_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.personalized_ads_btn).setOnClickListener(this)

    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when(view?.id) {
            R.id.upgrade_btn -> {
                startActivityForResult(UpgradeBatteryActivity.getLaunchIntent(this, UpgradeBatteryActivity.Action.AD_CONSENT), requestCode)
            }
            R.id.personalized_ads_btn -> {
                // The flag is written before returnToSplash, so it is already stored when the next
                // screen opens.
                AppPreferences.setTargetedAdsAllowed(this, true)
                logConsent(true)
                returnToSplash()
            }
            R.id.genericAdsLink -> {
                AppPreferences.setTargetedAdsAllowed(this, false)
                logConsent(false)
                returnToSplash()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The parameter shadows the companion constant, hence the qualified name; leaving the
        // upgrade without gaining a license keeps the user on this screen.
        if (requestCode == AdsConsentActivity.requestCode && LicenseManager.hasAnyLicense()) {
            returnToSplash()
        }
    }

    //region -- events from EventBus --

    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: CheckPurchasesDoneEvent) {
        // Runs after purchases are checked; with no license the consent choice stays on screen.
        if (LicenseManager.hasAnyLicense()) {
            returnToSplash()
        }
    }

    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: LicenseEvent) {
        if (LicenseManager.hasAnyLicense()) {
            returnToSplash()
        }
    }

    //endregion

    private fun returnToSplash() {
        // Calling finish() after opening the next screen takes this one off the back stack.
        SplashActivity.Navigator.openNextScreen(this)
        finish()
    }

    private fun logConsent(isGranted: Boolean) {
        Analytics.trackEventWithSection(AnalyticsEvents.buttonClick, if (isGranted) targetedTag else genericTag)
    }

}
