// Stand-in for Google Cloud Messaging's task service (play-services-gcm is not served): each start runs the
// project's runTask on a worker thread with the task's parameters, then the service stops when no run is left. A run
// that returns RESULT_RESCHEDULE is set again as an alarm after a back-off (30 s, doubled on each retry).
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {
    static final String EXTRA_TAG = "gcm_task_tag";
    static final String EXTRA_EXTRAS = "gcm_task_extras";
    private static final String EXTRA_BACKOFF = "gcm_task_backoff_seconds";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract int runTask(TaskParams params);

    /** Sets the task's start as an alarm the given seconds from now; a task of the same tag replaces it. */
    static void startLater(Context context, Intent intent, long seconds) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
                PendingIntent.getService(context, intent.getStringExtra(EXTRA_TAG).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getStringExtra(EXTRA_TAG), (Bundle) intent.getParcelableExtra(EXTRA_EXTRAS));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (runTask(params) == GcmNetworkManager.RESULT_RESCHEDULE) {
                        int backoff = intent.getIntExtra(EXTRA_BACKOFF, 30);
                        startLater(GcmTaskService.this, new Intent(intent).putExtra(EXTRA_BACKOFF, backoff * 2), backoff);
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
