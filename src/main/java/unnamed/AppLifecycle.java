/*
 * Keeps a process-wide lifecycle, based on counts of started and resumed activities, and publishes
 * it through a LifecycleRegistry. init must run first: it creates the Handler, moves the registry
 * to ON_CREATE and registers the tracker. The counts rise through activityCallbacks and fall
 * through the tracker. ON_PAUSE and ON_STOP fire only after the last activity pauses and
 * stopRunnable runs. ON_START and ON_RESUME fire again on the first start or resume after that.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public final class AppLifecycle implements LifecycleOwner {
    private static final AppLifecycle INSTANCE = new AppLifecycle();
    Handler handler;
    final LifecycleFragment.LifecycleListener activityCallbacks = new LifecycleFragment.LifecycleListener() {
        @Override
        public final void onStartEvent() {
            startedCount++;
            // Only the first started activity after a dispatched stop emits ON_START; wasStopped
            // starts true, so the first start after init emits it too.
            if (startedCount == 1 && wasStopped) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                wasStopped = false;
            }
        }

        @Override
        public final void onResumeEvent() {
            resumedCount++;
            if (resumedCount == 1) {
                if (wasPaused) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    wasPaused = false;
                    return;
                }
                // No pause was dispatched yet because this resume came within the delay, so
                // cancelling the pending stopRunnable suppresses both ON_PAUSE and ON_STOP.
                handler.removeCallbacks(stopRunnable);
            }
        }
    };
    final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    int resumedCount = 0;
    Runnable stopRunnable = new Runnable() {
        @Override
        public final void run() {
            // Rechecks the count because an activity may have resumed after the runnable was
            // posted.
            if (resumedCount == 0) {
                wasPaused = true;
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }
            dispatchStopIfIdle();
        }
    };
    int startedCount = 0;
    boolean wasPaused = true;
    boolean wasStopped = true;

    private AppLifecycle() {
    }

    public static void init(Context context) {
        AppLifecycle appLifecycle = INSTANCE;
        // new Handler() binds to the calling thread's Looper, so init needs a thread with one;
        // stopRunnable is posted there.
        appLifecycle.handler = new Handler();
        appLifecycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(appLifecycle));
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    final void dispatchStopIfIdle() {
        // Requires both no started activities and a dispatched pause, so ON_STOP is not sent while
        // a pause is still pending.
        if (startedCount == 0 && wasPaused) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            wasStopped = true;
        }
    }
}
