/*
 * Handles an OAuth token response for a LoginController by storing the parsed tokens in the
 * controller's data holder. With the resulting permanent token it then starts both the user fetch
 * and the device fetch. The user result goes straight to the given UserCreationListener, while
 * only the device result decides what the AuthenticationListener hears.
 */
package unnamed

import android.text.TextUtils
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONObject

internal class LoginResultListener(
    val controller: LoginController,
    val userCreationListener: UserCreationListener, val authenticationListener: AuthenticationListener
) : NetworkResultListener {

    override fun executeOnSuccess(response: JSONObject) {
        if (response != null) {
            OAuthJsonParser.parseToken(response, controller.dataHolder)
            // Without a permanent token after parsing, nothing more runs and the login fails with
            // an empty VolleyError.
            if (!TextUtils.isEmpty(controller.dataHolder.getPermanentAccessToken())) {
                var userController: UserController =
                    UserController(controller.dataHolder.getPermanentAccessToken())

                // The device fetch is started right after this call without waiting for the user
                // result. The two results can therefore arrive in either order, and a user failure
                // does not stop onAuthSuccess.
                userController.fetchUserData(userCreationListener, controller.dataHolder)
                var deviceController = DeviceController(
                    controller.dataHolder.getPermanentAccessToken(),
                    controller.dataHolder
                )
                deviceController.fetchMyDevice(object : DeviceCreationListener {
                    override fun onDeviceCreationSuccess() {
                        authenticationListener.onAuthSuccess()
                    }

                    override fun onDeviceCreationError(error: VolleyError?) {
                        authenticationListener.onAuthError(error ?: VolleyError())
                    }
                })
            } else {
                authenticationListener.onAuthError(VolleyError())
            }
        }
    }

    /**
     * Request errors pass through unchanged, and the UserCreationListener is not called.
     */
    override fun executeOnError(volleyError: VolleyError) {
        authenticationListener.onAuthError(volleyError)
    }

}
