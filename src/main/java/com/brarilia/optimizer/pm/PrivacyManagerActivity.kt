/*
 * Hosts PrivacyManagerFragment under the private-data title, logs a screen view, and passes
 * permission results on to whatever fragment currently sits in contentLayout. The fragment is
 * replaced on each onCreate, so after recreation a forwarded result reaches the new instance.
 */
package com.brarilia.optimizer.pm

import android.os.Bundle
import com.brarilia.optimizer.R
import kotlinx.android.synthetic.main.activity_generic_title_and_fragment.*
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.AnalyticsEvents

class PrivacyManagerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_title_and_fragment)
        titleText.setText(R.string.dashboard_menu_private_data)

        supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, PrivacyManagerFragment())
                .commit()

        Analytics.trackEventWithSection(AnalyticsEvents.showScreen, "Clean Private Data")
    }

    /**
     * If contentLayout holds no fragment, the ?. call skips forwarding and only the super handling
     * runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // the fragment's Clean asks for the call-log permission through this activity: the result goes back to it
        supportFragmentManager.findFragmentById(R.id.contentLayout)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
