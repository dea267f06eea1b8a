/*
 * Shows the results of a cleaning run, taking every figure from intent extras and hiding the row
 * of any result that is zero, false or absent. Memory and storage byte counts are formatted as
 * localized sizes, and the call log count goes into a format string. The Done button, the back key
 * and the advanced link all set RESULT_OK and finish. The advanced link also logs an analytics
 * event and opens TabActivity on its memory tab. An ad banner is loaded only when ads are enabled.
 */
package com.brarilia.optimizer.base

import android.app.Activity
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.brarilia.optimizer.R

import unnamed.AndroidVersion
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.ErrorReporter
import unnamed.FacebookAdLoader

class BoostCompletedActivity : Activity(), View.OnClickListener {

    /**
     * Section label sent with the analytics event for an advanced-link click.
     */
    private val analyticsSection = "Advanced Cleaning"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maintenance_completed)

        // memory cleaned
        var memoryCleaned = intent.getLongExtra("extra_memory_cleaned_bytes", 0)
        // A missing extra reads as 0. Before Oreo the memory row is then hidden, and from Oreo on
        // it stays visible with the already-cleaned text.
        if (memoryCleaned > 0) {
            // Converts the raw byte count into a short localized size string with a unit.
            val memoryCleanedString = Formatter.formatFileSize(this, memoryCleaned)
            findViewById<TextView>(R.id.textMemoryCleaned).text =
                    String.format(getString(R.string.boost_result_memory_freed), memoryCleanedString)
        } else if (AndroidVersion.isBeforeOreo()) {
            findViewById<LinearLayout>(R.id.layoutMemoryCleaned).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textMemoryCleaned).text =
                    getString(R.string.already_cleaned)
        }

        // storage cleaned
        var storageCleaned = intent.getLongExtra("extra_storage_cleaned_bytes", 0)
        // The storage row has no fallback text: a zero or missing byte count hides it on every
        // version.
        if (storageCleaned > 0) {
            val storageCleanedString = Formatter.formatFileSize(this, storageCleaned)
            findViewById<TextView>(R.id.textStorageCleaned).text =
                    String.format(getString(R.string.boost_result_cache_cleared), storageCleanedString)
        } else {
            findViewById<LinearLayout>(R.id.layoutStorageCleaned).visibility = View.GONE
        }

        // clipboard emptied
        if (!intent.getBooleanExtra("extra_clipboard_emptied", false)) {
            // A missing extra defaults to false, so the row shows only when the sender explicitly
            // passes true.
            findViewById<LinearLayout>(R.id.layoutClipboardEmptied).visibility = View.GONE
        }

        // call logs removed
        val callLogsCleared = intent.getIntExtra("extra_call_logs_cleared_count", 0)
        // The count is substituted into the format string, so 3 cleared entries puts 3 into the
        // message. A count of 0 or less hides the row.
        if (callLogsCleared > 0) {
            findViewById<TextView>(R.id.textCallLogsRemoved).text =
                    String.format(getString(R.string.boost_result_call_logs_removed), callLogsCleared)
        } else {
            findViewById<LinearLayout>(R.id.layoutCallLogsRemoved).visibility = View.GONE
        }

        // browser history deleted
        if (intent.getIntExtra("extra_browser_history_cleared_count", 0) == 0) {
            // Only an exact 0 hides this row, and a missing extra counts as 0. This code sets no
            // text for the row, so the count itself is not used.
            findViewById<LinearLayout>(R.id.layoutBrowserHistoryDeleted).visibility = View.GONE
        }

        // done button
        findViewById<Button>(R.id.buttonDone).setOnClickListener(this)

        // to advanced
        findViewById<TextView>(R.id.advancedLink).setOnClickListener(this)


        if (FacebookAdLoader.isAdsEnabled(this)) {
            // Any exception from ad loading is reported instead of escaping onCreate, and the rest
            // of the screen still works.
            try {
                FacebookAdLoader.loadAd(this,
                        findViewById<FrameLayout>(R.id.layoutAdBanner),
                        getString(R.string.ad_unit_id_cleanup_advanced_boost_completed),
                        getString(R.string.loading_bg))
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view or any other id falls into the empty branch and does nothing.
        when (view?.id) {
            R.id.buttonDone -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.advancedLink -> {
                Analytics.trackEventWithSection(AnalyticsEvents.buttonClick, analyticsSection)
                TabActivity.open(this, TabActivity.Tab.OPTIMIZE_MEMORY.ordinal)
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Sets the result before super, which finishes the activity, so the caller gets the same
     * RESULT_OK as with Done.
     */
    override fun onBackPressed() {
        //same action as done
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    companion object
}
