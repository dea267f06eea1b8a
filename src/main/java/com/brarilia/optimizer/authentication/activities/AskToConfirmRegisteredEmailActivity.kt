/*
 * Tells the user to confirm the email from the saved UserProfile. An underlined link asks
 * FetchAndUpdateUserIntentService to resend the message, and a button closes the screen.
 * Completion arrives as a ResentEmailDoneEvent on EventBus and is shown as a short toast.
 */
package com.brarilia.optimizer.authentication.activities

import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.brarilia.common.authentication.models.UserProfile
import com.brarilia.optimizer.authentication.services.FetchAndUpdateUserIntentService
import de.greenrobot.event.EventBus
import unnamed.BaseActivity
import unnamed.R

class AskToConfirmRegisteredEmailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_to_confirm_registered_email)

        findViewById<TextView>(R.id.subtitleTextView).apply {
            // The stored profile's email is formatted into the description string.
            text = getString(R.string.email_confirm_ask_dialog_description, UserProfile.load().email)
        }

        findViewById<TextView>(R.id.subtitleResendEmail).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // Each tap starts another resend, and each finished resend shows its own toast while the
        // screen is resumed.
        findViewById<TextView>(R.id.subtitleResendEmail).setOnClickListener {
            FetchAndUpdateUserIntentService.startResendEmail(this)
        }

        findViewById<TextView>(R.id.gotItBtn).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered while resumed, like the reminder screen, so the sent confirmation reaches this screen.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; a resend that finishes while the screen is
        // paused produces no toast.
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: FetchAndUpdateUserIntentService.ResentEmailDoneEvent) {
        Toast.makeText(this, getString(R.string.email_confirm_ask_dialog_email_sent_message), Toast.LENGTH_SHORT).show()
    }

}
