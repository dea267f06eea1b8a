/*
 * Reminds the user to confirm the email from the saved UserProfile and offers three actions:
 * close, close and turn the reminder off through OAuthInformationHolder, or resend the message
 * through FetchAndUpdateUserIntentService. The resend result comes back as a ResentEmailDoneEvent
 * while the screen is resumed and is shown as a toast.
 */
package com.brarilia.optimizer.authentication.activities

import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.brarilia.common.authentication.models.UserProfile
import com.brarilia.optimizer.authentication.services.FetchAndUpdateUserIntentService
import unnamed.BaseActivity
import de.greenrobot.event.EventBus
import unnamed.OAuthInformationHolder
import unnamed.R

class ReminderToConfirmRegisteredEmailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder_to_confirm_registered_email)

        findViewById<TextView>(R.id.subtitle).apply {
            text = getString(R.string.email_confirm_reminder_dialog_description, UserProfile.load().email)
        }

        findViewById<TextView>(R.id.resendText).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        findViewById<TextView>(R.id.gotItBtn).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.doNotShowAgainBtn).setOnClickListener {
            // The reminder is disabled before finishing, so the setting is already stored when the
            // screen closes.
            OAuthInformationHolder.disableConfirmRegisteredEmailReminder(this)
            finish()
        }

        findViewById<TextView>(R.id.resendText).setOnClickListener {
            FetchAndUpdateUserIntentService.startResendEmail(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts only from onResume to onPause, so a resend that finishes while the
        // screen is paused shows no toast.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: FetchAndUpdateUserIntentService.ResentEmailDoneEvent) {
        Toast.makeText(this, getString(R.string.email_confirm_ask_dialog_email_sent_message), Toast.LENGTH_SHORT).show()
    }

}
