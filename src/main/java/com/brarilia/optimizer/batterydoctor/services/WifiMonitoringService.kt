/*
 * Registers a ConnectivityChangeReceiver for connectivity broadcasts on the first start command
 * and unregisters it when the service is destroyed. This service does not go foreground.
 */
package com.brarilia.optimizer.batterydoctor.services

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import com.brarilia.optimizer.batterydoctor.receivers.ConnectivityChangeReceiver
import unnamed.AppPreferences

class WifiMonitoringService : Service() {

	private val tag = WifiMonitoringService::class.java.simpleName
	private var connectivityReceiver: ConnectivityChangeReceiver? = null

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// The null check means only the first start command marks the receiver event in
		// AppPreferences and registers the receiver.
		if (connectivityReceiver == null) {
			AppPreferences.setReceiverEventTriggered(this, true)
			connectivityReceiver = ConnectivityChangeReceiver()
			registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
		}
		return Service.START_STICKY
	}

	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	override fun onDestroy() {
		// Unregisters only if a receiver was actually registered.
		connectivityReceiver?.let { unregisterReceiver(it) }
		super.onDestroy()
	}

}
