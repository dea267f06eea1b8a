/*
 * Lists installed packages and turns them into AmApplicationInfo records, filtering by the system
 * flag, a whitelist, device-admin status and SettingsHelper's system-app check. It then matches
 * those records to running processes, kills them and keeps a running total of reclaimed memory in
 * preferences. getAllPackageInfos is the common source; if PackageManager throws, it falls back to
 * parsing the output of "pm list packages". getFilteredApps builds sorted records,
 * attachProcessInfo fills in the pid, process name and PSS memory of the ones that are running,
 * and killProcesses consumes that list. PackageManager queries are mostly wrapped in one shared
 * lock, and icons are memoized in a memory-bounded LruCache.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Debug;
import android.util.LruCache;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class  PackageUtils {
	private static final String TAG = "abi";

    /**
     * Seeded from RemoteConfigManager.WHITE_LIST and replaced as a whole by setWhitelist.
     * isExcluded drops a whitelisted package whatever flags are passed.
     */
    private static Set whitelist = new HashSet(RemoteConfigManager.WHITE_LIST);

    /**
     * Serializes the PackageManager calls wrapped in synchronized blocks below. isAppInstalled
     * fetches its list outside the lock and holds it only while scanning.
     */
    private static final Object lock = new Object();

    public static Comparator<AmApplicationInfo> getLabelComparator() {
        return labelComparator;
    }

    private static final Comparator<AmApplicationInfo> labelComparator = new Comparator<AmApplicationInfo>() {
        @Override
        public int compare(AmApplicationInfo lhs, AmApplicationInfo rhs) {
            return lhs.appName.compareToIgnoreCase(rhs.appName);
        }
    };

    /**
     * Capacity is one eighth of the maximum heap in kilobytes; a 256 MB heap gives 32768. From API
     * 12 each entry is weighed as getByteCount()/1024, so that means about 32 MB of bitmaps. An
     * entry without a bitmap weighs 0.
     */
    private static final LruCache<String, BitmapDrawable> iconCache = new LruCache<String, BitmapDrawable>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable drawable) {
            Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
            if (bitmap == null) {
                return 0;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
            return bitmap.getByteCount() / 1024;
        }
    };

    public static Drawable getAppIcon(String packageName) {
        // A cache hit returns without touching PackageManager or the lock.
        BitmapDrawable bmd = iconCache.get(packageName);
        if (bmd != null) {
            return bmd;
        }

        Drawable d = null;
        try {
            PackageManager packageManager = AppClass.getInstance().getPackageManager();
            synchronized (lock) {
                d = packageManager.getApplicationIcon(packageName);
            }

            // Only BitmapDrawable results are cached. Other drawable types, such as layered or
            // vector icons, are fetched again on every call. An unknown package returns null.
            if (d instanceof BitmapDrawable) {
                bmd = (BitmapDrawable) d;
                iconCache.put(packageName, bmd);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return d;
    }

    /**
     * Returns "" for an unknown package. Any other exception is reported through ErrorReporter and
     * also yields "".
     */
    public static String getAppLabel(String packageName) {
        String label = "";

        PackageManager pm = AppClass.getInstance().getPackageManager();

        try {
            synchronized (lock) {
                label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            }
        } catch (Exception e) {
            if (!(e instanceof PackageManager.NameNotFoundException)) {
                ErrorReporter.report(new RuntimeException("Failed to getApplicationName", e));
            }
        }

        return label;
    }

    /**
     * Scans the whole installed list instead of asking for one package. A RuntimeException from
     * the listing leaves the result false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = AppClass.getInstance().getPackageManager();
        boolean installed = false;
        try {
            List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
            synchronized (lock) {
                for (PackageInfo packageInfo : packageList) {
                    if (packageInfo.packageName.equals(packageName)) {
                        installed = true;
                        break;
                    }
                }
            }

            new StringBuilder("[isAppPresent] ").append(packageName).append(" ").append(installed);
        } catch (RuntimeException ignored) {
        }
        return installed;
    }

    public static void setWhitelist(List<String> whiteListPackages) {
        PackageUtils.whitelist = new HashSet(whiteListPackages);
    }

    public static boolean isAppWhitelisted(String packageName) {
        boolean whitelisted = whitelist.contains(packageName);
        new StringBuilder("isAppWhitelisted ").append(packageName).append(": ").append(whitelisted);
        return whitelisted;
    }

    /**
     * Checks in this order, and the first hit excludes: a FLAG_SYSTEM package when
     * ignoreSystemPackages is false; any whitelisted package; an active device admin unless
     * includeDeviceAdmins; SettingsHelper.isSystemApp unless includeSystemApps. So
     * ignoreSystemPackages=false drops system-flagged apps. Short-circuiting skips the per-package
     * DevicePolicyManager query when includeDeviceAdmins is true.
     */
    private static boolean isExcluded(
            PackageInfo packageInfo,
            boolean ignoreSystemPackages,
            boolean includeDeviceAdmins,
            boolean includeSystemApps) {

        if (!ignoreSystemPackages && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            return true;
        }
        if (isAppWhitelisted(packageInfo.packageName)) {
            return true;
        }
        if (!includeDeviceAdmins && DeviceAdmin.isDeviceAdmin(packageInfo.packageName)) {
            return true;
        }
        return !includeSystemApps && SettingsHelper.isSystemApp(packageInfo.packageName);
    }

    /**
     * Returns null when there is no PackageManager, or when the direct listing throws and the
     * shell fallback finds nothing. Callers treat null as no packages. The size is sent to
     * ErrorReporter on every call.
     */
    public static List<PackageInfo> getAllPackageInfos() {
        PackageManager packageManager = AppClass.getInstance().getPackageManager();
        List<PackageInfo> installedPackages = null;

        if (packageManager != null) {
            try {
                synchronized (lock) {
                    installedPackages = packageManager.getInstalledPackages(0);
                }
            } catch (Exception exception) {
                installedPackages = listPackagesViaShell();
            }
        }
        ErrorReporter.report("getAllPackageInfos size: " + (installedPackages == null ? null : installedPackages.size()));
        return installedPackages;
    }

    /**
     * Each output line looks like "package:name"; the text after the first colon is taken as the
     * name. A line with no colon is used whole, because indexOf gives -1 and substring(0) returns
     * the line. The first name that fails getPackageInfo ends the loop and keeps what was gathered
     * so far. An empty result becomes null.
     */
    private static List<PackageInfo> listPackagesViaShell() {
        List<PackageInfo> installedPackages = new ArrayList<>();
        PackageManager packageManager = AppClass.getInstance().getPackageManager();
        if (packageManager != null) {
            BufferedReader r = null;
            try {
                synchronized (lock) {
                    Process process = Runtime.getRuntime().exec("pm list packages");
                    r = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = r.readLine()) != null) {
                        int pos = line.indexOf(':');
                        String packageName = line.substring(pos + 1);
                        installedPackages.add(packageManager.getPackageInfo(packageName, 0));
                    }
                    // Waiting only after stdout reaches end of stream means the child never blocks
                    // on a full output pipe before it exits.
                    process.waitFor();
                }
            } catch (Exception ignored) {
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        if (installedPackages.isEmpty()) {
            return null;
        } else {
            return installedPackages;
        }
    }

    /**
     * Passes (false, true, true): drops system-flagged and whitelisted packages, keeps device
     * admins and skips the SettingsHelper check. Never returns null.
     */
    public static List<String> getUserPackageNames() {
        List<String> userPackageNames = new ArrayList<>();
        List<PackageInfo> installedPackages = getAllPackageInfos();
        if (installedPackages == null) {
            return userPackageNames;
        }

        for (PackageInfo packageInfo : installedPackages) {
            if (!isExcluded(packageInfo, false, true, true)) {
                userPackageNames.add(packageInfo.packageName);
            }
        }
        return userPackageNames;
    }

    /**
     * Passes (false, false, true): drops system-flagged, whitelisted and device-admin packages.
     */
    public static List<AmApplicationInfo> getInstalledApps() {
        return getFilteredApps(false, false, true);
    }

    /**
     * Returns an empty list when no packages are available. Collections.sort uses
     * AmApplicationInfo's natural ordering (so the type must be Comparable), not labelComparator.
     */
    public static List<AmApplicationInfo> getFilteredApps(boolean ignoreSystemPackages, boolean includeDeviceAdmins, boolean includeSystemApps) {
        List<AmApplicationInfo> applicationInfos = new ArrayList<>();
        List<PackageInfo> installedPackages = getAllPackageInfos();
        if (installedPackages == null) {
            return applicationInfos;
        }

        new StringBuilder("installedPackages: ").append(installedPackages.size());

        PackageManager packageManager = AppClass.getInstance().getPackageManager();
        AmApplicationInfo amApplicationInfo = null;
        for (PackageInfo packageInfo : installedPackages) {
            if (!isExcluded(packageInfo, ignoreSystemPackages, includeDeviceAdmins, includeSystemApps)) {
                amApplicationInfo = new AmApplicationInfo();
                // The keyguard package's label is never loaded, so its record keeps
                // AmApplicationInfo's default appName.
                if (!"com.android.keyguard".equalsIgnoreCase(packageInfo.applicationInfo.packageName)) {
                    amApplicationInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                }
                amApplicationInfo.packageName = packageInfo.packageName;
                amApplicationInfo.versionName = packageInfo.versionName;
                amApplicationInfo.sourceDir = packageInfo.applicationInfo.sourceDir;
                amApplicationInfo.nativeLibraryDir = packageInfo.applicationInfo.nativeLibraryDir;

                applicationInfos.add(amApplicationInfo);
            }
        }

        Collections.sort(applicationInfos);
        return applicationInfos;
    }

    /**
     * Passes (false, true, true), so device-admin apps stay eligible to be shown as running.
     */
    public static List<AmApplicationInfo> getRunningApps() {
        return attachProcessInfo(getFilteredApps(false, true, true));
    }

    /**
     * Returns an empty list when there is no ActivityManager or once AndroidVersion.isBeforeOreo()
     * is false. Above API 22, running services stand in for processes. Below that,
     * getRunningAppProcesses is used. In both branches a record matches when its packageName
     * equals the process name. Matched records are changed in place and added to the result.
     */
    private static List<AmApplicationInfo> attachProcessInfo(List<AmApplicationInfo> amApplicationInfos) {
        Context context = AppClass.getInstance();
        List<AmApplicationInfo> runningApps = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<ActivityManager.RunningServiceInfo> runningServices;
        if (activityManager == null || !AndroidVersion.isBeforeOreo()) {
            return runningApps;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            RuntimeException lastException = null;
            int exceptionCount = 0;
            runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningService : runningServices) {
                String runningServiceName;
                try {
                    runningServiceName = packageManager.getApplicationInfo(runningService.process, 0).loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException nnfe) {
                    runningServiceName = null;
                } catch (RuntimeException re) {
                    Throwable cause = re.getCause();
                    if (cause != null && cause instanceof DeadObjectException) {
                        exceptionCount++;
                        ErrorReporter.report("getRunningProcesses - failed to getApplicationInfo for " + runningService.process + ", number " + exceptionCount + " in the list.");
                        lastException = re;
                    }
                    runningServiceName = null;
                }

                int pid = runningService.pid;
                // A service counts only if its process name resolves as an installed package and
                // it has a real pid.
                if (runningServiceName != null && pid > 0) {
                    for (AmApplicationInfo applicationInfo : amApplicationInfos) {
                        if (runningService.process.equals(applicationInfo.packageName)) {
                            // A package with several services is added once, and the first
                            // matching service's pid and memory win.
                            if (!runningApps.contains(applicationInfo)) {
                                applicationInfo.processName = runningService.process;
                                applicationInfo.pid = pid;
                                applicationInfo.memorySize = getProcessMemory(activityManager, pid);
                                runningApps.add(applicationInfo);
                            }
                        }
                    }
                }
            }
            if (lastException != null) {
                ErrorReporter.report(new RuntimeException("getRunningProcesses - failed to getApplicationInfo. " +
                        "runningServices size:" + runningServices.size() + ", exceptionCount: " + exceptionCount, lastException));
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                    for (AmApplicationInfo applicationInfo : amApplicationInfos) {
                        if (runningAppProcessInfo.processName.equals(applicationInfo.packageName)) {
                            applicationInfo.processName = runningAppProcessInfo.processName;
                            applicationInfo.pid = runningAppProcessInfo.pid;
                            applicationInfo.memorySize = getProcessMemory(activityManager, runningAppProcessInfo.pid);
                            runningApps.add(applicationInfo);
                        }
                    }
                }
            }
        }
        return runningApps;
    }

    /**
     * Converts total PSS from kB to bytes; for example, 51200 kB becomes 52428800. Returns 0 when
     * no info comes back.
     */
    private static Long getProcessMemory(ActivityManager activityManager, int pid) {
        Long memory = 0L;
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memInfo == null || memInfo.length <= 0) {
            return memory;
        }
        Debug.MemoryInfo processMemoryInfo = memInfo[0];
        if (processMemoryInfo == null) {
            return memory;
        } else {
            // Total PSS is reported in kB.
            memory = processMemoryInfo.getTotalPss() * 1024L;
        }
        return memory;
    }

    /**
     * Before API 26 the total is the sum of each app's recorded memorySize. From API 26 it is the
     * rise in available memory measured after the kills; for example, readings of 900 before and
     * 1000 after give 100. Negative totals are clamped to 0 and added to the stored
     * PREF_KEY_MEMORY_BOOSTED value. A null context or list returns 0 without touching
     * preferences.
     */
    public static long killProcesses(Context context, List<AmApplicationInfo> appsToKill) {
        long memBoosted = 0;
        if (context == null || appsToKill == null) {
            return memBoosted;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return memBoosted;
        }

        long availableMemoryBefore = MemoryInfoUtils.getAvailableMemory();
        boolean requiresRecalculating = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

        for (AmApplicationInfo appToKill : appsToKill) {
            // Sends SIGKILL to the pid, then asks ActivityManager to kill the package's background
            // processes. An app listed without a running process has pid 0, which would signal this
            // app's own process group, so only a known pid is signalled.
            if (appToKill.pid > 0) {
                android.os.Process.sendSignal(appToKill.pid, android.os.Process.SIGNAL_KILL);
            }
            activityManager.killBackgroundProcesses(appToKill.packageName);

            if (!requiresRecalculating) {
                memBoosted += appToKill.memorySize;
            }
        }

        if (requiresRecalculating) {
            try {
                // The pause gives the system time to reclaim memory before the second reading. An
                // interrupt only ends the wait early.
                Thread.sleep(300);
            } catch (InterruptedException e) {}
            long availableMemoryAfter = MemoryInfoUtils.getAvailableMemory();
            memBoosted = availableMemoryAfter - availableMemoryBefore;
        }

        memBoosted = Math.max(0, memBoosted);
        AppPreferences.setLongPref(context, "PREF_KEY_MEMORY_BOOSTED",
                AppPreferences.getLongPref(context, "PREF_KEY_MEMORY_BOOSTED") + memBoosted);
        return memBoosted;
    }


    /**
     * Kills every app from MemoryInfoUtils.getInstalledApps except those whose package name is in
     * selectedForBoost; a null selection kills them all. The list is pruned in place through its
     * iterator, so it must support remove.
     */
    public static long killAppsExcept(Context context, List<String> selectedForBoost) {
        long memBoosted = 0;
        List<AmApplicationInfo> installedApps = MemoryInfoUtils.getInstalledApps();
        if (selectedForBoost != null) {
            for (Iterator<AmApplicationInfo> it = installedApps.iterator(); it.hasNext(); ) {
                if (selectedForBoost.contains(it.next().packageName)) {
                    it.remove();
                }
            }
        }

        memBoosted += killProcesses(context, installedApps);

        return memBoosted;
    }

    /**
     * Throws NameNotFoundException for an unknown package instead of returning null.
     */
    public static PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = AppClass.getInstance().getPackageManager();
        PackageInfo packageInfo;
        synchronized (lock) {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        }
        return packageInfo;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Only MODE_ALLOWED counts. MODE_DEFAULT, which defers to the runtime permission, returns
     * false here.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Passes (true, true, true): keeps system-flagged and device-admin packages and skips the
     * SettingsHelper check, but still drops whitelisted ones.
     */
    public static List<AmApplicationInfo> getAllApps() {
        return getFilteredApps(true, true, true);
    }
}
