/*
 * Runs as a foreground service that listens for screen-off broadcasts and starts BoostService with
 * the boost-on-sleep action while the "pref_onsleep_clean_enabled" preference is on. onCreate
 * builds the notification and goes foreground at once. Each start command re-reads the preference.
 * If it is on, the receiver is registered the first time; if it is off, the service stops itself.
 * The receiver checks the preference again on every broadcast, so turning the preference off stops
 * boosts even before the service is stopped.
 */
package com.brarilia.optimizer.base.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import unnamed.AutoOptimizer
import unnamed.PreferenceDefaults
import unnamed.UserStateStore

class BoostOnSleepService : Service() {

	companion object {
		val tag = BoostOnSleepService::class.java.simpleName
	}

	private val screenOffFilter: IntentFilter = IntentFilter(Intent.ACTION_SCREEN_OFF)
	private lateinit var autoOptimizer: AutoOptimizer
	/**
	 * Set when screenOffReceiver is registered; it guards against registering the receiver a
	 * second time.
	 */
	private var receiverRegistered = false

	private val screenOffReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (isCleanOnSleepEnabled()) {
				BoostService.start(context, BoostService.ACTION_BOOST_ON_SLEEP)
			}
		}
	}

	override fun onCreate() {
		super.onCreate()
		autoOptimizer = AutoOptimizer(this)
		// The service goes foreground here, before any start command arrives.
		startForegroundNotification()
	}

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		super.onStartCommand(intent, flags, startId)

		if (isCleanOnSleepEnabled()) {
			startForegroundNotification()
			// Registered once, so repeated start commands do not boost twice per screen-off.
			if (!receiverRegistered) {
				registerReceiver(screenOffReceiver, screenOffFilter)
				receiverRegistered = true
			}
		} else {
			stopForeground(true)
			stopSelf()
		}
		// START_STICKY asks the system to recreate the service after killing it, which re-runs
		// this preference check.
		return Service.START_STICKY
	}

	override fun onDestroy() {
		super.onDestroy()
		UserStateStore.unregisterReceiverSafely(this, screenOffReceiver)
	}

	private fun startForegroundNotification() {
		val notification = autoOptimizer.buildNotification()
		startForeground(AutoOptimizer.NOTIFICATION_ID, notification)
	}

	fun isCleanOnSleepEnabled(): Boolean = PreferenceDefaults.getPreference(this, "pref_onsleep_clean_enabled")
}
