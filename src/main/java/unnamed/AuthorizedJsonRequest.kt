package unnamed

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import java.nio.charset.Charset
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Special request class that adds the authorization, OTP and trusted-browser headers to a JSON POST request.
 *
 * @Param authorization - the authorization used to build the auth headers
 * @Param otp - optional one-time password sent in the OTP header
 * @Param trusted - bool value is the request trusted or not
 * @Param platformToken - optional token sent in the token header
 * @Param oeBaseUrl - base url of the OE backend
 * @Param endpoint - the action endpoint for this call
 * @Param jsonObject - the parameters for the request
 * @Param listener - the listener to which results are sent
 * @Param errorListener - listener waiting for error callback
 * @Param method - the HTTP method, POST unless given
 */
internal class AuthorizedJsonRequest(private val authorization: String,
                                     private val otp: String?,
                                     private val trusted : Boolean,
                                     private val platformToken: String?,
                                     private val oeBaseUrl: String,
                                     endpoint: String,
                                     jsonObject: JSONObject?,
                                     listener: Response.Listener<JSONObject>,
                                     errorListener: Response.ErrorListener,
                                     method: Int = Request.Method.POST) : JsonObjectRequest(method, oeBaseUrl + endpoint, jsonObject, listener, errorListener) {

    /**
     * A plain request of NetworkManager: the authorization headers are built from the stored authorization and
     * NetworkManager.oeBaseUrl, with no OTP or trusted-device headers; the url is NetworkManager.oeBaseUrl + path.
     */
    constructor(networkManager: NetworkManager,
                path: String,
                authorizationCode: String,
                body: Holder<JSONObject?>,
                method: Int,
                success: Response.Listener<JSONObject>,
                error: Response.ErrorListener,
                requestMethod: Int,
                url: String,
                jsonBody: JSONObject?,
                listener: Response.Listener<JSONObject>,
                errorListener: Response.ErrorListener) :
            this(authorizationCode, null, false, null, NetworkManager.oeBaseUrl, path, jsonBody, listener, errorListener, requestMethod)

    private val tagName : String = AuthorizedJsonRequest::class.java.simpleName
    private val OTP_HEADER = "X-Brarilia-Otp"
    private val TOKEN_HEADER = "X-Brarilia-Token"
    private val BROWSER_HEADER = "X-Brarilia-Browser"
    private val BROWSER_TRUSTED_HEADER = "X-Brarilia-Browser-Trusted"
    private val OS_HEADER = "X-Brarilia-Os"

    private val browser = "mobile"
    private val osName = "android"

    /**
     * Returns the headers required for the JSON POST call
     * @return the headers for the JSON POST call
     */
    override fun getHeaders(): MutableMap<String, String> {
        // The headers are rebuilt on each call, and the extra headers below are added to this map.
        val headers = OAuthManager.buildAuthHeaders(authorization, oeBaseUrl)

        // The OTP header is added only when the OTP is non-empty, and the trusted headers only
        // when there is also the trusted flag.
        if (!otp.isNullOrEmpty()) {
            // "real" OTP
            headers[OTP_HEADER] = otp
            if (trusted) {
                addTrustedHeaders(headers)
            }
        }
        // A platform token always adds the trusted headers, whatever trusted is. With both OTP and
        // token set, the same three values are simply written twice.
        if (!platformToken.isNullOrEmpty()) {
            // platform OTP
            headers[TOKEN_HEADER] = platformToken
            addTrustedHeaders(headers)
        }
        "Header $headers"
        return headers
    }

    /**
     * The values are fixed, so repeated calls leave the map unchanged.
     */
    private fun addTrustedHeaders(headers: HashMap<String, String>) {
        headers[BROWSER_HEADER] = browser
        headers[BROWSER_TRUSTED_HEADER] = "true"
        headers[OS_HEADER] = osName
    }

    /**
     * Parses the response to determine if we can just send it along to success/error or if we need to build a custom object
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        // Only trusted requests whose response has headers get custom parsing; all others use the
        // default JSON parse.
        if (trusted &&  response != null && response.headers != null ) {
            try {
                val jsonString = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
                val json = JSONObject(jsonString)
                // The token response header is copied into the body JSON under trusted_token_key
                // so the listener receives it. A missing header gives null, and put then removes
                // the key.
                json.put("trusted_token_key", response.headers!!["X-Brarilia-Token"])
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: JSONException) {
                // Invalid JSON becomes an error result instead of an exception.
                return Response.error(ParseError(e))
            }
        } else {
            return super.parseNetworkResponse(response)
        }
    }
}
