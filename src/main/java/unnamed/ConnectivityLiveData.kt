/*
 * Publishes whether a network is available as a LiveData Boolean: true when the connectivity
 * callback reports a network and false when one is lost. The callback is registered only while the
 * LiveData has active observers and is unregistered when they go away. On Android N and later it
 * follows the default network; on older versions it uses a request with default settings.
 */
package unnamed

import android.app.Application
import android.arch.lifecycle.LiveData
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build

class ConnectivityLiveData private constructor(private val connectivityManager: ConnectivityManager) : LiveData<Boolean>() {
    private val tag = ConnectivityLiveData::class.java.simpleName

    // Set on activation so that the first onAvailable after registering is not dispatched
    private var skipNextAvailable: Boolean = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network?) {
            // If no network comes up at registration, the flag stays set and the first later
            // onAvailable is the one dropped.
            if (skipNextAvailable) {
                skipNextAvailable = false
                return
            }
            dispatchValue(true)
        }

        override fun onLost(network: Network?) {
            dispatchValue(false)
        }
    }

    constructor(application: Application) : this(application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    private fun dispatchValue(value: Boolean) {
        // postValue may be called from any thread, and the network callbacks are not guaranteed to
        // run on the main thread.
        postValue(value)
    }

    override fun onActive() {
        super.onActive()
        skipNextAvailable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        }
    }

    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
