/*
 * Deletes files, extracts lower-case file extensions and builds FileFilters for large cleanable
 * files or APK files, using the extension sets in AppConstants.FileTypes. Both filters also accept
 * every directory, so a caller walking a tree can descend into them.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public class FileUtils {
    private static final String TAG = "abp";

    /**
     * Returns false instead of throwing when a security manager denies the delete. File.delete
     * also returns false for a missing file or a non-empty directory.
     */
    public static boolean deleteFile(File f) {
        boolean deleted = false;
        try {
            deleted = f.delete();
        } catch (SecurityException ignored) {
        }
        return deleted;
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     *
     * @param fileName file name
     * @return Lower-case extension without the dot("."); "" if there is no extension;
     */
    public static String getFileExtension(String fileName) {
        String extension;
        int dotIndex = fileName.lastIndexOf('.');
        // Requiring dotIndex > 0 treats a leading dot as no extension. For example, ".nomedia"
        // gives "", "photo.JPG" gives "jpg", and "name." gives "".
        if (dotIndex > 0) {
            extension = fileName.substring(dotIndex + 1).toLowerCase();
        } else {
            extension = "";
        }
        return extension;
    }

    public static FileFilter getLargeFileFilter(final Long minLength) {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // && binds tighter than ||, so this means (length > minLength and a cleanable
                // type) or a directory. For example, with minLength 1 MB, a 5 MB ".mp4" passes if
                // mp4 is in one of the sets. minLength is unboxed on every call.
                return file.length() > minLength && isCleanableFileType(getFileExtension(file.getName())) || file.isDirectory();
            }
        };
    }

    public static FileFilter getApkFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                return getFileExtension(file.getName()).equals("apk") || file.isDirectory();
            }
        };
    }

    public static boolean isImageFileType(String extension) {
        return AppConstants.FileTypes.IMAGE_EXTENSIONS.contains(extension.toLowerCase());
    }

    public static boolean isVideoFileType(String extension) {
        return AppConstants.FileTypes.VIDEO_EXTENSIONS.contains(extension.toLowerCase());
    }

    /**
     * True when the extension is in the image, audio, video or junk set, compared after
     * lower-casing.
     */
    public static boolean isCleanableFileType(String extension) {
        return isImageFileType(extension)
                || AppConstants.FileTypes.AUDIO_EXTENSIONS.contains(extension.toLowerCase())
                || isVideoFileType(extension)
                || AppConstants.FileTypes.JUNK_EXTENSIONS.contains(extension.toLowerCase());
    }
}
