package unnamed

import com.brarilia.oauth2.model.listener.OAuthDataHolder

import org.json.JSONException
import org.json.JSONObject

object OAuthJsonParser {
    val tag: String
        get() = "OAuthJsonParser"

    /**
     * Missing fields become "" or 0 through the opt getters. The permanent token is cleared so
     * only the anonymous token is held.
     */
    fun parseAnonymousToken(json: JSONObject, dataHolder: OAuthDataHolder) {
        val accessToken = json.optString("access_token")
        val refreshToken = json.optString("refresh_token")
        // expires_in is passed on unchanged and is 0 when absent.
        val expirationSec = json.optLong("expires_in")

        dataHolder.savePermanentAnonymousAccessToken(accessToken)
        dataHolder.saveRefreshToken(refreshToken)
        dataHolder.saveExpirationDate(expirationSec)
        dataHolder.savePermanentAccessToken("")

        logTokenState("parseAnonymToken", accessToken, refreshToken, json)
    }

    fun parseToken(json: JSONObject, dataHolder: OAuthDataHolder) {
        val accessToken = json.optString("access_token")
        val refreshToken = json.optString("refresh_token")
        val expirationSec = json.optLong("expires_in")

        // Mirror of the anonymous case: the anonymous token is cleared so only one kind of token
        // is held.
        dataHolder.savePermanentAccessToken(accessToken)
        dataHolder.saveRefreshToken(refreshToken)
        dataHolder.saveExpirationDate(expirationSec)
        dataHolder.savePermanentAnonymousAccessToken("")

        logTokenState("parseToken", accessToken, refreshToken, json)
    }

    /**
     * Validate the keys of the response. The "data" object, or the first
     * element of a "data" array, must have type and id fields.
     *
     * @param response - the response to be checked
     * @return true if response is valid, otherwise false
     */
    fun isValidResponse(response: JSONObject): Boolean {
        if (response.has("data")) {
            try {
                // "data" may be an object or an array. getJSONObject throws for an array, which
                // switches to checking its first element; anything else (null, a plain value) is
                // invalid.
                val data = response.getJSONObject("data")
                return data.has("type") && data.has("id")
            } catch (ignored: JSONException) {
                val dataArray = response.optJSONArray("data") ?: return false
                // An empty array is treated as invalid.
                if (dataArray.length() > 0) {
                    val data = dataArray[0] as JSONObject
                    return data.has("type") && data.has("id")
                }
            }
        }
        return false
    }

    fun getTrustedTokenKey(response: JSONObject): String {
        // Returns "" when the key is absent.
        return response.optString("trusted_token_key")
    }

    private fun logTokenState(method: String, accessToken: String?, refreshToken: String?, json: JSONObject) {
        ErrorReporter.log("JsonParser $method - accessToken isNullOrEmpty? ${accessToken.isNullOrEmpty()}, refreshToken isNullOrEmpty? ${refreshToken.isNullOrEmpty()}")

        // A missing refresh token is reported as an exception. When the access token is also
        // missing, the whole response is included.
        if (refreshToken.isNullOrEmpty()) {
            if (accessToken.isNullOrEmpty()) {
                ErrorReporter.logException(IllegalArgumentException("JsonParser $method - accessToken & refreshToken is null or empty. json: $json"))
                return
            }

            ErrorReporter.logException(IllegalArgumentException("JsonParser $method - refreshToken is null or empty. accessToken is blank? ${accessToken?.isBlank()}"))
        }
    }
}
