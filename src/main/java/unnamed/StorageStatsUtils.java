/*
 * Reports storage space in two forms: a formatted string for the primary external storage, and
 * summed byte counts across the app's storage directories. getAvailableStorageSpace reads StatFs
 * directly and hands the byte count to formatBytes. getAllStorageStats picks the directory list by
 * API level, runs each non-null entry through getStorageStats and adds the four counters into one
 * result. Nothing is cached or shared between calls, so every call queries the file systems again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;
import android.support.v4.content.ContextCompat;

/**
 * Provides methods to make storage stats easier to use.
 *
 */
public class StorageStatsUtils {
    private static final String TAG = "xb";

    /**
     * Get the available storage space and formats into easily consumable string
     *
     * @return {@link String} containing the available storage size with correct formatting to the
     * UI user
     */
    public static String getAvailableStorageSpace() {
        //Check which state is the external storage in.
        long space = 0;
        // Read-only media still counts; any other state reports 0 bytes, formatted as "0.00B".
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File dir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            // Before API 18 only int getters exist; the cast widens the first factor so the
            // product does not overflow int.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                space = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            } else {
                // From API 18 both getters already return long. Example: 4096-byte blocks times
                // 1,000,000 available blocks is 4,096,000,000 bytes, which is past the int
                // maximum; that is why the older branch casts.
                space = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            }
        }

        return formatBytes(space);
    }

    /**
     * Divides by 1024 while the value exceeds 1024 and a larger unit remains. Examples: 1536 gives
     * "1.50KB", exactly 1024 stays "1024.00B", and 3 TB stays in GB as "3072.00GB".
     */
    private static String formatBytes(long bytes) {
        // Units end at GB, which bounds the loop so the index never passes the array.
        String units[] = {"B", "KB", "MB", "GB"};
        final float CONST_FACTOR = 1024;

        // Held as float so each division keeps its fraction for the two printed decimals.
        float result = bytes;
        int scale = 0;
        // Trace for 1,572,864: it exceeds 1024, so it becomes 1536.0 at KB, then 1.5 at MB. That
        // is not above 1024, so the loop stops at scale 2 and prints 1.50MB.
        for (; scale < units.length - 1 && result > CONST_FACTOR; scale++) {
            result = result / CONST_FACTOR;
        }

        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.2f%s", result, units[scale]);
    }

    /**
     * Get the storage stats on your device in a simplified way
     *
     * @param path Path of the file system you want to get the details on.
     * @return StorageStats object containing all storage details
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static StorageStats getStorageStats(String path) {
        // All fields stay 0 when the path is null or StatFs rejects it.
        StorageStats storageStats = new StorageStats();
        StatFs statFs;
        if (path == null) {
            return storageStats;
        }

        try {
            statFs = new StatFs(path);
        } catch (IllegalArgumentException e) {
            return storageStats;
        }

        // Check which SDK is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = statFs.getBlockSize();
            // blockSize is long, so these products are computed in long.
            storageStats.availableBytes = statFs.getAvailableBlocks() * blockSize;
            storageStats.totalBytes = statFs.getBlockCount() * blockSize;
            storageStats.freeBytes = statFs.getFreeBlocks() * blockSize;
        } else {
            long blockSize = statFs.getBlockSizeLong();
            // Available blocks are those open to ordinary apps, while free blocks also include the
            // reserved ones, so freeBytes is at least availableBytes.
            storageStats.availableBytes = statFs.getAvailableBlocksLong() * blockSize;
            storageStats.totalBytes = statFs.getBlockCountLong() * blockSize;
            storageStats.freeBytes = statFs.getFreeBlocksLong() * blockSize;
        }
        // Available space excludes blocks reserved for root, so those reserved blocks are counted
        // as used here.
        storageStats.usedBytes = storageStats.totalBytes - storageStats.availableBytes;

        return storageStats;
    }

    /**
     * Get the total storage stats for all external storage files present on the device
     *
     * @param context the context used to look up the storage directories
     * @return StorageStats object containing all storage details
     */
    public static StorageStats getAllStorageStats(Context context) {
        // Assigned by exactly one branch below, since the three conditions together cover every
        // API level.
        File[] files = null;
        // The directory list depends on the API level; from KitKat the platform returns one entry
        // per storage volume, and an entry can be null for an unavailable volume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Below Honeycomb the list is fixed: the external storage root and the app's internal
            // files directory, each measured as a whole volume.
            files = new File[] {
                    Environment.getExternalStorageDirectory(),
                    context.getFilesDir()
            };
            // KitKat+ OR Honeycomb has a slightly different way of getting file
            // paths
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The support-library call covers levels before KitKat, where the platform method is
            // missing.
            files = ContextCompat.getExternalFilesDirs(context, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            files = context.getExternalFilesDirs(null);
        }
        // Accumulator for all volumes. Example: directories on a 32 GB and a 64 GB volume give a
        // totalBytes of 96 GB.
        StorageStats totalStorageStats = new StorageStats();

        if (files != null) {
            for (File file : files) {
                // Null entries are skipped, so the totals cover only reachable volumes.
                if (file != null) {
                    // StatFs measures the whole file system holding this directory, not the
                    // directory's contents.
                    StorageStats storageStats = getStorageStats(file.getAbsolutePath());
                    totalStorageStats.totalBytes += storageStats.totalBytes;
                    totalStorageStats.availableBytes += storageStats.availableBytes;
                    totalStorageStats.usedBytes += storageStats.usedBytes;
                    totalStorageStats.freeBytes += storageStats.freeBytes;
                }
            }
        }

        return totalStorageStats;
    }
}
