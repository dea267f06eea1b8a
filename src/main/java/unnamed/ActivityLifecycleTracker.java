package unnamed;

import android.app.Activity;
import android.os.Bundle;

final class ActivityLifecycleTracker extends ActivityLifecycleCallbacks {
    final AppLifecycle appLifecycle;

    ActivityLifecycleTracker(AppLifecycle appLifecycle2) {
        appLifecycle = appLifecycle2;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Start and resume counts come from the attached fragment; stop and pause come from these
        // callbacks.
        LifecycleFragment.getFragment(activity).listener = appLifecycle.activityCallbacks;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        AppLifecycle appLifecycle2 = appLifecycle;
        appLifecycle2.startedCount--;
        appLifecycle2.dispatchStopIfIdle();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        AppLifecycle appLifecycle2 = appLifecycle;
        appLifecycle2.resumedCount--;
        if (appLifecycle2.resumedCount == 0) {
            // Pause is checked 700 ms after the last activity pauses, not right away.
            appLifecycle2.handler.postDelayed(appLifecycle2.stopRunnable, 700);
        }
    }
}
