/*
 * Receives a broadcast and, for the pocket-reminder action only, posts the notification built by
 * PocketDetection and records an analytics event labelled with analyticsLabel.
 */
package com.brarilia.optimizer.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.Analytics
import unnamed.AnalyticsEvents
import unnamed.NotificationHelper
import unnamed.PocketDetection

class NotificationAlarmReceiver: BroadcastReceiver(){

    companion object {
        private val TAG = NotificationAlarmReceiver::class.java.simpleName
    }

    private val analyticsLabel = "Gesture Reminder Shown"

    override fun onReceive(context: Context, intent: Intent?) {
        //Get the intent passed and do according to its action
        if (intent == null) {
            return
        }
        val receiverAction = intent.action

        // Every other action, and a null intent, is ignored.
        if ("brarilia.action.SHOW_POCKET_REMINDER_NOTIF" == receiverAction) {
            val notification = PocketDetection(context).createPocketNotification()
            // The same fixed id is passed on every delivery.
            NotificationHelper.getInstance(context).notify(86749, notification)
            Analytics.trackEventWithSection(AnalyticsEvents.notification, analyticsLabel)
        }
    }
}
