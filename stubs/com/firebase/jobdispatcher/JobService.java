// Stand-in for Firebase JobDispatcher (not served): a service that runs the project's onStartJob on the main thread for each start, and stops once
// every run has called jobFinished (or had nothing left to do). A run that asks to be rescheduled is set again
// after its retry strategy's back-off.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {
    private static final String EXTRA_TAG = "job_tag";
    private static final String EXTRA_EXTRAS = "job_extras";
    private static final String EXTRA_BACKOFF = "job_backoff_seconds";
    private final Map<JobParameters, Integer> running = new HashMap<>();
    private final Map<JobParameters, Integer> backoffs = new HashMap<>();

    static Intent intentFor(Context context, Job job) {
        return new Intent(context, job.service)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_EXTRAS, job.extras)
                .putExtra(EXTRA_BACKOFF, job.retryStrategy.initialBackoffSeconds);
    }

    public abstract boolean onStartJob(JobParameters job);

    /**
     * Never called by this stub; the library calls it when a running job must stop.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JobParameters job = new JobParameters(intent.getStringExtra(EXTRA_TAG), (Bundle) intent.getParcelableExtra(EXTRA_EXTRAS));
        running.put(job, startId);
        backoffs.put(job, intent.getIntExtra(EXTRA_BACKOFF, 30));
        if (!onStartJob(job)) {
            finish(job);
        }
        return START_NOT_STICKY;
    }

    /**
     * Waits 30, 60, 120 s and so on, doubling without limit; the library's default stops at 3600
     * s. A job no longer running is not rescheduled.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (needsReschedule && running.containsKey(job)) {
            int backoff = backoffs.get(job);
            Intent again = new Intent(this, getClass())
                    .putExtra(EXTRA_TAG, job.getTag())
                    .putExtra(EXTRA_EXTRAS, job.getExtras())
                    .putExtra(EXTRA_BACKOFF, backoff * 2);
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoff * 1000L,
                    PendingIntent.getService(this, job.getTag().hashCode(), again, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        finish(job);
    }

    private void finish(JobParameters job) {
        Integer startId = running.remove(job);
        backoffs.remove(job);
        if (startId != null) {
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
