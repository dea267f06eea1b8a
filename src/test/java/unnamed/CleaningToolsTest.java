/*
 * Runs the cleaning screens and tasks against a faked package manager, external storage, memory
 * info, clipboard and call log, and checks what they list, delete, kill and record. Packages are
 * installed through the shadow package manager, cache files are written under Android/data on
 * external storage, and background work is awaited with BackendTestSupport.waitFor, which also
 * drains the main looper where the results arrive. The totals saved by the tasks are read back
 * through AppPreferences.
 */
package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.appmanager.AppManagerActivity;
import com.brarilia.optimizer.junk.JunkFilesActivity;
import com.brarilia.optimizer.memory.OptimizeMemoryActivity;
import com.brarilia.optimizer.model.AmApplicationInfo;
import com.brarilia.optimizer.pm.PrivacyManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleaningToolsTest {
    private Application app;

    @Before
    public void setUp() {
        // A fixed US locale keeps formatted texts such as "3.5 kB" and "1 item" the same on every
        // machine.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted so the scan and the storage screen treat external files
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * nonLocalizedLabel supplies the label without a resource lookup; flags decide whether the
     * package counts as a system app.
     */
    private PackageInfo install(String packageName, String label, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        return pi;
    }

    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static File cacheDir(String packageName) {
        // The per-app folder Android/data/<package>/cache on external storage, where the
        // user-cache scan is expected to look.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /** Runs the user-cache scan to its end and gives the entries it found. */
    private static List<CacheEntry> scanUserCaches() throws Exception {
        final List<CacheEntry> found = new ArrayList<>();
        // A one-element array so the anonymous listener can set the flag and the waitFor lambda
        // can read it on each poll.
        final boolean[] done = new boolean[1];
        new UserCacheScanTask(new UserCacheScanTask.Listener() {
            public void onProgress(ScanProgress progress) {
            }

            public void onResult(List<CacheEntry> results) {
                found.addAll(results);
                done[0] = true;
            }
        }).start();
        // waitFor drains the main looper on every round, which lets an onResult posted there run.
        BackendTestSupport.waitFor(() -> done[0]);
        return found;
    }

    @Test
    public void cleanStorageScansUserCachesAndDeletesTheSelectedOnes() throws Exception {
        install("com.example.cache", "Cache App", 0);
        install("com.example.small", "Small App", 0);
        install("com.example.sys", "System App", ApplicationInfo.FLAG_SYSTEM);
        // Only com.example.cache is expected in the results, with a + b = 21000 + 10000 = 31000
        // bytes including the nested img folder; the 20000-byte cache of the other user app, the
        // system app and the folder of a package that was never installed are left out.
        File a = write(new File(cacheDir("com.example.cache"), "a"), 21000);
        File b = write(new File(cacheDir("com.example.cache"), "img/b"), 10000);
        File small = write(new File(cacheDir("com.example.small"), "c"), 20000);
        write(new File(cacheDir("com.example.sys"), "d"), 50000);
        write(new File(cacheDir("com.example.gone"), "e"), 50000);

        List<CacheEntry> found = scanUserCaches();
        final boolean[] done = new boolean[2];
        assertEquals(1, found.size());
        CacheEntry entry = found.get(0);
        assertEquals("Cache App", entry.appInfo.label);
        assertEquals(31000, entry.getTotalSize());

        // an unselected entry stays on disk
        CacheEntry unselected = new CacheEntry(small);
        unselected.category = CacheEntry.Category.OTHER;
        entry.selected = true;
        final ScanProgress[] result = new ScanProgress[1];
        new CacheCleanTask(app, Arrays.asList(entry, unselected), new ResultListener() {
            @Override
            public void onResult(ScanProgress progress) {
                result[0] = progress;
                done[1] = true;
            }
        }).start();
        BackendTestSupport.waitFor(() -> done[1]);
        // The result counts the 31000 bytes and the two files a and b of the selected entry, and
        // the same byte total is stored under PREF_KEY_STORAGE_SAVED.
        assertEquals(31000, result[0].size);
        assertEquals(2, result[0].singleItemCount);
        assertFalse(a.exists() || b.exists());
        assertTrue(small.exists());
        assertEquals(31000, AppPreferences.getLongPref(app, "PREF_KEY_STORAGE_SAVED"));
    }

    @Test
    public void aCacheFolderWithALinkBackToItselfIsWalkedOnce() throws Exception {
        install("com.example.cache", "Cache App", 0);
        write(new File(cacheDir("com.example.cache"), "a"), 21000);
        // The link points back to its own folder, so a walk that followed it would count a again
        // or loop; the total must stay 21000.
        java.nio.file.Files.createSymbolicLink(new File(cacheDir("com.example.cache"), "loop").toPath(),
                cacheDir("com.example.cache").toPath());

        assertEquals(21000, scanUserCaches().get(0).getTotalSize());
    }

    @Test
    public void cleanStorageScreenAsksForStorageBeforeScanning() {
        JunkFilesActivity activity = Robolectric.buildActivity(JunkFilesActivity.class).setup().get();
        assertEquals(app.getString(R.string.dashboard_menu_clean_storage),
                ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        // Before the permission is granted the screen asks for WRITE_EXTERNAL_STORAGE, shows no
        // progress text and keeps the clear button disabled.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", ((TextView) activity.findViewById(R.id.text_progress_status)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_clear).isEnabled());
    }

    private void ignore(String packageName) {
        // Writes the ignore list as a count plus indexed keys, the form the memory screen is
        // expected to read; commit writes synchronously, so the list is in place before the
        // activity starts.
        SharedPreferences prefs = app.getSharedPreferences(AppPreferences.PrefsFile.IGNORE_LIST.name(), 0);
        prefs.edit().putInt("key_ignore_list_package_names_count", 1)
                .putString("key_ignore_list_package_names0", packageName).commit();
    }

    private void setMemory(long total, long available) {
        // Only total and available memory are set; the used meter is expected to show (total -
        // available) / total as a percentage.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void cleanMemoryListsAppsWithoutTheIgnoredOneAndKillsTheSelected() throws Exception {
        install("com.example.alpha", "Alpha", 0);
        install("com.example.zed", "Zed", 0);
        install("com.example.sys", "System", ApplicationInfo.FLAG_SYSTEM);
        ignore("com.example.zed");
        // 4000000000 total and 1000000000 free give 3000000000 / 4000000000 = 75 % used.
        setMemory(4000000000L, 1000000000L);

        final OptimizeMemoryActivity activity = Robolectric.buildActivity(OptimizeMemoryActivity.class).setup().get();
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.used_meter)).getProgress());
        final ListView list = activity.findViewById(R.id.apps_list);
        // Zed is on the ignore list and System carries FLAG_SYSTEM, so only Alpha remains in the
        // list.
        BackendTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("com.example.alpha", ((AmApplicationInfo) list.getAdapter().getItem(0)).packageName);

        activity.findViewById(R.id.btn_boost).performClick();
        BackendTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager records the last package passed to killBackgroundProcesses,
        // so Alpha must have been killed; the stored memory-boosted total is expected to be 0.
        assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
        assertEquals(0, AppPreferences.getLongPref(app, "PREF_KEY_MEMORY_BOOSTED"));
    }

    @Test
    public void appsManagerListsSizesAndOpensDetailsOrUninstall() throws Exception {
        PackageInfo pi = install("com.example.big", "Big App", 0);
        PackageStats stats = new PackageStats("com.example.big");
        stats.codeSize = 1000;
        stats.dataSize = 2000;
        stats.cacheSize = 500;
        // addPackage with PackageStats supplies the code, data and cache sizes the app manager
        // reads for this package.
        shadowOf(app.getPackageManager()).addPackage(pi, stats);

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.apps_list);
        BackendTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getAdapter().getView(0, null, list);
        // Measuring and laying out the list gives the row a sized parent; the size shown is code +
        // data + cache = 1000 + 2000 + 500 = 3500 bytes, formatted as 3.5 kB in units of 1000.
        assertEquals("3.5 kB", ((TextView) row.findViewById(R.id.text_app_size)).getText().toString());

        // A row click opens the system app-details screen for the package, and the row's uninstall
        // button sends ACTION_DELETE with the same package URI.
        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.big"), details.getData());

        row.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.big"), uninstall.getData());
    }

    @Test
    public void privateDataClearsClipboardAndCallLogAndListsManualApps() throws Exception {
        // This installed browser package is expected to be the one entry in the manual-clean list.
        install("com.android.chrome", "Chrome", 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // One clip gives a count of "1 item"; WRITE_CALL_LOG is granted up front so clearing needs
        // no permission request.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG);

        PrivacyManagerActivity activity = Robolectric.buildActivity(PrivacyManagerActivity.class).setup().get();
        TextView clipCount = activity.findViewById(R.id.text_status_number_clipboard_data);
        assertEquals("1 item", clipCount.getText().toString());
        final ListView manual = activity.findViewById(R.id.layout_manual_clean_apps);
        BackendTestSupport.waitFor(() -> manual.getAdapter().getCount() > 0);
        assertEquals(1, manual.getAdapter().getCount());

        ((CheckBox) activity.findViewById(R.id.app_checkbox_clipboard_data)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.app_checkbox_call_logs)).setChecked(true);
        // Clearing with both boxes checked must empty the clipboard, delete through the call-log
        // URI and store the call-log choice in pref_clean_call_logs, while browser history reads
        // not available.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("0 items", clipCount.getText().toString());
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(CallLog.Calls.CONTENT_URI));
        assertTrue(PreferenceDefaults.getPreference(app, "pref_clean_call_logs"));
        assertEquals(app.getString(R.string.not_available),
                ((TextView) activity.findViewById(R.id.text_status_number_browser_history)).getText().toString());
    }

    @Test
    public void privateDataCountsTheCallLogAndDeletesItWhenThePermissionComes() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Only reading is granted, and the cursor fakes two call-log rows; close is overridden
        // because the unimplemented methods of Robolectric's BaseCursor throw.
        shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public void close() {
            }
        });
        PrivacyManagerActivity activity = Robolectric.buildActivity(PrivacyManagerActivity.class).setup().get();
        assertEquals("2 items", ((TextView) activity.findViewById(R.id.text_status_number_call_logs)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.app_checkbox_call_logs)).setChecked(true);
        // Clearing first asks for WRITE_CALL_LOG and deletes nothing; the deletion happens only
        // once onRequestPermissionsResult reports the grant, called here by hand after granting
        // it.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals(Manifest.permission.WRITE_CALL_LOG, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(CallLog.Calls.CONTENT_URI));
    }

}
