/*
 * Runs a three-page intro to the pocket gesture feature and lets the user enable or skip it. The
 * positive button starts PocketDetectionService if PocketDetection already has its permissions.
 * Otherwise ensurePermissions opens the write-settings screen, then the overlay screen, one per
 * round trip through onActivityResult, until both are granted. Enabling shows a completion dialog
 * whose dismissal opens MainActivity, while skipping marks the intro done and opens MainActivity
 * at once. Time since the last resume is reported when the activity is destroyed.
 */
package com.brarilia.optimizer.pocketdetection.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarilia.optimizer.base.MainActivity
import com.brarilia.optimizer.base.customui.GifView
import com.brarilia.optimizer.pocketdetection.services.PocketDetectionService
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.AppPreferences
import unnamed.BaseActivity
import unnamed.MessageUtils
import unnamed.PermissionUtils
import unnamed.PocketDetection
import unnamed.R
import java.util.concurrent.TimeUnit
import unnamed.EventProperties

class PocketFtuActivity : BaseActivity() {

    private val simpleName = PocketFtuActivity::class.java.simpleName
    private val sectionName = "Ftu Gesture"
    private val source = "Ftu"

    /**
     * Request codes tell onActivityResult which permission screen returned.
     */
    private val writeSettingsRequestCode = 14
    private val overlayRequestCode = 15

    private val pocketDetection: PocketDetection = PocketDetection(this)

