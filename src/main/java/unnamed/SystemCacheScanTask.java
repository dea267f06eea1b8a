package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the cache size of the installed packages and returns a single CacheEntry object for the system cache, holding
 * one file group per package.
 *
 */
public class SystemCacheScanTask extends TrackedTask {
    /**
     * A delegate interface to receive progress reports and results.
     *
     */
    public interface Listener {
        /** Called as often as progress is made. */
        void onProgress(ScanProgress progress);

        /** Called when the task is complete with the system cache CacheEntry object, or null. */
        void onEntry(CacheEntry entry);
    }

    private static final String TAG        = "aag";

    private static final int    CORE_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One more thread than cores, e.g. 4 cores give a pool of 5.
     */
    private static final int    POOL_SIZE  = CORE_COUNT + 1;

    private Context             context;
    private Listener            listener;

    /**
     * Constructs a new SystemCacheScanTask.
     * 
     * @param context
     *            the current context
     * @param listener
     *            the callback delegate
     */
    public SystemCacheScanTask(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return scanSystemCache();
    }

    @Override
    protected void onPostExecute(Object result) {
        CacheEntry results = (CacheEntry) result;

        if (listener != null) {
            listener.onEntry(results);
        }

        super.onPostExecute(results);
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        ScanProgress[] progresses = (ScanProgress[]) params;
        super.onProgressUpdate(progresses);

        ScanProgress progress = progresses[0];

        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Scans the cache size of each installed package which is not whitelisted, in a thread pool.
     * <p>
     *
     * @return the system cache entry with one group per package, sorted by size, or null if the cache sizes can't be
     *         fetched
     */
    private CacheEntry scanSystemCache() {
        CacheEntry entry = null;
        final PackageSizeHelper packageCacheProvider = PackageSizeHelper.getInstance();
        // An entry is built only below both version checks. On newer versions the result is null,
        // and onEntry receives null.
        if (packageCacheProvider.isBeforeOreo()) {
            AmApplicationInfo systemPackageInfo;
            if (packageCacheProvider.isBeforeMarshmallow()) {
                systemPackageInfo = new AmApplicationInfo();
                systemPackageInfo.label = context.getString(R.string.subcategory_label_system_cache);
                systemPackageInfo.icon = context.getResources().getDrawable(R.drawable.default_system_package_icon);

                // The SYSTEM_CACHE category keeps each group's preset size, because
                // CacheFileGroup.getSize never sums files for this category.
                entry = new CacheEntry(CacheEntry.Category.SYSTEM_CACHE);
                entry.appInfo = systemPackageInfo;

                // fetch the cache size of each installed package
                List<PackageInfo> installedPackages = PackageUtils.getAllPackageInfos();
                // A null package list still returns the entry, with no groups.
                if (installedPackages != null) {
                    ScanProgress progress = new ScanProgress(ScanProgress.Stage.SYSTEM_CACHE);
                    ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);
                    List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();

                    boolean cancelled = false;
                    for (PackageInfo packageInfo : installedPackages) {
                        // Cancellation is checked here only while collecting tasks; once they run,
                        // each callable checks it again.
                        if (isCancelled()) {
                            executor.shutdownNow();
                            cancelled = true;
                            break;
                        }

                        // Whitelisted packages get no callable, so they never advance progress.
                        if (!PackageUtils.isAppWhitelisted(packageInfo.packageName)) {
                            tasks.add(new PackageSizeCallable(entry, progress, packageInfo.packageName));
                        }
                    }
                    if (!cancelled) {
                        // run all tasks in the pool
                        try {
                            // invokeAll blocks until every callable has finished, so the sort
                            // below sees all groups. Exceptions thrown inside a callable stay in
                            // its Future and are not rethrown here.
                            executor.invokeAll(tasks);
                        } catch (InterruptedException e) {
                            // ignored
                        } finally {
                            // Shutdown runs on every path, including an interrupt, so the pool's
                            // threads end.
                            executor.shutdown();
                        }
                    }
                }

                // Groups arrive in completion order from several threads; sorting makes the order
                // largest first.
                Collections.sort(entry.groups, new Comparator<CacheFileGroup>() {
                    @Override
                    public int compare(CacheFileGroup lhs, CacheFileGroup rhs) {

                        if (lhs != null && rhs != null) {
                            if (lhs.getSize() > rhs.getSize()) {
                                return -1;
                            } else if (lhs.getSize() < rhs.getSize()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else {
                            // Null elements are reported and compared as equal, so the sort still
                            // completes.
                            ErrorReporter.report(new NullPointerException(
                                "Null item found in the list which should not happen. Please re-check SFA-291 to try to fix."));
                        }

                        return 0;
                    }
                });
            }
        }

        return entry;
    }

    /**
     * Fetches the cache size of a single package and adds it as a group to the entry.
     */
    final class PackageSizeCallable implements Callable<Object> {
        CacheEntry   entry;
        ScanProgress progress;
        String       packageName;

        public PackageSizeCallable(CacheEntry entry, ScanProgress progress, String packageName) {
            this.entry = entry;
            this.progress = progress;
            this.packageName = packageName;
        }

        /**
         * One callable per package; all of them share the same entry and progress object from
         * different pool threads.
         */
        @Override
        public Object call() throws Exception {
            // Once cancelled, neither the entry nor the progress changes.
            if (!isCancelled()) {
                long size = PackageSizeHelper.getInstance().getCacheSize(packageName);

                // Sizes below AppConstants.CacheScan.MIN_CACHE_SIZE are not listed, but they still advance
                // progress below.
                if (size >= AppConstants.CacheScan.MIN_CACHE_SIZE) {
                    CacheFileGroup group = new CacheFileGroup(entry);
                    group.size = size;
                    group.label = PackageUtils.getAppLabel(packageName);
                    group.icon = PackageUtils.getAppIcon(packageName);

                    entry.addGroup(group);

                    progress.addSize(size);
                }

                progress.advance();
                publishProgress(new ScanProgress[]{progress});
            }

            return null;
        }
    }
}
