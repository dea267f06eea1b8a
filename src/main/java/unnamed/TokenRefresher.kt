/*
 * Declares the token-refresh call that NetworkManager implements, with results delivered through
 * the listener.
 */
package unnamed

import com.brarilia.oauth2.model.listener.NetworkResultListener

interface TokenRefresher {
    fun refreshToken(refreshToken: String, clientId: String, networkResultListener: NetworkResultListener)
}
