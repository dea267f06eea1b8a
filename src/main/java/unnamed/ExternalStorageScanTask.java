package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scans the external storage (SD card) for large files and returns them as a list of CacheEntry objects.
 *
 */
public final class ExternalStorageScanTask extends TrackedTask {
    /**
     * A delegate interface to receive progress reports.
     *
     */
    public interface Listener {
        /** Called as often as progress is made. */
        void onProgress(ScanProgress progress);

        /** Called when the task is complete with the list of found entries. */
        void onResult(List<CacheEntry> items);
    }

    private Context  context;
    private Listener listener;

    /**
     * The context must be non-null, since the scan loads icons through it; the listener may be
     * null.
     */
    public ExternalStorageScanTask(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // create new progress object to hold the total scanned for this category
        ScanProgress progress = new ScanProgress(ScanProgress.Stage.EXTERNAL_STORAGE);

        // scan all files on external storage for candidates
        List<File> files = new ArrayList<File>();
        // the last existing candidate path wins
        File ExtStorageDirectory = null;
        for(String path: Arrays.asList("/storage/sdcard1","/storage/extsdcard","/storage/sdcard0/external_sdcard","/mnt/extsdcard","/mnt/sdcard/external_sd","/mnt/external_sd","/mnt/media_rw/sdcard1","/removable/microsd","/mnt/emmc","/storage/external_SD","/storage/ext_sd","/storage/removable/sdcard1","/data/sdext","/data/sdext2","/data/sdext3","/data/sdext4")){

            File candidate = new File(path);
            if(candidate.exists())
                ExtStorageDirectory = candidate;

        }

        // When the chosen directory lies outside /mnt/, /mnt/ is scanned as well. Otherwise, with
        // no candidate found or one under /mnt/, /mnt/ itself becomes the only root, so it is
        // never scanned twice.
        if (ExtStorageDirectory != null && !ExtStorageDirectory.getAbsolutePath().contains("/mnt/")) {
            // Both scans pass the same threshold, 10000000, to the large-file filter; change them
            // together.
            files.addAll(StorageUtils.listFilesRecursively(new File("/mnt/"), FileUtils.getLargeFileFilter(10000000l)));
        } else {
            ExtStorageDirectory = new File("/mnt/");
        }

        new StringBuilder("ExtStorageDirectory - ").append(ExtStorageDirectory.getAbsolutePath());

        files.addAll(StorageUtils.listFilesRecursively(ExtStorageDirectory, FileUtils.getLargeFileFilter(10000000l)));

        // The three icons are loaded once and shared by every entry instead of once per file.
        Drawable otherIcon = context.getResources().getDrawable(R.drawable.file_unknown_2);
        Drawable imageIcon = context.getResources().getDrawable(R.drawable.file_picture);
        Drawable videoIcon = context.getResources().getDrawable(R.drawable.ic_acc_music);


        List<CacheEntry> items = new ArrayList<CacheEntry>(files.size());
        for (File file : files) {

            //Just create a new CacheEntry, made up of a single CacheFile, and add it to the list to be returned
            CacheEntry entry = new CacheEntry(file);

            AmApplicationInfo applicationInfo = new AmApplicationInfo();

            String extension = FileUtils.getFileExtension(file.getName());

            // Video types are checked first, so an extension matching both lists gets the
            // video icon. Both kinds end up in COMMON_MEDIA_FILES.
            if (FileUtils.isVideoFileType(extension)) {
                entry.category = CacheEntry.Category.COMMON_MEDIA_FILES;
                applicationInfo.icon = videoIcon;
            } else {
                if (FileUtils.isImageFileType(extension)) {
                    entry.category = CacheEntry.Category.COMMON_MEDIA_FILES;
                    applicationInfo.icon = imageIcon;
                } else {
                    applicationInfo.icon = otherIcon;
                    entry.category = CacheEntry.Category.OTHER;
                }
            }
            applicationInfo.label = file.getName();

            entry.appInfo = applicationInfo;

            items.add(entry);

            // add size to progress and send it through
            progress.addSize(file.length());
            // The same progress object is published every time, so receivers see its running total
            // rather than a copy taken per file.
            publishProgress(new ScanProgress[]{progress});
        }

        // return all items at the end

        return items;
    }

    @Override
    protected void onPostExecute(Object result) {
        List<CacheEntry> items = (List<CacheEntry>) result;

        if (listener != null) {
            listener.onResult(items);
        }

        super.onPostExecute(items);
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        ScanProgress[] progresses = (ScanProgress[]) params;
        ScanProgress progress = progresses[0];

        if (listener != null) {
            listener.onProgress(progress);
        }

        super.onProgressUpdate(progresses);
    }
}
