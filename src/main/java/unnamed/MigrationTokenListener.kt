package unnamed

import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.OAuthMigrationListener
import com.brarilia.oauth2.model.listener.RefreshTokenListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONObject

// Continues the account migration once the token refresh is done: creates the user and the device,
// then moves the device to the new hardware id if one was given.
public class MigrationTokenListener(
    private val migrationController: MigrationController,
    private val newHardwareId: String?,
    private val listener: OAuthMigrationListener?
) :
    RefreshTokenListener {
    /**
     * Prefers the permanent access token and falls back to the anonymous one when the permanent
     * one is empty.
     */
    override fun onRefreshTokenSuccess(dataHolder: OAuthDataHolder) {
        val userAccessToken: String =
            if (dataHolder.getPermanentAccessToken().isEmpty()
            ) dataHolder.getAnonymousAccessToken() else dataHolder.getPermanentAccessToken()
        val userController = UserController(userAccessToken)
        userController.fetchUserData(object : UserCreationListener {

            override fun onUserCreationSuccess(userData: JSONObject?) {

                val deviceController = DeviceController(userAccessToken, dataHolder)
                deviceController.fetchMyDevice(object : DeviceCreationListener {
                    override fun onDeviceCreationSuccess() {
                        // With a null newHardwareId there is nothing to move either, so the flow
                        // ends after device creation as a success.
                        if (newHardwareId != null) {
                            // When the hardware id is unchanged there is nothing to move, so this
                            // counts as success with the token used here.
                            if (newHardwareId != dataHolder.getHardwareId()) {
                                migrationController.migrateHardwareId(
                                    userAccessToken,
                                    newHardwareId,
                                    dataHolder,
                                    listener
                                )
                            } else {
                                listener?.oauthMigrationListenerSuccess(userAccessToken)
                            }
                        } else {
                            listener?.oauthMigrationListenerSuccess(userAccessToken)
                        }
                    }

                    override fun onDeviceCreationError(error: VolleyError?) {
                        // The step string says which stage failed: token refresh, user
                        // creation, device creation, or "migrate_hardware_id" from
                        // MigrationDeviceListener. A null error (an invalid answer) is reported too.
                        listener?.oauthMigrationListenerError(
                            error ?: VolleyError(),
                            "migrate_old_account_create_device"
                        )

                    }
                })

            }

            // A null error (an invalid answer) is reported as an empty VolleyError.
            override fun onUserCreationError(error: VolleyError?) {
                listener?.oauthMigrationListenerError(error ?: VolleyError(), "migrate_old_account_create_user")

            }
        }, dataHolder)
    }

    /**
     * A null error, which TokenUpdateListener sends when no permanent token was stored, reaches the
     * listener as an empty VolleyError.
     */
    override fun onRefreshTokenError(error: VolleyError?) {
        listener?.oauthMigrationListenerError(error ?: VolleyError(), "migrate_old_account_token_refresh")
    }
}
