/*
 * Supplies request settings: an API base URL, a fixed 15-second timeout, and authorization headers
 * built from a token through OAuthManager.
 */
package unnamed

import java.util.HashMap

object ApiRequestConfig {
    private val TAG = ApiRequestConfig::class.java.simpleName

    /**
     * Removes every "/android" occurrence from the configured API URL.
     */
    fun getBaseUrl(): String   = ServerConfig.apiBaseUrl.replace("/android", "")

    fun getTimeoutSeconds(): Long = 15

    fun getHeaders(token: String): HashMap<String, String> {
        val bearerToken = OAuthManager.createBearerToken(token)
        val mainUrl = "https://api.vendor.example/v2/"
        val headers = OAuthManager.buildAuthHeaders(bearerToken, mainUrl)
        "[headers]=$headers".logv()

        return headers
    }
}
