/*
 * NetworkManager is a process-wide client that sends JSON requests to the backend at oeBaseUrl
 * through one Volley RequestQueue. initialize must run first, because every request reads its
 * lateinit fields; reading one before that throws UninitializedPropertyAccessException. Each
 * public call picks a path, an HTTP method, an authorization value and a body, then hands them to
 * sendRequest. sendRequest serializes any entity, stamps app details onto the body, builds the URL
 * and passes the request to enqueue, which attaches the retry settings. Replies return to the
 * caller's NetworkResultListener, either through inline lambdas or through the SuccessListener and
 * ErrorListener adapters.
 */
package unnamed

import android.util.Base64
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.brarilia.common.authentication.oauth2.model.Partner
import com.brarilia.oauth2.model.Device
import com.brarilia.oauth2.model.DeviceEvent
import com.brarilia.oauth2.model.User
import com.brarilia.oauth2.model.listener.NetworkResultListener
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

object NetworkManager : TokenRefresher {

    /**
     * The serializer is built with these four model classes only, and sendRequest uses it to turn
     * an entity body into JSON.
     */
    private val serializer = JsonSerializer(User::class.java, Device::class.java, DeviceEvent::class.java, Partner::class.java)

    private lateinit var requestQueue: RequestQueue
    lateinit var oeBaseUrl: String
    private lateinit var clientSecret: String
    private lateinit var partnerId: String
    internal lateinit var authorizationBasic: String
    private lateinit var basicValue: String
    val tag: String = "NetworkManager"

