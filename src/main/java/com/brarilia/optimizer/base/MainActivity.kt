package com.brarilia.optimizer.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brarilia.optimizer.R
import com.brarilia.optimizer.appmanager.AppManagerActivity
import com.brarilia.optimizer.base.services.BoostService
import com.brarilia.optimizer.batterydoctor.activities.BatteryActivity
import com.brarilia.optimizer.junk.JunkFilesActivity
import com.brarilia.optimizer.memory.OptimizeMemoryActivity
import com.brarilia.optimizer.pm.PrivacyManagerActivity
import unnamed.BaseActivity

/**
 * The main screen: the boost button, and the dashboard menu that opens the tools.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.btn_boost).setOnClickListener { BoostService.start(this, BoostService.ACTION_BOOST_IN_APP) }
        for (id in intArrayOf(R.id.layout_clean_memory, R.id.layout_clean_storage, R.id.layout_manage_apps, R.id.layout_manual_clean_apps, R.id.layout_boost_battery)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        val tool = when (view.id) {
            R.id.layout_clean_memory -> OptimizeMemoryActivity::class.java
            R.id.layout_clean_storage -> JunkFilesActivity::class.java
            R.id.layout_manage_apps -> AppManagerActivity::class.java
            R.id.layout_boost_battery -> BatteryActivity::class.java
            else -> PrivacyManagerActivity::class.java
        }
        startActivity(Intent(this, tool))
    }
}
