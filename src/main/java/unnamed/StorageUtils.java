package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class StorageUtils {
    private static final String TAG = "abq";

    private static final String[] sdCardDirNames = {"external_sd", "ExtSdCard", "extSdCard"};

    private static final String[] mountMarkerNames = {"external_sd", "ExtSdCard", "extSdCard", "sdcard"};

    /**
     * Returns the first candidate SD-card directory that exists, trying each name under the
     * primary storage root and then under /mnt. That path is used only if the mount output
     * mentions a marker; otherwise the primary storage path is returned.
     */
    public static String getExternalSdCardPath() {
        // Pick external storage directory as default.
        File externalDir = Environment.getExternalStorageDirectory();
        final String absolutePath = externalDir.getAbsolutePath();

        String validSdCardPath = null;
        for (String sdCardDirName : sdCardDirNames) {
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + sdCardDirName;
            File sdCardDir = new File(sdCardPath);
            if (sdCardDir.exists()) {
                validSdCardPath = sdCardPath;
                break;
            }
            // For example, "external_sd" tries <root>/external_sd, then /mnt/external_sd, before
            // moving on to the next name.
            sdCardPath = "/" + "mnt/" + sdCardDirName;
            sdCardDir = new File(sdCardPath);
            if (sdCardDir.exists()) {
                validSdCardPath = sdCardPath;
                break;
            }
        }

        if (validSdCardPath != null && isSdCardMounted()) {
            // If /mnt/external_sd or similar exists then device is assumed to have an SD card.
            return validSdCardPath;
        }

        return absolutePath;
    }

    /**
     * A substring test over the whole mount output, not per mount point. Returns false when the
     * command gives no output.
     */
    private static boolean isSdCardMounted() {
        final String mountedEntries = ShellUtils.runCommand("mount");

        boolean isMountedBool = false;
        if (mountedEntries == null) {
            return isMountedBool;
        }

        for (String marker : mountMarkerNames) {
            if (mountedEntries.indexOf(marker) >= 0) {
                isMountedBool = true;
                break;
            }
        }

        return isMountedBool;
    }

    /**
     * Breadth-first walk. A file passed in is returned as-is without applying the filter. Inside
     * the walk the filter sees only files, and every non-file child is queued. Children that
     * cannot be listed come back null from listChildren and are skipped. Each folder is walked once,
     * however many paths lead to it.
     */
    public static List<File> listFilesRecursively(File sourceFile, FileFilter fileFilter) {
        List<File> results = new ArrayList<>();
        if (sourceFile.isFile()) {
            results.add(sourceFile);
            return results;
        }

        Queue folderQueue = new LinkedList<File>();
        folderQueue.add(sourceFile);
        Set<String> walked = new HashSet<>();

        while (folderQueue.peek() != null) {
            File directory = (File) folderQueue.remove();
            try {
                // a folder reached again, e.g. through a link back to an ancestor, is walked once
                if (!walked.add(directory.getCanonicalPath())) {
                    continue;
                }
            } catch (IOException ignored) {
            }

            final String[] currentFolderChildren = listChildren(directory);
            if (currentFolderChildren == null) {
                continue;
            }

            for (String child : currentFolderChildren) {
                File childFile = new File(directory, child);
                if (childFile.isFile()) {
                    if (fileFilter == null || fileFilter.accept(childFile)) {
                        results.add(childFile);
                    }
                } else {
                    folderQueue.add(childFile);
                }
            }
        }

        return results;
    }

    /**
     * Returns null for a file, an unlistable directory or a denied read, and callers treat null as
     * having no children.
     */
    public static String[] listChildren(File directory) {
        if (directory.isFile()) {
            return null;
        }

        try {
            return directory.list();
        } catch (SecurityException ignored) {
        }
        return null;
    }
}
