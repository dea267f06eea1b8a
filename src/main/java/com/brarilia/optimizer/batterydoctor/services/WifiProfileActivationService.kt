/*
 * Runs as a foreground LifecycleService that observes ConnectivityLiveData while ProfileDao
 * reports wifi activation. Whenever the live data reports a network as available, it asks
 * ProfileManager to activate a profile for that network. If wifi activation is off at a start
 * command, the service stops itself.
 */
package com.brarilia.optimizer.batterydoctor.services

import android.app.Service
import android.arch.lifecycle.LifecycleService
import android.arch.lifecycle.Observer
import android.content.Intent
import unnamed.AutoOptimizer
import unnamed.ConnectivityLiveData
import unnamed.ProfileDao
import unnamed.ProfileManager

class WifiProfileActivationService : LifecycleService(), Observer<Boolean> {

	companion object {
		val tag: String = WifiProfileActivationService::class.java.simpleName
	}

	private lateinit var mNotificationHelper: AutoOptimizer
	private lateinit var mConnectivityLiveData: ConnectivityLiveData


	override fun onCreate() {
		super.onCreate()
		mConnectivityLiveData = ConnectivityLiveData(application)
		mNotificationHelper = AutoOptimizer(this)
		startForegroundNotification()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		super.onStartCommand(intent, flags, startId)

		if (ProfileDao.hasWifiActivation()) {
			startForegroundNotification()
			// The service is both the lifecycle owner and the observer. Observing again with the
			// same pair on a later start command is accepted by LiveData.
			mConnectivityLiveData.observe(this, this)
		} else {
			stopForeground(true)
			stopSelf()
		}
		return Service.START_STICKY
	}

	override fun onDestroy() {
		super.onDestroy()
		// The observer is removed so that no connectivity callback reaches a destroyed service.
		mConnectivityLiveData.removeObservers(this)
	}

	private fun startForegroundNotification() {
		val notification = mNotificationHelper.buildNotification()
		startForeground(AutoOptimizer.NOTIFICATION_ID, notification)
	}

	override fun onChanged(networkAvailable: Boolean?) {
		// A null or false value does nothing. Profiles are only activated when a network becomes
		// available.
		if (networkAvailable == true) {
			ProfileManager.activateProfileBasedOnNetwork(this)
		}
	}
}
