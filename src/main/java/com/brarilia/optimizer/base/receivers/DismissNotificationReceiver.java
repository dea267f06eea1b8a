/*
 * Builds the delete intent for notifications and records an analytics event when it fires.
 */
package com.brarilia.optimizer.base.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Analytics;
import unnamed.AnalyticsEvents;

/**
 * Receives the delete intent of a notification the user swiped away and tracks it.
 */
public class DismissNotificationReceiver extends BroadcastReceiver {

    /**
     * The intent carries no extras, so the request code is what tells two such PendingIntents
     * apart; with FLAG_UPDATE_CURRENT a repeated code reuses the existing one.
     */
    public static PendingIntent createDismissIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, DismissNotificationReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every dismissal logs the same event, whichever notification it came from.
        Analytics.trackEventWithSection(AnalyticsEvents.notification, "Notification Dismissed");
    }
}
