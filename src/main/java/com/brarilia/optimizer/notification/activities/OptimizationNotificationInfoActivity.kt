/*
 * Shows a non-cancelable dialog that lists the optimization features currently on, and lets the
 * user either turn them off together with the notification or keep them. The activity exists only
 * to host the dialog: closing it by either button finishes the activity. The sleep boost row and
 * the battery and Wi-Fi profile rows are checked, and later disabled, only on versions after
 * Nougat MR1, so onCreate and disableOptimizationSettings must keep the same version gate.
 */
package com.brarilia.optimizer.notification.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.AndroidVersion
import unnamed.AutoOptimizer
import unnamed.BaseActivity
import unnamed.OptimizationPreferences
import unnamed.PocketDetection
import unnamed.PreferenceDefaults
import unnamed.ProfileDao
import unnamed.R

/**
 * Activity to show info which explains the notification. The user can stop the notification after
 * confirming
 */
class OptimizationNotificationInfoActivity : BaseActivity() {
    private val logTag = OptimizationNotificationInfoActivity::class.java.name
    /**
     * Used as the analytics label when the user keeps the notification.
     */
    private val notificationName = "Keep Optimization Notification"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content = layoutInflater.inflate(R.layout.dialog_notification_info_features, null)

        // Only show features which are enabled.
        val isGestureEnabled = PocketDetection(this).isPocketDetectionEnabled()
        content.findViewById<LinearLayout>(R.id.layoutGesture).visibility =
                if (isGestureEnabled) View.VISIBLE else View.GONE

        // On older versions these three rows keep whatever visibility the layout declares.
        if (AndroidVersion.isAfterNougatMr1()) {
            val isBoostOnSleepEnabled = PreferenceDefaults.getPreference(this, "pref_onsleep_clean_enabled")
            content.findViewById<LinearLayout>(R.id.layoutBoostOnSleep).visibility =
                    if (isBoostOnSleepEnabled) View.VISIBLE else View.GONE

            val hasLowBatteryProfile = ProfileDao.hasBatteryActivation()
            content.findViewById<LinearLayout>(R.id.layoutLowBatteryProfileActivation).visibility =
                    if (hasLowBatteryProfile) View.VISIBLE else View.GONE

            val hasWiFiProfile = ProfileDao.hasWifiActivation()
            content.findViewById<LinearLayout>(R.id.layoutWifiProfileActivation).visibility =
                    if (hasWiFiProfile) View.VISIBLE else View.GONE
        }

        // The safe cast leaves title null if the layout's root is not a TextView, and the setText
        // call on the next line is then skipped.
        val title = layoutInflater.inflate(R.layout.dialog_title_textonly, null) as? TextView
        title?.setText(R.string.notification_info_title)

        // Not cancelable, so back presses and outside taps don't close it; only the two buttons
        // do.
        val dialog = AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setPositiveButton(
                        R.string.generic_btn_disable, PositiveClickListener(this))
                .setNegativeButton(
                        R.string.generic_btn_keepEnabled, NegativeClickListener(this))
                .setCancelable(false).setView(content).create()

        // Both buttons close the dialog after their listener runs, so this listener finishes the
        // activity on either choice.
        dialog.setOnDismissListener(DismissListener(this))

        // Button colors are set only after show, since getButton returns null until the dialog has
        // been shown.
        if (!isFinishing) {
            dialog.show()
            val accentColor = ContextCompat.getColor(this, R.color.accent)

            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton?.setTextColor(accentColor)

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton?.setTextColor(accentColor)
        }
    }

    private class DismissListener(private val activity: OptimizationNotificationInfoActivity) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            activity.finish()
        }
    }

    /**
     * Keeping the notification only records a click; no setting changes.
     */
    private class NegativeClickListener(private val activity: OptimizationNotificationInfoActivity) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            Analytics.trackEventWithSection(AnalyticsEvents.buttonClick, activity.notificationName)
        }
    }

    private class PositiveClickListener(private val activity: OptimizationNotificationInfoActivity) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // The notification is turned off first, then each feature it announced.
            AutoOptimizer(activity).disableNotification("Settings", false)
            disableOptimizationSettings(activity)
        }
    }

    companion object {

        private fun disableOptimizationSettings(activity: OptimizationNotificationInfoActivity) {
            // Pocket detection is stopped on every version; the preference and profile changes
            // below match the rows shown only after Nougat MR1.
            PocketDetectionService.stop(activity, "Settings")

            if (AndroidVersion.isAfterNougatMr1()) {
                OptimizationPreferences.updateAutomaticOptimizerStatus(activity, false)
                PreferenceDefaults.setPreference(activity, "pref_onsleep_clean_enabled", false)
                OptimizationPreferences.updateBatteryProfileSettings(activity, false)
                // Each profile preference is switched off together with its stored activation,
                // clearing both the battery and the Wi-Fi triggers.
                ProfileDao.clearBatteryActivation()
                OptimizationPreferences.updateWifiProfileSettings(activity, false)
                ProfileDao.clearWifiActivation()
            }
        }
    }
}
