package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A task which scans the filesystem for APK files which are for the same or older versions of currently installed
 * packages. Updates on the scanning progress are sent through the listener delegate.
 *
 */
public final class ApkScanTask extends TrackedTask {
    /**
     * A delegate interface to receive progress and results.
     *
     */
    public interface Listener {
        /** Called as often as progress is made. */
        void onProgress(ScanProgress progress);

        /** Called when the task is complete with a list of matching APK files. */
        void onResult(List<CacheEntry> results);
    }

    private Context          context;
    private final PackageManager packageManager;
    private Listener             listener;

    /**
     * The context must be non-null, because the package manager is fetched from it here.
     */
    public ApkScanTask(final Context context, final Listener listener) {
        this.context        = context;
        this.packageManager = context.getPackageManager();
        this.listener       = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return scanApkFiles();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is null when there is no external storage or the scan was cancelled, so the
        // listener must handle null.
        List<CacheEntry> results = (List<CacheEntry>) result;

        if (listener != null) {
            listener.onResult(results);
        }
        super.onPostExecute(results);
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        ScanProgress[] progresses = (ScanProgress[]) params;
        final ScanProgress progress = progresses[0];

        if (listener != null) {
            listener.onProgress(progress);
        }

        super.onProgressUpdate(progresses);
    }

    /**
     * Scans the external storage for APKs whose packages are installed in the same or a newer version.
     *
     * @return a list of entries for the detected APK files, or null if there is no external storage or the task was
     *         cancelled
     */
    private List<CacheEntry> scanApkFiles() {
        // create new progress object to hold the total scanned for this category
        ScanProgress progress = new ScanProgress(ScanProgress.Stage.EXTERNAL_STORAGE);

        // No primary external storage yields null rather than an empty list.
        File primaryStorageDirectory = android.os.Environment.getExternalStorageDirectory();
        if (primaryStorageDirectory == null) {
            return null;
        }

        // scan all files on external storage for APK candidates
        List<File> files = StorageUtils.listFilesRecursively(primaryStorageDirectory, FileUtils.getApkFileFilter());
        List<CacheEntry> items = new ArrayList<CacheEntry>(files.size());

        // The label lets the nested checks skip straight to the next file.
        nextFile: for (File file : files) {
            CacheEntry entry = new CacheEntry(file);

            // shortcut
            entry.category = CacheEntry.Category.OTHER;

            // for each file, check if the same or a newer version of the APK is installed
            if (packageManager == null || context == null) {
                // This aborts the whole scan with null and drops any entries found so far.
                return null;
            }

            // check if the APK is invalid or not
            if (!isCancelled()) {
                PackageInfo apkPackageInfo;
                try {
                    // Flags 0 ask only for basic package info. An exception or a null result marks
                    // the file as unreadable, and it is skipped.
                    apkPackageInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);
                } catch (Exception e) {
                    continue nextFile;
                }

                // if package info couldn't be retrieved, it's an invalid or corrupted file
                if (apkPackageInfo == null) {
                    continue nextFile;
                }

                // get package info for the installed version of this APK
                PackageInfo installedPackageInfo;
                try {
                    // An APK whose package is not installed is never listed.
                    installedPackageInfo = PackageUtils.getPackageInfo(apkPackageInfo.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    continue nextFile;
                }

                // check if installed APK is the same or newer than the current file
                if (apkPackageInfo.versionCode <= installedPackageInfo.versionCode) {

                    // Reached only when the APK's version code is at most the installed one; an
                    // APK newer than the installed app stays out of the list.
                    AmApplicationInfo applicationInfo = new AmApplicationInfo();
                    applicationInfo.icon = PackageUtils.getAppIcon(apkPackageInfo.packageName);
                    applicationInfo.label = file.getName();

                    entry.appInfo = applicationInfo;
                    items.add(entry);
                    // Only listed APKs add to the progress size.
                    progress.addSize(file.length());
                    publishProgress(new ScanProgress[]{progress});
                }
            } else { // halt
                // On cancel, partial results are discarded and null is returned.
                return null;
            }
        }

        return items;
    }
}
