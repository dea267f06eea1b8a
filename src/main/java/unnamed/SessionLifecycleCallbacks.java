/*
 * Records a session event on activity start, resume, pause and stop, and drives an
 * ActivityTimeoutMonitor. A pause schedules the monitor's timeout task 5000 ms later, and a resume
 * cancels it. Creation records nothing.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class SessionLifecycleCallbacks extends LifecycleManager.ActivityLifecycleCallbacks {

    private final EventRecorder eventRecorder;
    private final ActivityTimeoutMonitor timeoutMonitor;

    public SessionLifecycleCallbacks(EventRecorder eventRecorder, ActivityTimeoutMonitor timeoutMonitor) {
        this.eventRecorder = eventRecorder;
        this.timeoutMonitor = timeoutMonitor;
    }

    @Override
    public final void onActivityCreated(Activity activity) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.eventRecorder.record(activity, SessionEvents.EventType.START);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.eventRecorder.record(activity, SessionEvents.EventType.RESUME);
        ActivityTimeoutMonitor activityTimeoutMonitor = this.timeoutMonitor;
        activityTimeoutMonitor.paused = false;
        // getAndSet(null) takes the pending future exactly once, and cancel(false) stops it
        // without interrupting it if it has already started.
        ScheduledFuture pendingTimeout = activityTimeoutMonitor.pendingTimeout.getAndSet(null);
        if (pendingTimeout != null) {
            pendingTimeout.cancel(false);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.eventRecorder.record(activity, SessionEvents.EventType.PAUSE);
        ActivityTimeoutMonitor activityTimeoutMonitor = this.timeoutMonitor;
        // Nothing is scheduled when the monitor is disabled or already paused, so back-to-back
        // pauses do not stack timeouts.
        if (activityTimeoutMonitor.enabled && !activityTimeoutMonitor.paused) {
            try {
                activityTimeoutMonitor.paused = true;
                // The future is stored only if none is held. If the executor rejects the task,
                // paused stays true and nothing is pending.
                activityTimeoutMonitor.pendingTimeout.compareAndSet(null, activityTimeoutMonitor.executor.schedule(new ActivityTimeoutMonitor$1(activityTimeoutMonitor), 5000, TimeUnit.MILLISECONDS));
                return;
            } catch (RejectedExecutionException e) {
                LoggerProvider.getLogger();
                return;
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.eventRecorder.record(activity, SessionEvents.EventType.STOP);
    }

}
