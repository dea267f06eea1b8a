/*
 * Runs one boost on the IntentService worker thread, one intent at a time, so it can block on each
 * cleaning task with get(). The action picks the preference prefix, and each step runs only if its
 * key is on. The amounts freed along the way are passed to the results screen as extras. After
 * every boost the event is tracked and an active widget is refreshed.
 */
package com.brarilia.optimizer.base.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.brarilia.optimizer.base.BoostCompletedActivity;

import unnamed.Analytics;
import unnamed.AnalyticsEvents;
import unnamed.BrowserHistory;
import unnamed.CacheEntry;
import unnamed.CacheCleanTask;
import unnamed.CleaningUtils;
import unnamed.ErrorReporter;
import unnamed.FreeStorageTask;
import unnamed.KillAppsTask;
import unnamed.PreferenceDefaults;
import unnamed.ScanProgress;
import unnamed.SystemCacheScanTask;
import unnamed.UserCacheScanTask;
import unnamed.WidgetHelper;

import java.util.List;

/**
 * One boost: kills the background apps that are not on the ignore list, frees the cache and clears
 * the private data the settings name. The boost on sleep uses the on-sleep settings, every other
 * trigger the widget settings; only the in-app boost opens the results screen.
 */
public class BoostService extends IntentService {
    public static final String ACTION_BOOST_ON_SLEEP = "com.brarilia.android.action.BOOST_ON_SLEEP";
    public static final String ACTION_BOOST_IN_APP = "com.brarilia.android.action.BOOST_IN_APP";

    public BoostService() {
        super("BoostService");
    }

    public static void start(Context context, String action) {
        context.startService(new Intent(context, BoostService.class).setAction(action));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or action gets the widget prefix, as any action other than the on-sleep
        // one does.
        String action = intent == null ? "" : intent.getAction();
        // Keys are built by appending, so the on-sleep prefix plus clean_memory reads
        // pref_onsleep_clean_memory.
        String prefix = ACTION_BOOST_ON_SLEEP.equals(action) ? "pref_onsleep_" : "pref_widget_";
        // Each result stays zero or false when its step is off or fails, and the results screen
        // shows those values.
        long memoryCleaned = 0;
        long storageCleaned = 0;
        boolean clipboardEmptied = false;
        int callLogsCleared = 0;
        int browserHistoryCleared = 0;
        try {
            // The tasks add what they freed to the stored totals themselves.
            if (isOn(prefix + "clean_memory")) {
                memoryCleaned = (Long) new KillAppsTask(this).execute().get();
            }
            if (isOn(prefix + "optimize_storage")) {
                storageCleaned = freeStorage();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        if (isOn(prefix + "clean_private_data")) {
            // The three private-data keys have no prefix, so the widget and the on-sleep boost
            // share them.
            if (isOn("pref_clean_clip_board")) {
                CleaningUtils.clearClipboard(this);
                clipboardEmptied = true;
            }
            if (isOn("pref_clean_call_logs")) {
                callLogsCleared = CleaningUtils.deleteCallLogs(this);
            }
            if (isOn("pref_clean_browser_history") && BrowserHistory.clearBrowserHistory(this)) {
                // Counted as 1 when clearing reports success, otherwise left at 0.
                browserHistoryCleared = 1;
            }
        }
        Analytics.trackEventWithSection(AnalyticsEvents.optimized, action);
        if (WidgetHelper.isWidgetActive(this)) {
            WidgetHelper.refreshWidget(this);
        }

        if (ACTION_BOOST_IN_APP.equals(action)) {
            // NEW_TASK is needed because the activity is started from a service rather than from
            // an activity.
            startActivity(new Intent(this, BoostCompletedActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("extra_memory_cleaned_bytes", memoryCleaned)
                    .putExtra("extra_storage_cleaned_bytes", storageCleaned)
                    .putExtra("extra_clipboard_emptied", clipboardEmptied)
                    .putExtra("extra_call_logs_cleared_count", callLogsCleared)
                    .putExtra("extra_browser_history_cleared_count", browserHistoryCleared));
        }
    }

    /**
     * Deletes the app caches as the Clean storage tool does; before Android 6 the platform also trims the system
     * cache that SystemCacheScanTask measures.
     */
    @SuppressWarnings("unchecked")
    private long freeStorage() throws Exception {
        List<CacheEntry> caches = (List<CacheEntry>) new UserCacheScanTask(null).execute().get();
        for (CacheEntry entry : caches) {
            // Every cache found is marked selected, so the clean task deletes all of them rather
            // than a user's pick.
            entry.selected = true;
        }
        long freed = ((ScanProgress) new CacheCleanTask(this, caches, null).execute().get()).size;
        // A null system-cache result is passed on as 0 bytes; the total is what the clean task
        // freed plus what FreeStorageTask returns.
        CacheEntry systemCache = (CacheEntry) new SystemCacheScanTask(this, null).execute().get();
        return freed + (Long) new FreeStorageTask(this, systemCache == null ? 0L : systemCache.getTotalSize(), null)
                .execute().get();
    }

    private boolean isOn(String key) {
        return PreferenceDefaults.getPreference(this, key);
    }
}
