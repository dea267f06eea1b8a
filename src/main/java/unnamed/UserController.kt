/*
 * Fetches the current user's data from the "me" path with a GET request, using a bearer
 * authorisation built from the stored token. A reply that passes validation is saved in the data
 * holder and then passed to the UserCreationListener's success callback. A reply that fails
 * validation or a Volley error goes to its error callback instead. The token must be non-empty
 * before fetchUserData is called.
 */
package unnamed

import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONObject

class UserController(private val token: String) {
    private val tag = "UserController"

    fun fetchUserData(
        userCreationListener: UserCreationListener,
        dataHolder: OAuthDataHolder
    ) {
        // An empty token fails fast here, so no request is sent without authorisation.
        if (TextUtils.isEmpty(token)) throw IllegalStateException("Token is empty, make oAuth initialization first")
        val authorisationLoggedIn = OAuthManager.createBearerToken(token)
        val networkResultListener = object : NetworkResultListener {
            override fun executeOnSuccess(response: JSONObject) {
                StringBuilder().append("response=").append(response.toString())
                if (OAuthJsonParser.isValidResponse(response)) {
                    // The data is already stored in the holder by the time onUserCreationSuccess
                    // runs.
                    dataHolder.saveUserData(response.toString())
                    userCreationListener.onUserCreationSuccess(response)
                } else {
                    // A null error marks a reply that failed validation, as distinct from a
                    // network error.
                    userCreationListener.onUserCreationError(null)
                }
            }

            override fun executeOnError(error: VolleyError) {
                userCreationListener.onUserCreationError(error)
            }
        }
        // the same listener receives both the success and the error callback
        NetworkManager.sendRequest(
            authorizationCode = authorisationLoggedIn,
            path = "me",
            method = Request.Method.GET,
            success = NetworkManager.SuccessListener(networkResultListener),
            error = NetworkManager.ErrorListener(networkResultListener)
        )
    }
}
