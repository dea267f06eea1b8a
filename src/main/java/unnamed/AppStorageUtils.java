/*
 * Helpers for storage permissions, storage stats and per-package size estimates. scanStorage asks
 * for write permission through the given fragment and gathers stats only when that call reports
 * access. getTotalSize prefers a cached package size and otherwise adds up files on disk with a
 * breadth-first directory walk.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class AppStorageUtils {

    private static final String TAG = "aca";

    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns a default-constructed StorageStats when the permission call returns false, so
     * callers get an object either way.
     */
    public static StorageStats scanStorage(Fragment fragment) {

        StorageStats storageStats = new StorageStats();

        boolean hasStorageAccess = AppStorageUtils.requestWriteStoragePermission(fragment, 0);
        if (hasStorageAccess) {
            storageStats = StorageStatsUtils.getAllStorageStats(AppClass.getContext());
        }
        return storageStats;
    }

    /**
     * Request the Storage permission
     */
    public static boolean requestWriteStoragePermission(Fragment fragment, int requestCode) {

        Context context = AppClass.getContext();
        String title = String.format(context.getString(R.string.request_storage_permission_title),
                PermissionUtils.getPermissionGroupName(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        return PermissionUtils.requestPermissionFromFragment(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, title, requestCode);
    }

    private static long calculateDirectorySize(final File path) {

        // A plain file path gives 0, so only directory contents are measured.
        if (path.isFile()) {
            return 0;
        }

        long size = 0;
        final Queue<File> folders = new LinkedList<File>();
        folders.add(path);

        // breadth-first walk: files are summed, sub folders are queued
        while (folders.size() > 0) {
            File folder = folders.remove();
            String[] filenames = StorageUtils.listChildren(folder);
            // Unlistable folders are skipped instead of ending the walk.
            if (filenames == null) {
                continue;
            }
            for (String filename : filenames) {
                File file = new File(folder, filename);
                // Anything that is not a plain file is queued as a folder, so nested directories
                // at any depth are summed.
                if (file.isFile()) {
                    size += file.length();
                } else {
                    folders.add(file);
                }
            }
        }

        return size;
    }

    public static long getTotalSize(AmApplicationInfo appInfo) {

        // A size known to PackageSizeHelper is returned as is. The disk walk below runs only when
        // it has none.
        Long size = PackageSizeHelper.getInstance().getPackageSize(appInfo.packageName);
        if (size == null) {
            // The same relative data path is measured under the external SD card root and under
            // /sdcard.
            String packageDirPath = "/Android/data/" + appInfo.packageName;

            final String extSDPath = StorageUtils.getExternalSdCardPath();
            File externalPackagePath = new File(extSDPath + packageDirPath);
            long externalPackageSize = calculateDirectorySize(externalPackagePath);
            new StringBuilder().append(appInfo).append(" external memory extra data: ").append(FormatUtils.formatSize(externalPackageSize));

            File internalPackagePath = new File("/sdcard/" + packageDirPath);
            long internalPackageSize = calculateDirectorySize(internalPackagePath);
            new StringBuilder().append(appInfo).append(" internal memory extra data: ").append(FormatUtils.formatSize(internalPackageSize));

            File apkFile = new File(appInfo.sourceDir);
            // File.length gives 0 when the APK file does not exist.
            long apkSize = apkFile.length();
            new StringBuilder().append(appInfo).append(" installer file size: ").append(FormatUtils.formatSize(apkSize));

            File libPath = new File(appInfo.nativeLibraryDir);
            long libPathSize = calculateDirectorySize(libPath);
            new StringBuilder().append(appInfo).append(" lib folder size: ").append(FormatUtils.formatSize(libPathSize));

            // Sum of external data, /sdcard data and APK size, e.g. 2,000 + 3,000 + 5,000,000
            // bytes gives 5,005,000.
            size = externalPackageSize + internalPackageSize + apkSize;
        }
        return size;
    }
}
