/*
 * Shows a promotion screen whose start button text depends on whether a given package is
 * installed, and hands the close, start and not-now buttons to listener objects built with this
 * activity. startIfNotDismissed is the entry point and opens the screen only while the stored
 * crossPromoDoNotShow flag is false. closeActivity and openPromoLink both end the screen, the
 * latter after passing a fixed URL to the browser helper.
 */
package com.brarilia.optimizer.base.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.brarilia.optimizer.R
import kotlinx.android.synthetic.main.activity_cross_promo.*
import unnamed.BaseActivity
import unnamed.Browser
import unnamed.CloseClickListener
import unnamed.NotNowClickListener
import unnamed.PreferenceUtils
import unnamed.StartClickListener

class CrossPromoActivity : BaseActivity() {

    companion object {

        fun startIfNotDismissed(context: Context) {
            if (!PreferenceUtils.getBoolean(context, "crossPromoDoNotShow")) {
                val intent = Intent(context, CrossPromoActivity::class.java)
                context.startActivity(intent)
            }
        }

        fun closeActivity(activity: CrossPromoActivity) {
            activity.finish()
        }

        fun openPromoLink(activity: CrossPromoActivity) {
            Browser.openUrl(activity, "https://crosspromo.example/optimizerCrossPromo")
            activity.finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cross_promo)

        // The button text depends on whether the promoted app is already installed
        val pm = packageManager
        var unoInstalled: Boolean;

        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // next line means it is installed.
        try {
            pm.getPackageInfo("com.brarilia.android", 0)
            unoInstalled = true;
        } catch (exception: PackageManager.NameNotFoundException) {
            unoInstalled = false;
        }

        if (unoInstalled) {
            crossPromoStart.text = getString(R.string.uno_cross_promo_cta_title_uno_exists)
        } else {
            crossPromoStart.text = getString(R.string.uno_cross_promo_cta_title)
        }

        crossPromoClose.setOnClickListener(CloseClickListener(this))
        crossPromoStart.setOnClickListener(StartClickListener(this))
        notNowBtn.setOnClickListener(NotNowClickListener(this))
    }

    /**
     * Back only finishes the screen and leaves the do-not-show flag as it is.
     */
    override fun onBackPressed() {
        finish()
    }

}
