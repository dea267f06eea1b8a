/*
 * Deletion runs in doInBackground over the items list. For each selected entry that is not system
 * cache, every file of every group is removed through FileUtils, and the files and bytes freed are
 * counted in one ScanProgress. onPostExecute runs on the main thread, hands that ScanProgress to
 * the listener if there is one, and adds its size to StorageSavingsTracker.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A task which deletes the files of the selected CacheEntry objects (system cache entries are skipped) and publishes
 * a ScanProgress object while running. At the end, the ScanProgress object with the total freed size is returned via
 * the onResult callback of a ResultListener object.
 */
public final class CacheCleanTask extends TrackedTask {
    private final Context        context;
    private ResultListener       listener;
    private List<CacheEntry>     items;

    /**
     * Constructs a new CacheCleanTask.
     * <p>
     *
     * @param context
     *            the current context
     * @param items
     *            the list of items to clean
     * @param listener
     *            the result delegate
     */
    public CacheCleanTask(final Context context, final List<CacheEntry> items, final ResultListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // One ScanProgress is reused for every update, so each publishProgress passes the same
        // object with running totals.
        ScanProgress progress = new ScanProgress(ScanProgress.Stage.CACHE_SIZE);

        long size;
        List<CacheEntry> failedCacheEntries = new ArrayList<CacheEntry>();
        List<String> failedFiles = new ArrayList<String>();
        for (CacheEntry cacheEntry : items) {
            if (cacheEntry.selected) {
                if (cacheEntry.category != CacheEntry.Category.SYSTEM_CACHE) { // system cache is excluded here

                    // Reset for each entry, so one entry's failure never marks the next.
                    boolean success = true;

                    // iterate through each file
                    Iterator<CacheFileGroup> groups = cacheEntry.groups.iterator();
                    while (groups.hasNext()) {
                        for (File file : (groups.next()).files) {
                            // The length must be read before deleting, because File.length()
                            // returns 0 once the file is gone.
                            size = file.length();
                            // The boolean from deleteFile decides the tally. A false result leaves
                            // the byte count untouched and records the path instead.
                            boolean deleted = FileUtils.deleteFile(file);
                            if (deleted) {
                                // Example: deleting files of 4096 and 10240 bytes adds 2 to
                                // singleItemCount and 14336 to size; a file that fails adds to
                                // neither.
                                progress.singleItemCount++;
                                progress.size += size;
                            } else {
                                success = false;
                                failedFiles.add(file.getAbsolutePath());
                            }
                        }
                    }

                    // An entry counts as failed if any one of its files could not be deleted, even
                    // when its other files were removed.
                    if (!success) {
                        failedCacheEntries.add(cacheEntry);
                    }
                }

                // Progress advances once per selected entry, including skipped system cache
                // entries, so the count follows the number of selected items.
                progress.advance();
                publishProgress(new ScanProgress[]{progress});
            }
        }

        // The returned object holds the counts of deleted files and freed bytes, which
        // onPostExecute receives on the main thread.
        return progress;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns a ScanProgress.
        ScanProgress progress = (ScanProgress) result;

        // The listener is optional; the freed size is added to the tracker whether or not a
        // listener is set.
        if (listener != null) {
            listener.onResult(progress);
        }

        // add it to the global storage saved tracker
        StorageSavingsTracker.addStorageSaved(context, progress.size);

        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Object[] progresses) {
        // Only passes the updates to the superclass; nothing on screen is changed here.
        super.onProgressUpdate(progresses);
    }
}
