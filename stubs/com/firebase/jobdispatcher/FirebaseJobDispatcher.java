// Stand-in for Firebase JobDispatcher (not served): a job whose window starts now starts its service at once; a later or recurring one is set as an
// alarm (AlarmManager) that starts the service when the window opens, again every window for a recurring job.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Always returns success; windowEnd is not used, and a recurring job repeats every windowStart
     * seconds, at least one minute, where the library runs each job between windowStart and
     * windowEnd.
     */
    public int schedule(Job job) {
        Intent intent = JobService.intentFor(context, job);
        long delayMillis = job.trigger.windowStart * 1000L;
        if (delayMillis == 0 && !job.recurring) {
            context.startService(intent);
        } else {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent operation = PendingIntent.getService(context, job.tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long first = SystemClock.elapsedRealtime() + delayMillis;
            if (job.recurring) {
                alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, Math.max(delayMillis, 60_000L), operation);
            } else {
                alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, operation);
            }
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException();
        }
    }

    public static class ScheduleFailedException extends RuntimeException {
    }
}
