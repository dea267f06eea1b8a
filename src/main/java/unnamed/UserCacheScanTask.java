package unnamed;

import android.os.Environment;

import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans for items under External/Android/data (but only existing packages) and returns a list of CacheEntry objects.
 *
 */
public final class UserCacheScanTask extends TrackedTask {
    /**
     * A delegate interface to receive progress reports and results.
     *
     */
    public interface Listener {
        /** Called as often as progress is made. */
        void onProgress(ScanProgress progress);

        /** Called when the task is complete with a list of matching CacheEntry objects. */
        void onResult(List<CacheEntry> results);
    }

    private Listener            listener;

    /**
     * Constructs a new UserCacheScanTask.
     * <p>
     *
     * @param listener
     *            the result callback delegate
     */
    public UserCacheScanTask(final Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // create new progress object to hold the total scanned for this category
        ScanProgress progress = new ScanProgress(ScanProgress.Stage.USER_CACHE);

        List<CacheEntry> items = new ArrayList<CacheEntry>();

        File sdCard = android.os.Environment.getExternalStorageDirectory();
        String externalAndroidDataDir = sdCard.getAbsolutePath() + "/Android/data/";

        String[] subdirList = StorageUtils.listChildren(new File(externalAndroidDataDir));
        // A missing or empty data directory returns an empty list, not null.
        if (subdirList == null || subdirList.length == 0) {
            return items;
        }

        // Only subfolders named after user packages are considered; others are ignored.
        List<String> userPackages = PackageUtils.getUserPackageNames();

        long totalSize;
        CacheFileGroup cacheGroup;
        for (String packageName : subdirList) {
            // only consider folders of known user packages
            if (userPackages.contains(packageName)) { // known package
                // calculate total for this item
                CacheEntry cacheEntry = new CacheEntry(CacheEntry.Category.USER_CACHE);
                // Only the cache subfolder of each package is scanned, giving each entry at most
                // one group.
                List<File> files = StorageUtils.listFilesRecursively(new File(externalAndroidDataDir + packageName
                        + "/cache"), null);
                if (files.size() > 0) {
                    cacheGroup = new CacheFileGroup(cacheEntry);
                    Collections.addAll(cacheGroup.files, files.toArray(new File[files.size()]));

                    // reset size to 0 in order for the calculation to be performed again after adding all files
                    cacheGroup.size = 0L;
                    // Because size is 0 and the category is USER_CACHE, getSize sums the file
                    // lengths and caches the result.
                    totalSize = cacheGroup.getSize();

                    // This test is strictly greater, unlike the >= in SystemCacheScanTask, so a
                    // total exactly at the threshold is dropped.
                    if (totalSize > AppConstants.CacheScan.MIN_CACHE_SIZE) {
                        cacheEntry.addGroup(cacheGroup);
                        progress.addSize(totalSize);
                    }
                }

                // if entry has valid subitems, add it to the list
                if (cacheEntry.groups.size() > 0) {
                    AmApplicationInfo applicationInfo = new AmApplicationInfo();
                    applicationInfo.label = PackageUtils.getAppLabel(packageName);
                    applicationInfo.icon = PackageUtils.getAppIcon(packageName);

                    cacheEntry.appInfo = applicationInfo;
                    items.add(cacheEntry);
                    // Progress advances only for packages that were listed, not for every folder
                    // examined.
                    progress.advance();
                    publishProgress(new ScanProgress[]{progress});
                }

            }
        }

        return items;
    }

    @Override
    protected void onPostExecute(Object result) {
        List<CacheEntry> results = (List<CacheEntry>) result;

        if (listener != null) {
            listener.onResult(results);
        }

        super.onPostExecute(results);
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        ScanProgress[] progresses = (ScanProgress[]) params;
        super.onProgressUpdate(progresses);
        if (listener != null) {
            listener.onProgress(progresses[0]);
        }
    }
}
