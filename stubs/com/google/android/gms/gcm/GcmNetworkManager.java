// Stand-in for Google Cloud Messaging's task scheduler (play-services-gcm is not served): a scheduled task whose
// window starts now starts its GcmTaskService at once with the task's tag and extras; one whose window starts later
// is set as an alarm (AlarmManager) that starts the service then.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;
    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(OneoffTask task) {
        Intent intent = new Intent(context, task.service)
                .putExtra(GcmTaskService.EXTRA_TAG, task.tag)
                .putExtra(GcmTaskService.EXTRA_EXTRAS, task.extras);
        // The task's requirements and window end are never checked, unlike GcmNetworkManager,
        // which waits for them.
        if (task.windowStart == 0) {
            context.startService(intent);
        } else {
            GcmTaskService.startLater(context, intent, task.windowStart);
        }
    }
}
