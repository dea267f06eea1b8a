/*
 * Reports device memory and sums app size fields. On API 16 and later total memory comes from
 * ActivityManager; below that it comes from the first line of /proc/meminfo. A regex read of that
 * same line is the fallback when the result is 0. The cache and data sums walk AmApplicationInfo
 * lists supplied by PackageUtils or by the caller.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MemoryInfoUtils {
    /**
     * 30 seconds expressed in milliseconds, that is 30000.
     */
    public static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30L);

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static long getAvailableMemory() {
        // Stays 0 when the activity service is unavailable; otherwise it becomes availMem from
        // MemoryInfo, in bytes.
        long availableMem = 0L;
        ActivityManager activityManager = (ActivityManager)AppClass.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availableMem = memoryInfo.availMem;
        }

        return availableMem;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory() {
        long totalMem;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = readTotalMemFromReader();
        } else {
            totalMem = 0L;
            ActivityManager activityManager = (ActivityManager)AppClass.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                totalMem = memoryInfo.totalMem;
            }
        }

        // Zero is the result when no ActivityManager was obtained. The fallback re-reads
        // /proc/meminfo and may itself return 0.
        if (totalMem == 0L) {
            totalMem = readTotalMemFromRandomAccess();
        }

        return totalMem;
    }

    /**
     * Sums cacheSize over the apps from getRunningApps. A null list and a null cacheSize give 0.
     */
    public static long getRunningAppsCacheSize() {
        long appSize = 0L;
        final List<AmApplicationInfo> userApps = PackageUtils.getRunningApps();
        if (userApps != null) {
            for (AmApplicationInfo thisApp : userApps) {
                if (thisApp.cacheSize != null) {
                    appSize += thisApp.cacheSize;
                }
            }
        }

        return appSize;
    }

    public static List<AmApplicationInfo> getInstalledApps() {
        // When AndroidVersion.isBeforeOreo is true the running apps serve as the list; otherwise
        // PackageUtils.getFilteredApps supplies it.
        return AndroidVersion.isBeforeOreo() ? PackageUtils.getRunningApps() : PackageUtils.getFilteredApps(false, true, false);
    }

    /**
     * Same summing as getRunningAppsCacheSize but over a list the caller provides. A null list
     * gives 0, and entries with a null cacheSize are skipped.
     */
    public static long sumCacheSizes(List<AmApplicationInfo> packages) {
        long total = 0L;
        if (packages != null) {
            for (AmApplicationInfo appInfo : packages) {
                if (appInfo.cacheSize != null) {
                    total += appInfo.cacheSize;
                }
            }
        }

        return total;
    }

    /**
     * Unlike sumCacheSizes, this expects a non-null list.
     */
    public static long sumDataSizes(List<AmApplicationInfo> packages) {
        long total = 0L;
        for (AmApplicationInfo appInfo : packages) {
            total += appInfo.dataSize;
        }

        return total;
    }

    private static long readTotalMemFromReader() {
        try {
            final FileReader reader = new FileReader("/proc/meminfo");
            final BufferedReader bufferedReader = new BufferedReader(reader, 8192);
            StringBuilder sb = new StringBuilder();
            // Splits the first line on whitespace, so for a line like "MemTotal: 2048000 kB"
            // element 1 is the kB count. That gives 2048000 * 1024 = 2097152000 bytes. Multiplying
            // by 1024L widens the value to long first, so large kB counts do not overflow int.
            final String[] memInfo = bufferedReader.readLine().split("\\s+");
            for (String element : memInfo) {
                sb.append(element).append("\t");
            }

            // The first line holds the total memory in kB
            final long totalMem = Integer.valueOf(memInfo[1]).intValue() * 1024L;
            bufferedReader.close();
            return totalMem;
        } catch (final IOException e) {
            // An IOException gives -1.
            return -1L;
        }
    }

    private static long readTotalMemFromRandomAccess() {
        try {
            final RandomAccessFile memFile = new RandomAccessFile("/proc/meminfo", "r");
            final String datas = memFile.readLine();
            memFile.close();
            // Takes the first run of digits on the first line, so the label and unit are ignored.
            // If there are no digits, or any exception occurs, the result is 0.
            final Matcher matcher = Pattern.compile("\\d+").matcher(datas);
            if (matcher.find())
                return Long.parseLong(matcher.group()) * 1024L;
        } catch (Exception ignore) {

        }

        return 0L;
    }
}
