/*
 * Puts OptimizeMemoryFragment into the generic title-and-fragment layout with the clean-memory
 * title, then reports the screen to analytics. Because the replace runs on every onCreate, a
 * recreated activity discards any restored fragment and gets a new one.
 */
package com.brarilia.optimizer.memory

import android.os.Bundle
import com.brarilia.optimizer.R
import kotlinx.android.synthetic.main.activity_generic_title_and_fragment.*
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.AnalyticsEvents

class OptimizeMemoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_title_and_fragment)
        titleText.setText(R.string.dashboard_menu_clean_memory)

        supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, OptimizeMemoryFragment())
                .commit()

        Analytics.trackEventWithSection(AnalyticsEvents.showScreen, "Clean Memory")
    }
}
