/*
 * Starts the token refresh and hardware-id moves used during account migration, and keeps no state
 * of its own beyond a log tag. refreshToken sends the refresh request through NetworkManager with
 * a TokenUpdateListener. That listener stores the response in the given OAuthDataHolder as a
 * permanent or an anonymous token, depending on its flag, and then reports to the
 * RefreshTokenListener. migrateHardwareId asks DeviceController to move the stored device to a new
 * hardware id, and a MigrationDeviceListener reports the outcome.
 */
package unnamed

import android.text.TextUtils
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.OAuthMigrationListener
import com.brarilia.oauth2.model.listener.RefreshTokenListener
import org.json.JSONObject

class MigrationController {
    private val TAG = "MigrationController"

    /**
     * refresh the token
     *
     * @param refreshToken          old token for refresh
     * @param refreshTokenListener  listener for refresh token result
     * @param usePermanentToken whether we will use permanent token after refresh flow
     */
    fun refreshToken(
        refreshToken: String, usePermanentToken: Boolean,
        dataHolder: OAuthDataHolder,
        refreshTokenListener: RefreshTokenListener
    ) {
        val listener = TokenUpdateListener(
            usePermanentToken,
            dataHolder,
            refreshTokenListener
        )
        // The client type sent with the refresh comes from OAuthManager.ClientType.clientType, not
        // from the caller.
        NetworkManager.refreshToken(refreshToken, OAuthManager.ClientType.clientType, listener)
    }

    // Moves the registered device over to the new hardware id.
    fun migrateHardwareId(
        accessToken: String,
        newHardwareId: String,
        dataHolder: OAuthDataHolder,
        listener: OAuthMigrationListener?
    ) {
        // The device to move is identified by the id already stored in the data holder, not by a
        // parameter.
        val deviceId = dataHolder.getOEdeviceId()
        val deviceController = DeviceController(accessToken, dataHolder)
        deviceController.updateHardwareId(
            deviceId,
            newHardwareId,
            MigrationDeviceListener(this, listener, accessToken)
        )
    }

    public class TokenUpdateListener(
        val usePermanentToken: Boolean,
        val dataHolder: OAuthDataHolder, val refreshTokenListener: RefreshTokenListener
    ) : NetworkResultListener {

        override fun executeOnSuccess(response: JSONObject) {
            if (usePermanentToken) {
                OAuthJsonParser.parseToken(response, dataHolder)

                // In the permanent branch, success requires that parsing left a non-empty
                // permanent token in the holder; otherwise the error is reported with a null
                // VolleyError.
                if (!TextUtils.isEmpty(dataHolder.getPermanentAccessToken())) {
                    refreshTokenListener.onRefreshTokenSuccess(dataHolder)
                } else {
                    refreshTokenListener.onRefreshTokenError(null)
                }
            } else {
                // In the anonymous branch, success is reported right after parsing, without
                // checking that any token was stored.
                OAuthJsonParser.parseAnonymousToken(response, dataHolder)
                refreshTokenListener.onRefreshTokenSuccess(dataHolder)
            }
        }

        /**
         * Network or HTTP errors from the refresh request are passed to the listener as they are.
         */
        override fun executeOnError(error: VolleyError) {
            refreshTokenListener.onRefreshTokenError(error)
        }
    }
}
