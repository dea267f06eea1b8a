package com.brarilia.optimizer.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.brarilia.optimizer.R

import unnamed.ActivityNav
import unnamed.BaseActivity
import unnamed.PromotedAppsFragment

class MoreBrariliaAppsActivity : BaseActivity(), View.OnClickListener {

    private val source = "optimizer"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brarilia_apps)

        // The fixed source string is handed to the fragment. After a configuration change the
        // fragment manager restores the fragment, so it is added only on a first creation.
        if (savedInstanceState == null) {
            val fragment = PromotedAppsFragment.newInstance(source)
            // The calls are null-safe, so if no fragment manager is returned, nothing is added.
            val transaction = supportFragmentManager?.beginTransaction()
            transaction?.add(R.id.container, fragment)
            transaction?.commit()
        }

        findViewById<ImageView>(R.id.buttonBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iconBrarilia).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonBack -> finish()
            // CLEAR_TOP means that if MainActivity is already in the task, the activities above it
            // are closed.
            R.id.iconBrarilia -> {
                ActivityNav.launch(this, MainActivity::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }
}
