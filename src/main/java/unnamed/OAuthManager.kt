/*
 * Drives OAuth set-up for the app and supplies the helpers around it. initOAuth and
 * initWithCallbacks gather stored state and pass it to startOAuthFlow. startOAuthFlow configures
 * NetworkManager and then takes one of four paths: it reports an error when offline, reports
 * success at once when a refresh token is stored, migrates a registered user's old access token,
 * or creates an anonymous user and device. It writes the shared appVersion, appPackageName and
 * ClientType.clientType before any request is made. The remaining methods parse Volley errors,
 * build request headers, check timestamps and return the current access token.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.brarilia.common.authentication.oauth2.model.Partner
import com.brarilia.common.backend.ActivePingJob
import com.brarilia.oauth2.model.Device
import com.brarilia.oauth2.model.User
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.OAuthMigrationListener
import com.brarilia.oauth2.model.listener.OauthInitListener
import com.brarilia.oauth2.model.listener.RefreshTokenListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import com.brarilia.optimizer.base.AppClass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

object OAuthManager {
    private val createDevicePath = "create_device"

    /**
     * Adds the scheme in front of the token, so "abc" becomes "Bearer abc".
     */
    fun createBearerToken(token: String): String = "Bearer $token"

    /**
     * Uses the token stored for appAcronym as the old token that a migration can exchange. It
     * passes the current ClientType.clientType as client id, which is "mobile" until a flow writes
     * another value.
     */
    fun initOAuth (context: Context, isUserAlreadyRegistered: Boolean, clientSecret:String, partner: String, appAcronym: String, oAuthDataHolder: OAuthDataHolder, listener: OauthInitListener) {
        val oldAccessToken = AuthTokenHelper.getToken(context, appAcronym)
        startOAuthFlow(context, isUserAlreadyRegistered, clientSecret, ClientType.clientType, partner, appAcronym,
            oAuthDataHolder, oldAccessToken, RequestQueueHolder.getInstance(context), listener, refreshTokenListener,
            userCreationListener, deviceCreationListener, OAuthMigrationAdapter(listener))
    }

    /**
     * Handed to every flow started by initOAuth. Success is ignored, and a non-null error is only
     * logged with the three parts that parseErrorDetails returns.
     */
    private val refreshTokenListener = object : RefreshTokenListener {
        override fun onRefreshTokenSuccess(response: OAuthDataHolder) {
        }

        override fun onRefreshTokenError(error: VolleyError?) {
            if (error != null) {
                val errorDetails = parseErrorDetails(error)
                val responseBody = errorDetails[0]
                val status = errorDetails[1]
                val code = errorDetails[2]
                LogUtils.dbgPrint { "onRefreshTokenError status $status code $code responseBody$responseBody" }
            }
        }
    }

    /**
     * Works like refreshTokenListener: user creation success is silent and errors are only logged.
     */
    private val userCreationListener = object : UserCreationListener {
        override fun onUserCreationSuccess(response: JSONObject) {
            // no-op - silent
        }

        override fun onUserCreationError(error: VolleyError?) {
            if (error != null) {
                val errorDetails = parseErrorDetails(error)
                val responseBody = errorDetails[0]
                val status = errorDetails[1]
                val code = errorDetails[2]
                LogUtils.dbgPrint { "onUserCreationError status $status code $code responseBody$responseBody" }
            }
        }

    }

    /**
     * Device creation success is silent and errors are only logged, as in the other two listeners.
     */
    private val deviceCreationListener = object : DeviceCreationListener {
        override fun onDeviceCreationSuccess() {
            // no-op - silent
        }

        override fun onDeviceCreationError(error: VolleyError?) {
            if (error != null) {
                val errorDetails = parseErrorDetails(error)
                val responseBody = errorDetails[0]
                val status = errorDetails[1]
                val code = errorDetails[2]
                LogUtils.dbgPrint { "onDeviceCreationError status $status code $code responseBody$responseBody" }
            }
        }

    }

    /**
     * Returns [response body, status, code]. With an "errors" array, the first entry gives status
     * and an optional code. Otherwise "error" becomes code and the optional "error_description"
     * becomes status, so {"error":"x","error_description":"y"} yields [body, "y", "x"].
     * Unparseable JSON or a missing required key resets both to "". Without a response body, all
     * three entries are the placeholder message.
     */
    @JvmStatic
    fun parseErrorDetails(error: VolleyError): List<String> {
        val message = "can not parse, empty"
        var status = ""
        var code = ""

        return error.networkResponse?.data?.let { data ->
            val responseBody = String(data, charset("utf-8"))
            val headers = error.networkResponse.headers
            LogUtils.dbgPrint { "parseError() headers $headers" }
            LogUtils.dbgPrint { "parseError() networkResponse.statusCode ${error.networkResponse.statusCode}" }
            try {
                val jsonObject = JSONObject(responseBody)
                if (jsonObject.has("errors")) {
                    val errorObject = jsonObject.getJSONArray("errors").getJSONObject(0)
                    status = errorObject.getString("status")
                    try {
                        code = errorObject.getString("code")
                    } catch (e: JSONException) {
                        code = ""
                    }
                } else {
                    code = jsonObject.getString("error")
                    try {
                        status = jsonObject.getString("error_description")
                    } catch (e: JSONException) {
                        status = ""
                    }
                }
            } catch (e: JSONException) {
                status = ""
                code = ""
            }
            listOf(responseBody, status, code)
        } ?: listOf(message, message, message)
    }

    fun getOtpPhone(error: VolleyError): String? {
        // With no network response there is no OTP prompt, so an empty string is returned rather
        // than null.
        val headers = error.networkResponse?.headers ?: return ""
        // The phone header's value is returned only when the OTP header is exactly "required" and
        // a phone header exists; every other case gives "".
        return if (headers.containsKey("X-Brarilia-Otp") && headers["X-Brarilia-Otp"] == "required" && headers.containsKey("X-Brarilia-Phone")) {
            headers["X-Brarilia-Phone"]
        } else {
            ""
        }
    }


    fun buildAuthHeaders(authorization: String, mainUrl: String): HashMap<String, String> {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["Authorization"] = authorization
        hashMap["Accept"] = "application/json"
        hashMap["Content-Type"] = "application/json"
        val parsedPath = Uri.parse(mainUrl)
        // Host comes from mainUrl alone, and its path and query are dropped.
        hashMap["Host"] = parsedPath.host
        return hashMap
    }


    /**
     * The anonymous user's partner comes from PartnerPrefs and the country and language from the
     * device. The GDPR consent time is the moment of this call.
     */
    fun createAnonymousUser(context: Context): User {
        val cal = System.currentTimeMillis()
        // The consent time is rendered in UTC, so the Z pattern always yields the offset "+0000".
        // Locale.US keeps the digits ASCII whatever the device's locale.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(cal))

        return User().apply {
            partner = createPartner(context)
            country = DeviceInfo.Helper.getCountryCode(context)
            language = context.resources.configuration.locale.language
            gdpr_consent = date
        }
    }

    private fun createPartner(context: Context): Partner {
        return Partner().apply {
            id = PartnerPrefs.getPartner(context)
        }
    }

    /**
     * Both times are SystemClock.elapsedRealtime milliseconds since boot, while validity is in
     * seconds. Timestamp 10000 with validity 60 expires once now reaches 70000.
     */
    fun isTimestampExpired(timestamp: Long, validity: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A timestamp that is not earlier than now counts as expired at once.
        if (now <= timestamp) {
            return true
        }
        return now >= timestamp + validity * 1000
    }

    /**
     * Filled by startOAuthFlow; empty until a flow has started.
     */
    var appVersion = ""
    var appPackageName = ""

    /**
     * Client id shared by all flows: startOAuthFlow overwrites it and initOAuth reads it back.
     */
    object ClientType {
        var clientType : String = "mobile"
    }

    /**
     * Stores the app data and client id and initializes NetworkManager first, so later requests in
     * every branch carry this secret and partner. Init results go to oauthInitListener, except on
     * the migration path, where MigrationTokenListener receives oauthMigrationListener.
     */
    fun startOAuthFlow(
        context: Context,
        isUserAlreadyRegistered: Boolean,
        clientSecret:String,
        clientId: String,
        partner: String,
        appAcronym: String,
        oauthDataHolderBeforeInit: OAuthDataHolder,
        oldAccessToken: String,
        requestQueue: RequestQueue,
        oauthInitListener: OauthInitListener,
        refreshTokenListener: RefreshTokenListener?,
        userCreationListener: UserCreationListener?,
        deviceCreationListener: DeviceCreationListener?,
        oauthMigrationListener: OAuthMigrationListener?){
        appVersion = DeviceNetworkInfo.getAppVersion(context)
        appPackageName = context.packageName

        ClientType.clientType = clientId
        NetworkManager.initialize(
            requestQueue,
            ServerConfig.apiV2Url,
            clientSecret,
            partner
        )

        val hardwareId = HardwareIdProvider.getHardwareId(context)
        // When offline, the error is reported with a null VolleyError and no request is made.
        if (!NetworkUtils.isNetworkConnected(context)) {
            oauthInitListener.onInitError(null)
        } else {
            // A stored refresh token means set-up is already done, so success is reported without
            // any request. Otherwise the path depends on registration.
            if (oauthDataHolderBeforeInit.refreshToken.isNullOrEmpty()) {
                if (isUserAlreadyRegistered) {
                    var oauthRegisteredController =
                        OAuthController(oauthDataHolderBeforeInit, refreshTokenListener)

                    val oauthMigrationController = MigrationController()

                    // A registered user without a refresh token exchanges the old access token
                    // through the migration controller, and the hardware id goes to
                    // MigrationTokenListener.
                    oauthMigrationController.refreshToken(
                        oldAccessToken,
                        isUserAlreadyRegistered,
                        oauthRegisteredController.dataHolder,
                        MigrationTokenListener(
                            oauthMigrationController,
                            hardwareId,
                            oauthMigrationListener
                        )
                    )

                } else {
                    // An unregistered user gets an anonymous user and a device description, and
                    // both are handed to InitOAuthTask.
                    val anonymousUser = createAnonymousUser(context)
                    val device = Device().apply {
                        this.partner = createPartner(context)
                        this.hardwareId = hardwareId
                        name = Build.MODEL
                        os = "android"
                        country = DeviceInfo.Helper.getCountryCode(context)

                        // brand is cut to at most 30 characters
                        brand = Build.MANUFACTURER.takeIf { it != Build.UNKNOWN }?.let { it.substring(0, minOf(30, it.length)) }
                        // Like brand, model stays null when the platform reports it as unknown,
                        // instead of holding the placeholder text.
                        model = Build.MODEL.takeIf { it != Build.UNKNOWN }
                        // Tablet or phone follows the R.bool.isTablet resource for the current
                        // configuration.
                        deviceType =
                            if (context.resources.getBoolean(R.bool.isTablet)) "tablet" else "phone"
                        os_type = "mobile"
                        os_version = Build.VERSION.RELEASE
                        // The device gets the numeric version code, while the shared appVersion
                        // holds the value from DeviceNetworkInfo.
                        appVersion = DeviceInfo.Helper.getVersionCode(context).toString()
                    }

                    var oauthNewUserController =
                        OAuthController(oauthDataHolderBeforeInit, refreshTokenListener)
                    // The task receives the controller, user, device, acronym and all three
                    // listeners.
                    oauthNewUserController.execute(
                        OAuthController.InitOAuthTask(
                            oauthNewUserController,
                            anonymousUser,
                            device,
                            appAcronym,
                            userCreationListener,
                            deviceCreationListener,
                            oauthInitListener
                        )
                    )
                }
            } else
                oauthInitListener.onInitSuccess()
        }
    }

    private val TAG = OAuthManager::class.java.simpleName

    /**
     * Starts the flow with neither callback.
     */
    @JvmStatic
    fun init() {
        initWithCallbacks(null, null)
    }

    fun initWithCallback(onSuccess: (() -> Unit)?) {
        initWithCallbacks(onSuccess, null)
    }

    @JvmStatic
    fun initWithCallbacks(onSuccess: (() -> Unit)?, onError: (() -> Unit)?) {

        val listener = object : OauthInitListener {
            override fun onInitSuccess() {
                TAG.logi("OAuth Token Init Success")
                val app = AppClass.getInstance()

                // The token provider is set only after success, before the user state store and
                // the ping that follow.
                AuthTokenHelper.setTokenProvider(app)

                // The guard means repeated successful inits set the store up only once.
                if (!UserStateStore.isInitialized(app)) {
                    UserStateStore.initialize(app)
                }

                // the daily active ping carries the state this set-up ended with
                ActivePingJob.scheduleActivePing(app, OAuthInformationHolder.createDataHolder(app))

                onSuccess?.invoke()
            }

            // Both error overloads end in onError, and neither the error nor the type is passed
            // on.
            override fun onInitError(error: VolleyError?) {
                TAG.logi("OAuth Token Init Error")
                onError?.invoke()
            }

            override fun onInitError(error: VolleyError, type: String) {
                TAG.logi("OAuth Token Init Error")
                onError?.invoke()
            }
        }

        val app = AppClass.getInstance()
        val isRegistered = AppPreferences.isAnonymousUser(app).not()
        val clientSecret = app.getString(R.string.client_secret)
        val dataHolder = OAuthInformationHolder.createDataHolder(app)
        // A missing stored token becomes "", because startOAuthFlow takes a non-null String.
        val oauthToken: String = AuthTokenHelper.getToken(app, "YOUR_APP_ID") ?: ""
        val queue = RequestQueueHolder.getInstance(app)

        OAuthManager.startOAuthFlow(
            app,
            isRegistered,
            clientSecret,
            "android_optimizer", "examplecorp", "YOUR_APP_ID",  dataHolder,
            oauthToken , queue, listener,null,null,null,OAuthMigrationAdapter(listener)
        )
    }

    /**
     *  @return permanent access token if the user is registered, anonymous access token otherwise
     **/
    @JvmStatic
    fun getAccessToken(context: Context): String? {
        var accessToken: String? = null
        val dataHolder = OAuthInformationHolder.createDataHolder(context)
        val controller = OAuthController(dataHolder)
        val isRegistered = AppPreferences.isAnonymousUser(context).not()

        // Registration decides which token is read. An empty or missing token is returned as it
        // is, without a refresh.
        if (isRegistered) {
            accessToken = OAuthInformationHolder.createDataHolder(context).permanentAccessToken
            if (!accessToken.isNullOrEmpty()) {
                // The callback replaces the result with the token now held by the controller's
                // dataHolder. The returned value includes that token only if the callback runs
                // before the method returns.
                controller.refreshTokenAutomatically {
                    accessToken = dataHolder.permanentAccessToken
                }
            }
        } else {
            accessToken = OAuthInformationHolder.createDataHolder(context).anonymousAccessToken
            if (!accessToken.isNullOrEmpty()) {
                controller.refreshTokenAutomatically {
                    accessToken = dataHolder.anonymousAccessToken
                }
            }
        }

        TAG.logi("### user is registered? $isRegistered ###")

        return accessToken
    }
}
