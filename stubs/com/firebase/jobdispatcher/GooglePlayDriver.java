// Stand-in for Firebase JobDispatcher (not served): the driver that hands jobs to the platform; here the platform's AlarmManager and services.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
