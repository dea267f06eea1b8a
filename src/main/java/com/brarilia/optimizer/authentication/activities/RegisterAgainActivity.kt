/*
 * Offers a second chance to register. One button opens NativeOAuthActivity with registerTag as its
 * source and closes this screen; the other just closes it.
 */
package com.brarilia.optimizer.authentication.activities

import android.os.Bundle
import android.widget.TextView
import unnamed.BaseActivity
import unnamed.R

class RegisterAgainActivity : BaseActivity() {
    
    companion object {
        private const val registerTag = "Register Again"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_again)
        findViewById<TextView>(R.id.noTksBtn).setOnClickListener { finish() }

        findViewById<TextView>(R.id.registerBtn).setOnClickListener {
            // registerTag becomes the Source in the sign-in screen's analytics event.
            startActivity(NativeOAuthActivity.createIntent(this, registerTag))
            finish()
        }
    }
}
