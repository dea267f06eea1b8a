/*
 * Lets the user switch pocket detection on or off with one button whose label follows
 * PocketDetection's enabled state. A click checks sensors first, then permissions, and only then
 * starts or stops PocketDetectionService, shows a toast and finishes. Missing permissions are
 * requested one settings screen at a time through startActivityForResult. onActivityResult checks
 * the permission for the screen that returned and retries the toggle once both are granted.
 * onResume stops the service if detection is on but a permission has since been withdrawn.
 */
package com.brarilia.optimizer.pocketdetection.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService
import kotlinx.android.synthetic.main.activity_pocket_settings.*
import unnamed.AutoOptimizer
import unnamed.MessageUtils
import unnamed.PermissionUtils
import unnamed.PocketDetection
import unnamed.R

class PocketSettingsActivity : Activity() {
    private val TAG = PocketSettingsActivity::class.java.simpleName

    private lateinit var pocketDetection: PocketDetection

    private val featureName = "Feature Page"
    /**
     * Tells onActivityResult which settings screen returned: 14 is the write-settings screen, 15
     * the overlay screen.
     */
    private val REQUEST_CODE_FIRST_PERMISSION = 14
    private val REQUEST_CODE_SECOND_PERMISSION = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pocket_settings)

        // Must be assigned before updateUi, which reads it; it is a lateinit property.
        pocketDetection = PocketDetection(this)

        updateUi()
    }

    override fun onResume() {
        super.onResume()

        // note: permission can be removed at any time in practice
        if (pocketDetection.isPocketDetectionEnabled() && !pocketDetection.hasRequiredPermissions()) {
            PocketDetectionService.stop(this, null)
            // Refreshes the label so that it no longer offers to stop a service that was just
            // stopped.
            updateUi()
        }
    }

    /**
     * view is nullable because onActivityResult calls this directly with null to retry the toggle.
     */
    fun onTogglePocketButtonClick(view: View?) {
        val pocketEnabled = pocketDetection.isPocketDetectionEnabled()
        val hasSensors = pocketDetection.hasRequiredSensors()
        val hasPermissions = pocketDetection.hasRequiredPermissions()
        "onTogglePocketButtonClick pocketEnabled: $pocketEnabled, hasSensors: $hasSensors, hasPermissions: $hasPermissions"

        // 1) early return on errors
        if (!hasSensors) {
            MessageUtils.showShortToast(this, R.string.required_sensors_not_found)
            return
        } else if (!hasPermissions) {
            // Opens a settings screen and leaves; the toggle resumes only through
            // onActivityResult.
            ensurePermissions()
            return
        }

        // 2) toggle state after all permissions are ensured
        if (pocketEnabled) {
            PocketDetectionService.stop(this, featureName)
        } else {
            PocketDetectionService.start(this, featureName)
        }

        // 3) return user to prev. screen & show toast
        val stringId = if (pocketEnabled) R.string.pocket_detection_deactivated else R.string.pocket_detection_activated
        MessageUtils.showLongToast(this, stringId)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        "onActivityResult requestCode: $requestCode, resultCode: $resultCode"
        // && binds tighter than ||, so each request code is paired with its own permission check;
        // returning from a screen without granting does nothing.
        if (requestCode == REQUEST_CODE_FIRST_PERMISSION && PermissionUtils.canWriteSystemSettings(this)
            || requestCode == REQUEST_CODE_SECOND_PERMISSION && PermissionUtils.canDrawOverlays(this)) {

            // Once write-settings is granted, this call may still open the overlay screen and
            // return false; the retry then happens on that second return.
            if (ensurePermissions()) {
                // retry after all permissions are granted
                onTogglePocketButtonClick(null)
            }
        }
    }

    private fun updateUi() {
        val pocketEnabled = pocketDetection.isPocketDetectionEnabled()
        val buttonTextId = if (pocketEnabled) R.string.stop_auto_pocket else R.string.start_auto_pocket
        buttonTogglePocket.setText(buttonTextId)

        val isNotificationEnabled = AutoOptimizer(this).isEnabled()
        // The notification explanation is shown only while AutoOptimizer reports itself disabled.
        layoutExplainNotification.visibility = if (isNotificationEnabled) View.GONE else View.VISIBLE
    }

    /**
     * Ensures the following permissions:
     * 1) android.permission.WRITE_SETTINGS: to dim/turnoff screen on user request
     * 2) android.permission.SYSTEM_ALERT_WINDOW: to draw black overlay window
     *
     * @return true if all permissions are acquired, otherwise false
     */
    private fun ensurePermissions(): Boolean {
        // Each call requests at most one missing permission, and always write-settings before
        // overlay.
        var allRequiredPermissionsGranted = false

        if (!PermissionUtils.canWriteSystemSettings(this)) {
            startActivityForResult(PermissionUtils.createWriteSettingsIntent(this), REQUEST_CODE_FIRST_PERMISSION)
        } else if (!PermissionUtils.canDrawOverlays(this)) {
            startActivityForResult(PermissionUtils.createOverlayPermissionIntent(this), REQUEST_CODE_SECOND_PERMISSION)
        } else {
            // all required permissions are granted
            allRequiredPermissionsGranted = true
        }

        return allRequiredPermissionsGranted
    }

}
