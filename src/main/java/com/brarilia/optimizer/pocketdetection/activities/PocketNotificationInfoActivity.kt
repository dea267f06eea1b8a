/*
 * Shows a pocket-detection dialog chosen by the boolean extra
 * "extra_pocket_notif_action_positive". It is either an info dialog with a Disable button, or a
 * dismissal dialog with greyed icons that asks to disable. Both variants share the inflated layout
 * and the button tinting. Any dismissal, including the one after a button tap, finishes the
 * activity through the dismiss listeners. Disabling stops PocketDetectionService and records the
 * change under the notification section, and every onCreate logs one analytics event naming the
 * variant that was opened.
 */
package com.brarilia.optimizer.pocketdetection.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.brarilia.optimizer.R
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService
import android.support.v4.content.ContextCompat
import unnamed.PocketDetection
import unnamed.BaseActivity
import unnamed.AnalyticsEvents
import unnamed.EventProperties
import unnamed.Analytics

class PocketNotificationInfoActivity : BaseActivity() {

    private val gestureSection = "Gesture Notification"
    private val notificationSection = "Notification"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent or a missing extra both count as positive, so the info variant is the
        // default.
        val positive = intent?.getBooleanExtra("extra_pocket_notif_action_positive", true) ?: true
        if (positive) {
            val view = layoutInflater.inflate(R.layout.dialog_pocket_notif_info, null)

            val customTitle = layoutInflater.inflate(R.layout.dialog_multiline_title, null) as? TextView
            customTitle?.setText(R.string.pocket_notif_info_dialog_title)

            @Suppress("DEPRECATION")
            val dialog = AlertDialog.Builder(this)
                    .setCustomTitle(customTitle)
                    .setPositiveButton(R.string.got_it, null)
                    .setNegativeButton(R.string.disable, DisableOnClickNegative(this))
                    .setView(view)
                    .create()
            dialog.setOnDismissListener(FinishOnDismissPositive(this))
            // Showing is skipped while the activity is finishing, because the dialog needs a live
            // activity window; in that case the dismiss listener never runs, but finish is already
            // under way.
            if (!isFinishing) {
                dialog.show()
                // Tinting comes after show() because AlertDialog creates its buttons only then,
                // and before that getButton returns null.
                tintDialogButtons(dialog)
            }
        } else {
            val view = layoutInflater.inflate(R.layout.dialog_pocket_notif_info, null)

            val customTitle = layoutInflater.inflate(R.layout.dialog_multiline_title, null) as? TextView
            customTitle?.setText(R.string.pocket_notif_dismiss_dialog_title)

            //set all icons grey
            view.findViewById<ImageView>(R.id.iconPocketInfoItem)?.setImageResource(R.drawable.ic_pocket_grey)
            view.findViewById<ImageView>(R.id.iconWaveInfoItem)?.setImageResource(R.drawable.ic_wave_grey)
            view.findViewById<ImageView>(R.id.iconTableInfoItem)?.setImageResource(R.drawable.ic_table_grey)
            view.findViewById<ImageView>(R.id.iconBoostInfoItem)?.setImageResource(R.drawable.ic_boost_grey)

            @Suppress("DEPRECATION")
            val dialog = AlertDialog.Builder(this)
                    .setCustomTitle(customTitle)
                    .setPositiveButton(R.string.disable, DisableOnClickPositive(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setView(view)
                    .create()
            dialog.setOnDismissListener(FinishOnDismissNegative(this))
            if (!isFinishing) {
                dialog.show()
                tintDialogButtons(dialog)
            }
        }
        // Logged even when the dialog was not shown, with Section set to gestureSection, whereas
        // disabling reports under notificationSection.
        val buttonText = if (positive) "Positive" else "Negative"
        val param = EventProperties()
        param.add("Section", gestureSection)
        param.add("Action", buttonText)
        Analytics.trackEventWithParams(AnalyticsEvents.notification, param)
    }

    private fun tintDialogButtons(dialog: AlertDialog) {
        val accentLight = ContextCompat.getColor(this@PocketNotificationInfoActivity, R.color.lighterBlue)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply { setTextColor(accentLight) }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.apply { setTextColor(accentLight) }
    }

    /**
     * Click handlers hold the activity so that disablePocketDetection can use it. AlertDialog
     * dismisses itself after the click, which then finishes the activity.
     */
    private class DisableOnClickPositive(private val activity: PocketNotificationInfoActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            disablePocketDetection(activity)
        }
    }

    companion object {
        private val CLASS_NAME = PocketNotificationInfoActivity::class.java.name

        /**
         * Stops the service, then reports pocket detection as turned off with the notification
         * section label. It runs from the negative button of the info dialog or the positive
         * button of the dismissal dialog.
         */
        fun disablePocketDetection(context: PocketNotificationInfoActivity) {
            PocketDetectionService.stop(context, null)
            PocketDetection(context)
            PocketDetection.trackPocketEnabled(false, context.notificationSection)
        }
    }

    private class DisableOnClickNegative(private val activity: PocketNotificationInfoActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            disablePocketDetection(activity)
        }
    }

    /**
     * Both dismiss listeners only finish the activity, so cancel, back and button taps all end it.
     */
    private class FinishOnDismissNegative(private val activity: PocketNotificationInfoActivity) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            activity.finish()
        }
    }

    private class FinishOnDismissPositive(private val activity: PocketNotificationInfoActivity) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            activity.finish()
        }
    }
}