    fun initialize(requestQueue: RequestQueue, oeBaseUrl: String, clientSecret: String, partnerId: String) {
        this.requestQueue = requestQueue
        this.oeBaseUrl = oeBaseUrl
        this.clientSecret = clientSecret
        this.partnerId = partnerId

        // Credentials take the form "partnerId/clientType:secret". For example, partner "p1", type
        // "web" and secret "s" give "p1/web:s". NO_WRAP keeps the Base64 text on one line so it
        // fits in a single header value.
        basicValue = "$partnerId/${OAuthManager.ClientType.clientType}:${this.clientSecret}"
        authorizationBasic =
            " Basic " + Base64.encodeToString(basicValue.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
        // The queue's dispatchers start here, so nothing queued before initialize is processed.
        requestQueue.start()
    }

    fun createUser(authorisation: String, anonymousUser: User, networkResultListener: NetworkResultListener) {
        // Passing the User as body makes sendRequest serialize it, so jsonBody is left out.
        sendRequest(authorizationCode = authorisation, body = anonymousUser, path = "users", method = Request.Method.POST, success = Response.Listener<JSONObject> {
            networkResultListener.executeOnSuccess(it)
        }, error = Response.ErrorListener {
            networkResultListener.executeOnError(it)
        })
    }

    fun updateAppInstance(authorisation: String, id: String, body: JSONObject, networkResultListener: NetworkResultListener) {
        sendRequest(authorizationCode = authorisation, jsonBody = body, path = "app-instances/$id", method = Request.Method.PUT, success = Response.Listener<JSONObject> {
            networkResultListener.executeOnSuccess(it)
        }, error = Response.ErrorListener {
            networkResultListener.executeOnError(it)
        })
    }

    /**
     * Token refresh authenticates with the client's Basic credentials rather than a
     * caller-supplied token. If building the parameters fails, the listener gets the error and no
     * request is made.
     */
    override fun refreshToken(refreshToken: String, clientId: String, networkResultListener: NetworkResultListener) {
        val params = JSONObject()
        try {
            params.put("grant_type", "refresh_token")
            params.put("client_id", clientId)
            params.put("refresh_token", refreshToken)
        } catch (e: JSONException) {
            networkResultListener.executeOnError(VolleyError("Json Exception", e))
            return
        }

        sendRequest(authorizationCode = authorizationBasic, jsonBody = params, path = "oauth", method = Request.Method.POST, success = Response.Listener<JSONObject> {
            networkResultListener.executeOnSuccess(it)
        }, error = Response.ErrorListener {
            networkResultListener.executeOnError(it)
        })
    }

    fun postTransaction(authorisation: String, body: JSONObject, networkResultListener: NetworkResultListener) {
        sendRequest(authorizationCode = authorisation, jsonBody = body, path = "transactions", method = Request.Method.POST,
                success = SuccessListener(networkResultListener), error = ErrorListener(networkResultListener))
    }

    /**
     * Asks for a licence of the given resource (a trial), e.g. type "apps" and id "aobd0".
     */
    fun fetchLicenses(authorisation: String, type: String, licenseId: String, networkResultListener: NetworkResultListener) {
        sendRequest(authorizationCode = authorisation, jsonBody = JsonApiGenerator.buildRelationshipJson(licenseId, type), path = "licenses",
                method = Request.Method.POST, success = SuccessListener(networkResultListener), error = ErrorListener(networkResultListener))
    }

    /**
     * Signs in with a token handed to this app by another one (the install referrer).
     */
    fun customLogin(authorisation: String, customLoginToken: String, networkResultListener: NetworkResultListener) {
        val params = JSONObject()
        params.put("grant_type", "custom_token")
        params.put("token", customLoginToken)
        sendRequest(authorizationCode = authorisation, jsonBody = params, path = "oauth", method = Request.Method.POST,
                success = SuccessListener(networkResultListener), error = ErrorListener(networkResultListener))
    }

    /**
     * The filter is appended after "?" exactly as given, with no encoding. For example, "a=1"
     * gives the path "app-instances?a=1".
     */
    fun fetchAppInstances(authorisation: String, filter: String, networkResultListener: NetworkResultListener) {
        sendRequest(authorizationCode = authorisation, path = "app-instances?$filter", method = Request.Method.GET,
                success = SuccessListener(networkResultListener), error = ErrorListener(networkResultListener))
    }

    /**
     * These adapters forward Volley callbacks unchanged, doing the same job as the inline lambdas
     * used by the earlier calls.
     */
    class SuccessListener(private val networkResultListener: NetworkResultListener) : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) = networkResultListener.executeOnSuccess(response)
    }

    class ErrorListener(private val networkResultListener: NetworkResultListener) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) = networkResultListener.executeOnError(error)
    }

    fun enqueue(request: JsonObjectRequest) {
        // Every request gets a new CustomRetryPolicy built from these settings.
        request.retryPolicy = CustomRetryPolicy(4000, CustomRetryPolicy.MAX_RETRIES, 1.5f)
        // Volley normally retries only on timeouts; this also retries on server (5xx) errors.
        request.setShouldRetryServerErrors(true)

        requestQueue.add(request)
    }

    internal fun sendRequest(authorizationCode: String, body: Entity? = null, jsonBody: JSONObject? = null, path: String, method: Int, success: Response.Listener<JSONObject>, error: Response.ErrorListener) {
        val requestBody = Holder<JSONObject?>()
        requestBody.value = jsonBody
        // When an entity is given, its serialized form replaces jsonBody. One that cannot be
        // serialized is reported to the error listener and nothing is sent.
        body?.let {
            try {
                requestBody.value = JSONObject(serializer.serialize(it))
            } catch (exception: JSONException) {
                error.onErrorResponse(VolleyError("Json Exception", exception))
                return
            }
        }

        // Every request that has a body gets these two fields, including serialized entities. A
        // passed-in jsonBody is changed in place, while bodiless GETs are sent without them.
        requestBody.value?.apply {
            put("package_name", OAuthManager.appPackageName)
            put("app_version", OAuthManager.appVersion)
        }

        // The URL is plain concatenation, so oeBaseUrl must supply its own trailing separator
        // before a path such as "users".
        val url = oeBaseUrl + path
        enqueue(AuthorizedJsonRequest(this, path, authorizationCode, requestBody, method, success, error, method, url, requestBody.value, success, error))
    }
}
