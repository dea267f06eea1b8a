// Stand-in for Google Cloud Messaging's task service (play-services-gcm is not served): each start runs the
// project's runTask on a worker thread with the task's parameters, then the service stops when no run is left.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {
    static final String EXTRA_TAG = "gcm_task_tag";
    static final String EXTRA_EXTRAS = "gcm_task_extras";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract int runTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getStringExtra(EXTRA_TAG), (Bundle) intent.getParcelableExtra(EXTRA_EXTRAS));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runTask(params);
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
