/*
 * Tests for BoostService and BoostOnSleepService. The start helper only queues an intent. The test
 * takes that intent from the shadow application, builds the service and calls onHandleIntent
 * directly on the test thread, so the work is finished before the asserts run. Feature toggles go
 * through PreferenceDefaults. The ignore list is written straight into its shared-preferences file
 * as a count plus index-suffixed keys.
 */
package com.brarilia.optimizer.base.services;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppPreferences;
import unnamed.AutoOptimizer;
import unnamed.CleaningUtils;
import unnamed.PreferenceDefaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoostServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the package name on both PackageInfo and its ApplicationInfo, so either lookup gives
     * the same name.
     */
    private void install(String packageName) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void inAppBoostKillsAppsOffTheIgnoreListEmptiesTheClipboardAndOpensTheResults() {
        install("com.example.alpha");
        install("com.example.zed");
        // Count 1 with entry index 0 puts exactly one package, com.example.zed, on the ignore
        // list.
        app.getSharedPreferences(AppPreferences.PrefsFile.IGNORE_LIST.name(), 0).edit()
                .putInt("key_ignore_list_package_names_count", 1)
                .putString("key_ignore_list_package_names0", "com.example.zed").commit();
        // Turns on private-data cleaning and clipboard clearing, so the boost empties the clip set
        // below.
        PreferenceDefaults.setPreference(app, "pref_widget_clean_private_data", true);
        PreferenceDefaults.setPreference(app, "pref_clean_clip_board", true);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "secret"));

        BoostService.start(app, BoostService.ACTION_BOOST_IN_APP);
        Intent intent = shadowOf(app).getNextStartedService();
        // Calling onHandleIntent directly runs the boost synchronously instead of on a worker
        // thread.
        Robolectric.buildService(BoostService.class, intent).create().get().onHandleIntent(intent);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the last package passed to killBackgroundProcesses. Alpha there means
        // zed, which is on the ignore list, was not killed after it.
        assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
        assertEquals(0, CleaningUtils.getClipboardItemCount(app));
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brarilia.optimizer.base.BoostCompletedActivity", results.getComponent().getClassName());
        assertTrue(results.getBooleanExtra("extra_clipboard_emptied", false));
        // The default of -1 means a 0 here proves the extra was actually put on the intent.
        assertEquals(0, results.getIntExtra("extra_call_logs_cleared_count", -1));
    }

    @Test
    public void theStorageStepDeletesTheAppCachesAndCountsWhatItFreed() throws Exception {
        // Mounted external storage lets the storage step reach the per-app cache folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] caches = new File[2];
        String[] packages = {"com.example.alpha", "com.example.zed"};
        for (int i = 0; i < 2; i++) {
            install(packages[i]);
            // Each package gets one 100000-byte file under Android/data/<package>/cache, which is
            // 200000 bytes in total.
            caches[i] = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packages[i] + "/cache/c.bin");
            caches[i].getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(caches[i])) {
                out.write(new byte[100000]);
            }
        }
        PreferenceDefaults.setPreference(app, "pref_widget_optimize_storage", true);

        Intent intent = new Intent(app, BoostService.class).setAction(BoostService.ACTION_BOOST_IN_APP);
        Robolectric.buildService(BoostService.class, intent).create().get().onHandleIntent(intent);
        // Drains main-looper tasks queued during the run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(caches[0].exists() || caches[1].exists());
        // 2 × 100000 = 200000 bytes, reported both in the results extra and in the saved-storage
        // preference.
        assertEquals(200000, shadowOf(app).getNextStartedActivity().getLongExtra("extra_storage_cleaned_bytes", 0));
        assertEquals(200000, AppPreferences.getLongPref(app, "PREF_KEY_STORAGE_SAVED"));
    }

    @Test
    public void boostOnSleepShowsTheOptimizationNotificationAndBoostsOnScreenOff() {
        PreferenceDefaults.setPreference(app, "pref_onsleep_clean_enabled", true);
        // With the preference on, optimize() queues a start of BoostOnSleepService, and that
        // intent is used to build it.
        new AutoOptimizer(app).optimize();
        Intent start = shadowOf(app).getNextStartedService();
        BoostOnSleepService service = Robolectric.buildService(BoostOnSleepService.class, start).create().startCommand(0, 1).get();

        // 21 is also the foreground id that PocketDetectionService uses.
        assertEquals(21, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("optimization", notification.getChannelId());
        assertEquals("com.brarilia.optimizer.notification.activities.OptimizationNotificationInfoActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second start command must not register the receiver again.
        service.onStartCommand(start, 0, 2);
        // One screen-off broadcast must queue exactly one boost. The null read after it proves the
        // receiver was registered only once.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BoostService.ACTION_BOOST_ON_SLEEP, shadowOf(app).getNextStartedService().getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void disablingTheNotificationStopsTheBoostOnSleep() {
        AutoOptimizer optimizer = new AutoOptimizer(app);
        // A fresh AutoOptimizer reports enabled with default preferences.
        assertTrue(optimizer.isEnabled());
        optimizer.disableNotification("Settings", true);
        assertFalse(optimizer.isEnabled());
        assertEquals(BoostOnSleepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With the preference off, a start command makes the service stop itself.
        PreferenceDefaults.setPreference(app, "pref_onsleep_clean_enabled", false);
        BoostOnSleepService service = Robolectric.buildService(BoostOnSleepService.class).create().startCommand(0, 1).destroy().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
