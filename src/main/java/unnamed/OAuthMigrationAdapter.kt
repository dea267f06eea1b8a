/*
 * Bridges migration results to an init listener. Success drops the token and reports plain init
 * success, and each error overload forwards the same arguments to the matching init error.
 */
package unnamed

import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.OAuthMigrationListener
import com.brarilia.oauth2.model.listener.OauthInitListener

class OAuthMigrationAdapter (
    private val listener: OauthInitListener
) : OAuthMigrationListener {

    override fun oauthMigrationListenerSuccess(oAuthToken: String) {
        listener.onInitSuccess()
    }

    override fun oauthMigrationListenerError(error: VolleyError?) {
        listener.onInitError(error)
    }

    override fun oauthMigrationListenerError(error: VolleyError, type: String) {
        listener.onInitError(error, type)
    }
}
