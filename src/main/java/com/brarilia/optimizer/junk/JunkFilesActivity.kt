/*
 * Hosts JunkFilesFragment in the shared title-and-fragment layout under the clean-storage title,
 * and logs a screen view. The fragment is replaced on every onCreate, including after recreation,
 * so a restored instance gets swapped for a fresh one.
 */
package com.brarilia.optimizer.junk

import android.os.Bundle
import com.brarilia.optimizer.R
import kotlinx.android.synthetic.main.activity_generic_title_and_fragment.*
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.AnalyticsEvents

class JunkFilesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_title_and_fragment)
        titleText.setText(R.string.dashboard_menu_clean_storage)

        supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, JunkFilesFragment())
                .commit()

        Analytics.trackEventWithSection(AnalyticsEvents.showScreen, "Optimize Storage")
    }
}
