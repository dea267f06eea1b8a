/*
 * Handles the reply to a user-registration request and then signs the new user in. On a reply that
 * passes validation, it saves the user data in the data holder, reports creation success and
 * starts an email login through LoginController with the same email and password, passing along
 * the caller's authentication listener. Replies that fail validation and network errors both go to
 * the user creation listener's error callback. The nested RegisterResultListener reads the
 * credentials, listeners and tablet flag through its controller reference.
 */
package unnamed

import com.android.volley.VolleyError
import com.brarilia.oauth2.model.User
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONObject

class OAuthRegisterController(
    internal val anonymousUser: User,
    internal val email: String,
    internal val password: String,
    private val authenticationListener: AuthenticationListener,
    private val userCreationListener: UserCreationListener,
    private val dataHolder: OAuthDataHolder,
    private val isTablet: Boolean
) {
    private val tag = "OAuthRegisterController"

    class RegisterResultListener internal constructor(private val controller: OAuthRegisterController) : NetworkResultListener {
        override fun executeOnSuccess(response: JSONObject) {
            StringBuilder().append("response=").append(response.toString())
            if (OAuthJsonParser.isValidResponse(response)) {
                // User data is saved and success is reported before the login starts, so any later
                // login failure arrives after registration success was already signalled.
                controller.dataHolder.saveUserData(response.toString())
                controller.userCreationListener.onUserCreationSuccess()
                LoginController(controller.dataHolder, controller.isTablet)
                    .loginWithEmail(
                        controller.email,
                        controller.password,
                        null,
                        false,
                        null,
                        controller.authenticationListener,
                        object : UserCreationListener {
                            // Success from the login-side listener is dropped; only its errors are
                            // forwarded to the registration listener.
                            override fun onUserCreationSuccess(response: JSONObject?) = Unit
                            override fun onUserCreationError(error: VolleyError?) {
                                controller.userCreationListener.onUserCreationError(error)
                            }
                        }, null
                    )
            } else {
                // A null error marks a reply that arrived but failed validation, as opposed to a
                // VolleyError from the network.
                controller.userCreationListener.onUserCreationError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {
            controller.userCreationListener.onUserCreationError(error)
        }
    }
}
