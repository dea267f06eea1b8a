/*
 * Feeds activity lifecycle callbacks into the shared AppLifecycle counters. Creating an activity
 * attaches the app-wide listener to its LifecycleFragment, and stopping one lowers the started
 * count and may dispatch ON_STOP. Pausing the last resumed activity schedules the delayed pause
 * check.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

final class ActivityLifecycleTracker extends ActivityLifecycleCallbacks {
    final AppLifecycle appLifecycle;

    ActivityLifecycleTracker(AppLifecycle appLifecycle) {
        this.appLifecycle = appLifecycle;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        LifecycleFragment.getFragment(activity).listener = appLifecycle.activityCallbacks;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        appLifecycle.startedCount--;
        appLifecycle.dispatchStopIfIdle();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        appLifecycle.resumedCount--;
        if (appLifecycle.resumedCount == 0) {
            // The 700 ms delay gives a quick switch between activities time to resume another one,
            // whose onResumeEvent then removes stopRunnable before it runs.
            appLifecycle.handler.postDelayed(appLifecycle.stopRunnable, 700);
        }
    }
}