    /**
     * Reset on every resume, so the reported time covers only the last visible stretch, not the
     * whole life of the activity.
     */
    private var resumedAt: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pocket_ftu)

        // One adapter instance is shared by the pager and the page listener, which needs it to
        // find the selected page's view.
        val adapter = PocketFtuActivity.FtuPagerAdapter(this)
        findViewById<ViewPager>(R.id.ftuViewPager)?.adapter = adapter
        findViewById<ViewPager>(R.id.ftuViewPager)?.addOnPageChangeListener(
            PocketFtuActivity.PageChangeListener(
                this,
                adapter
            )
        )
        // Linked after the adapter is set, so the indicator gets one tab per page.
        findViewById<TabLayout>(R.id.ftuPageIndicatorLayout)?.setupWithViewPager(findViewById<ViewPager>(R.id.ftuViewPager))

        findViewById<Button>(R.id.ftuPositiveButton)?.apply {
            setOnClickListener {
                handlePositiveClick(this@PocketFtuActivity)
                trackButtonClick(this@PocketFtuActivity, true)
            }
        }
        findViewById<Button>(R.id.ftuNegativeButton)?.apply {
            setOnClickListener {
                handleNegativeClick(this@PocketFtuActivity)
                trackButtonClick(this@PocketFtuActivity, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        resumedAt = System.currentTimeMillis()
    }

    private fun startPocketDetection() {
        // Without the permissions the service is not started; the flow resumes in onActivityResult
        // once the user returns.
        if (pocketDetection.hasRequiredPermissions()) {

            PocketDetectionService.start(this, source)

            // Show info dialog
            showCompletionDialog(true)
        } else {
            ensurePermissions()
        }
    }

    private fun showCompletionDialog(shouldShowSuccessDialog: Boolean) {
        // Completion is recorded and the reminder cancelled on both paths, including a skip.
        AppPreferences.setPocketFtuCompleted(this)
        pocketDetection.cancelFtuReminderNotification()

        if (shouldShowSuccessDialog) {
            // Show completion dialog
            val content = layoutInflater.inflate(R.layout.dialog_gesture_completed, null)

            // The OK button has no listener of its own. It just dismisses the dialog, which
            // triggers DismissListener and the move to MainActivity.
            AlertDialog.Builder(this)
                .setPositiveButton(MessageUtils.bold(getString(android.R.string.ok)), null)
                .setView(content)
                .create().apply {
                    setOnDismissListener(PocketFtuActivity.DismissListener(this@PocketFtuActivity))
                    show()
                }
        } else {
            // Skip completion dialog
            navigateToMain()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // && binds tighter than ||, so only the permission matching the request code is checked.
        // For example, code 14 with write settings granted gives true even though the overlay
        // permission may still be missing.
        val permissionGranted =
            requestCode == writeSettingsRequestCode && PermissionUtils.canWriteSystemSettings(this) || requestCode == overlayRequestCode && PermissionUtils.canDrawOverlays(
                this
            )
        if (permissionGranted) {
            // Checks both permissions again. If the overlay one is still missing, it launches that
            // screen with code 15 and returns false, so this method runs once more when the user
            // comes back.
            if (ensurePermissions()) {
                startPocketDetection()
            }
        }
        // We don't show any message/dialog if the user didn't provide required permissions.
    }

    override fun onDestroy() {
        super.onDestroy()
        val elapsed = System.currentTimeMillis() - resumedAt
        // Truncates, so 65,500 ms gives 65 seconds.
        val secondsSpent = TimeUnit.MILLISECONDS.toSeconds(elapsed)
        val timeValue = EventProperties().apply {
            add("Section", sectionName)
            add("Time Spent Seconds", secondsSpent)
        }
        Analytics.trackEventWithParams(AnalyticsEvents.timeSpent, timeValue)
    }

    /**
     * At most one settings screen is launched per call, write settings before overlay, and true
     * means neither was needed.
     */
    private fun ensurePermissions(): Boolean {
        var hasPermissions = true

        if (!PermissionUtils.canWriteSystemSettings(this)) {
            startActivityForResult(PermissionUtils.createWriteSettingsIntent(this), writeSettingsRequestCode)
            hasPermissions = false
        } else if (!PermissionUtils.canDrawOverlays(this)) {
            startActivityForResult(
                PermissionUtils.createOverlayPermissionIntent(this),
                overlayRequestCode
            )
            hasPermissions = false
        }
        return hasPermissions
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    class PageChangeListener(
        private val activity: PocketFtuActivity,
        private val adapter: PocketFtuActivity.FtuPagerAdapter
    ) : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // Restart animation
            val pageView = adapter.getPageView(position)
            val gifView = pageView.findViewById<GifView>(R.id.ftuGifView)
            gifView.apply {
                lastFrameTime = 0
                invalidate()
            }
            // Only the last page, index pageCount - 1 = 2, shows the buttons; pages 0 and 1 show
            // the swipe hint instead.
            updateButtonVisibility(activity, position == adapter.pageCount - 1)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Builds all three page views once and hands out the same instances, so a page swiped away and
     * back keeps its view.
     */
    class FtuPagerAdapter(context: Context) : PagerAdapter() {
        private val context: Context = context
        /**
         * Must be declared before the page fields, because their initializers run in declaration
         * order and call createPage, which uses inflater.
         */
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        private val firstPage: View = createPage(
            R.drawable.automatic_speed_boost,
            R.color.backgroundFtu1,
            R.string.quick_boost_ftu_title,
            R.string.quick_boost_ftu_desc
        )
        private val secondPage: View = createPage(
            R.drawable.instant_unlock,
            R.color.backgroundFtu2,
            R.string.instant_unlock_ftu_title,
            R.string.instant_unlock_ftu_desc
        )
        private val thirdPage: View = createPage(
            R.drawable.fast_camera_move,
            R.color.backgroundFtu3,
            R.string.battery_optimization_ftu_title,
            R.string.battery_optimization_ftu_desc
        )

        /**
         * Has to match the pages getPageView can return; every position past 1 maps to the third
         * page.
         */
        val pageCount = 3

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = getPageView(position)
            container.addView(view)

            return view
        }

        override fun getCount(): Int {
            return pageCount
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The key returned by instantiateItem is the view itself.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Only detaches the view; the adapter keeps it for the next instantiateItem.
            container.removeView(any as View)
        }

        fun getPageView(position: Int): View {
            return when (position) {
                0 -> {
                    firstPage
                }
                1 -> {
                    secondPage
                }
                else -> {
                    thirdPage
                }
            }
        }

        private fun createPage(gifResourceId: Int, backgroundColorId: Int, titleId: Int, descId: Int): View {
            // Inflated without a parent, since instantiateItem attaches it later.
            val pageView = inflater.inflate(R.layout.pager_ftu, null)

            pageView.findViewById<LinearLayout>(R.id.ftuContentLayout)?.setBackgroundResource(backgroundColorId)
            pageView.findViewById<GifView>(R.id.ftuGifView)?.setBackgroundResource(gifResourceId)
            pageView.findViewById<TextView>(R.id.ftuTitle)?.setText(titleId)
            pageView.findViewById<TextView>(R.id.ftuDesc)?.setText(descId)

            return pageView
        }
    }

    private class DismissListener(private val activity: PocketFtuActivity) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface?) {
            // Navigate to Main on completion dialog's close
            onFtuDismissed(activity)
        }
    }

    companion object {

        private fun onFtuDismissed(activity: PocketFtuActivity) {
            activity.navigateToMain()
        }

        /**
         * A true shouldShow makes the buttons visible and hides the swipe hint; false does the
         * reverse.
         */
        private fun updateButtonVisibility(activity: PocketFtuActivity, shouldShow: Boolean) {
            activity.findViewById<ImageView>(R.id.ftuSwipeHintView)?.apply {
                visibility = if (shouldShow) View.GONE else View.VISIBLE
            }
            activity.findViewById<LinearLayout>(R.id.ftuButtonsLayout)?.apply {
                visibility = if (shouldShow) View.VISIBLE else View.GONE
            }
        }

        private fun trackButtonClick(activity: PocketFtuActivity, wasPositiveClick: Boolean) {
            val action = if (wasPositiveClick) "Positive" else "Negative"
            val buttonValue = EventProperties().apply {
                add("Section", activity.sectionName)
                add("Action", action)
            }
            Analytics.trackEventWithParams(AnalyticsEvents.buttonClick, buttonValue)
        }

        private fun handlePositiveClick(activity: PocketFtuActivity) {
            activity.startPocketDetection()
        }

        private fun handleNegativeClick(activity: PocketFtuActivity) {
            // Skipping passes false, so the intro is marked done and MainActivity opens without a
            // dialog.
            activity.showCompletionDialog(false)
        }
    }
}
