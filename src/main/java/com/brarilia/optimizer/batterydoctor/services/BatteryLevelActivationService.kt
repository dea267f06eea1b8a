/*
 * Keeps a foreground service alive that listens for battery-low and battery-okay broadcasts
 * through BatteryLevelReceiver, but only while ProfileDao reports battery activation. onCreate
 * builds the filter and notification and goes foreground. Each start command either refreshes the
 * receiver registration or stops the service. onDestroy removes the receiver.
 */
package com.brarilia.optimizer.batterydoctor.services

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.brarilia.optimizer.batterydoctor.receivers.BatteryLevelReceiver
import unnamed.AutoOptimizer
import unnamed.ProfileDao
import unnamed.UserStateStore

class BatteryLevelActivationService : Service() {

	companion object {
		val tag: String = BatteryLevelActivationService::class.java.simpleName
	}

	private lateinit var mBatteryLevelFilter: IntentFilter
	private lateinit var mNotificationHelper: AutoOptimizer

	private val batteryLevelReceiver: BatteryLevelReceiver = BatteryLevelReceiver()

	override fun onCreate() {
		super.onCreate()
		mNotificationHelper = AutoOptimizer(this)
		// One filter carries both actions, so the receiver hears the battery dropping low and
		// recovering.
		mBatteryLevelFilter = IntentFilter(Intent.ACTION_BATTERY_LOW)
		mBatteryLevelFilter.addAction(Intent.ACTION_BATTERY_OKAY)

		startForegroundNotification()
	}

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		super.onStartCommand(intent, flags, startId)

		if (ProfileDao.hasBatteryActivation()) {
			startForegroundNotification()
			// A later start command finds it registered already; it is registered once.
			UserStateStore.unregisterReceiverSafely(this, batteryLevelReceiver)
			// Unregistering just before this call keeps repeated start commands from stacking
			// registrations.
			registerReceiver(batteryLevelReceiver, mBatteryLevelFilter)

		} else {
			stopForeground(true)
			stopSelf()
		}

		return Service.START_STICKY
	}

	override fun onDestroy() {
		super.onDestroy()
		UserStateStore.unregisterReceiverSafely(this, batteryLevelReceiver)
	}

	private fun startForegroundNotification() {
		val notification = mNotificationHelper.buildNotification()
		startForeground(AutoOptimizer.NOTIFICATION_ID, notification)
	}


}
