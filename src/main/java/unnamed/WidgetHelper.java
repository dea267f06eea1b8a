/*
 * Builds and refreshes the home screen widget image, stores the widget's active flag in
 * preferences, and estimates whether a home launcher is in the foreground. Two badge bitmaps are
 * kept in static fields: buildRemoteViews recycles the old ones and draws new ones, refreshWidget
 * reuses the inactive one, and recycleBitmaps frees them. The launcher package list is resolved on
 * first use and cached until recycleBitmaps clears it.
 */
package unnamed;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.widget.RemoteViews;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.widget.OneTapWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class WidgetHelper {

    private static final String TAG = "acf";

    /**
     * Cached badge bitmaps from the last buildRemoteViews call. They are null before the first
     * call and after recycleBitmaps.
     */
    private static Bitmap activeIcon = null;
    private static Bitmap inactiveIcon = null;
    /**
     * Packages that answer the MAIN/HOME intent, stored together with our own package name; both
     * are filled on the first isHomeScreenForeground call.
     */
    private static List<String> homeLauncherPackages;
    private static String ownPackageName;

    /**
     * Synchronized on the class, as are the other builder and refreshWidget, so bitmap swaps among
     * these three do not interleave.
     */
    public synchronized static RemoteViews buildRemoteViews(Context context, boolean active) {

        recycleBitmap(activeIcon);
        recycleBitmap(inactiveIcon);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        final BadgeDrawable badgeDrawable = new BadgeDrawable(context);

        // The active bitmap is captured before the gray filter and title text are applied, so only
        // the inactive one shows them.
        activeIcon = badgeDrawable.toBitmap();
        badgeDrawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.LIGHTEN));
        badgeDrawable.setText(context.getString(R.string.about_title));
        inactiveIcon = badgeDrawable.toBitmap();

        remoteViews.setImageViewBitmap(R.id.widget_image_view, active ? activeIcon : inactiveIcon);

        return remoteViews;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public synchronized static RemoteViews buildRemoteViews(Context context, boolean active, int availableStoragePercent, int availableMemoryPercent) {

        recycleBitmap(activeIcon);
        recycleBitmap(inactiveIcon);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        final ProgressBadgeDrawable badgeDrawable = new ProgressBadgeDrawable(context, availableStoragePercent, availableMemoryPercent);

        // Same active-then-inactive order as the other overload, drawn from a badge that also
        // carries the storage and memory percentages.
        activeIcon = badgeDrawable.toBitmap();
        badgeDrawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.LIGHTEN));
        badgeDrawable.setText(context.getString(R.string.about_title));
        inactiveIcon = badgeDrawable.toBitmap();

        remoteViews.setImageViewBitmap(R.id.widget_image_view, active ? activeIcon : inactiveIcon);

        return remoteViews;
    }

    public synchronized static void refreshWidget(Context context) {

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        // Reuses the inactive bitmap cached by the last build. partiallyUpdateAppWidget merges
        // only this image change into every OneTapWidgetProvider instance.
        remoteViews.setImageViewBitmap(R.id.widget_image_view, inactiveIcon);
        final ComponentName appComponentName = new ComponentName(context, OneTapWidgetProvider.class);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appComponentName), remoteViews);
    }

    public static boolean isWidgetActive(Context context) {
        // Stored under key_widget_active; defaults to inactive when never set.
        return AppPreferences.getBooleanPref(context, "key_widget_active", false);
    }

    public static void setWidgetActive(Context context, boolean active) {
        AppPreferences.setBooleanPref(context, "key_widget_active", active);
    }

    /**
     * true daca suntem pe ecranul principal
     */
    @SuppressWarnings("deprecation")
    public static boolean isHomeScreenForeground(Context context) {

        // The HOME intent is queried once. Later calls reuse the list until recycleBitmaps resets
        // it to null.
        if (homeLauncherPackages == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            homeLauncherPackages = new ArrayList<>(resolveInfos.size());
            for (int i = 0; i < resolveInfos.size(); i++) {
                homeLauncherPackages.add(resolveInfos.get(i).activityInfo.packageName);
            }

            ownPackageName = context.getPackageName();
        }

        List<String> homePackages = homeLauncherPackages;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as our own package, so if nothing else is found, the answer depends on whether
        // our package is a launcher.
        String topProcess = ownPackageName;

        // Above KitKat the process importance list is used. At KitKat and below, the top running
        // task is read directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
            if (appProcessInfos != null && appProcessInfos.size() > 0) {
                // The process of foreground importance is taken as the foreground one: the list is
                // in no set order, and from Android 5.1 it holds only our own processes.
                for (ActivityManager.RunningAppProcessInfo foregroundAppProcessInfo : appProcessInfos) {
                    if (foregroundAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        topProcess = foregroundAppProcessInfo.processName;
                        break;
                    }
                }

                // When our own process is in the foreground, or none is, the top task's activity
                // decides instead, so a launcher activity on top still counts as home.
                if (topProcess != null && topProcess.equalsIgnoreCase(ownPackageName)) {
                    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

                    if (tasks != null && tasks.size() > 0) {
                        ComponentName topActivityComponentName = tasks.get(0).topActivity;
                        if (topActivityComponentName != null) {
                            topProcess = topActivityComponentName.getPackageName();
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                topProcess = tasks.get(0).topActivity.getPackageName();
            }
        }

        // True only when the chosen package is one of the cached launcher packages. For example,
        // if our process is in the foreground and the top task's activity belongs to a launcher
        // package, the result is true.
        return homePackages.contains(topProcess);
    }

    public static void recycleBitmaps() {

        recycleBitmap(activeIcon);
        recycleBitmap(inactiveIcon);
        activeIcon = null;
        inactiveIcon = null;
        // Clearing the launcher list forces a fresh HOME query on the next foreground check, and
        // ownPackageName is refreshed then too.
        homeLauncherPackages = null;
    }

    /**
     * Returnează procentul dat de raportul {@code part/total}, trunchiat la întreg, sau 0 dacă {@code total} nu e pozitiv.
     * <p>
     * De exemplu <code>100/500 = 20</code>, iar <code>20/300 = 6</code>.
     */
    public static int percent(long part, long total) {
        // part * 100 is computed in long before dividing, then cast. For example, part 3 and total
        // 2 give 150, and a negative part gives a negative result.
        return (total > 0) ? (int) ((part * 100) / total) : 0;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap is
        // harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
