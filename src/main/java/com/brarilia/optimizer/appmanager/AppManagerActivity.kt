package com.brarilia.optimizer.appmanager

import android.os.Bundle
import com.brarilia.optimizer.R
import kotlinx.android.synthetic.main.activity_generic_title_and_fragment.*
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.AnalyticsEvents

class AppManagerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_title_and_fragment)
        titleText.setText(R.string.dashboard_menu_manage_apps)

        // replace() drops whatever fragment already sits in contentLayout, so this screen shows
        // only one content fragment. A recreated screen keeps the fragment the system restored.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.contentLayout, AppManagerFragment())
                    .commit()
        }

        Analytics.trackEventWithSection(AnalyticsEvents.showScreen, "Apps Manager")
    }
}
