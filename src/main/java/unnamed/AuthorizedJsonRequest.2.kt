package unnamed

import org.json.JSONObject

class AuthorizedJsonRequest(
    private val networkManager: NetworkManager,
    private val path: String,
    private val authorizationCode: String,
    private val body: Holder<JSONObject?>,
    private val method: Int,
    private val success: Response.Listener<JSONObject>,
    private val error: Response.ErrorListener,
    method2: Int,
    url: String,
    bodyIS: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) :
    JsonObjectRequest(method2, url, bodyIS, listener, errorListener) {

    /**
     * Headers are rebuilt on each call from the stored authorization and NetworkManager.oeBaseUrl,
     * not from this request's url.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = OAuthManager.buildAuthHeaders(authorizationCode, NetworkManager.oeBaseUrl)
        return headers
    }

}
