/*
 * Runs OAuth-backed operations (email, token and custom login, transaction posting, registration,
 * license fetching, app instance updates and user fetching) only after the stored access token has
 * been checked for expiry and, if needed, refreshed. Each operation is either a lambda or a nested
 * task class implementing () -> Unit, and it is handed to refreshTokenAutomatically, which decides
 * whether to run it now, after an asynchronous refresh, or not at all. All of them share one
 * OAuthDataHolder, reading the permanent or anonymous token from it when they run rather than when
 * they are built, so a refresh done just before is picked up. Successful refreshes are also
 * announced on the default EventBus.
 */
package unnamed

import android.text.TextUtils
import com.android.volley.VolleyError
import com.brarilia.common.backend.ActivePingJob
import com.brarilia.oauth2.model.TransactionDataHolder
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.RefreshTokenListener
import com.brarilia.oauth2.model.listener.TrialListener
import com.brarilia.oauth2.model.listener.TrustedTokenListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import com.brarilia.oauth2.model.listener.AppInstanceUpdateListener
import com.brarilia.oauth2.model.listener.OauthInitListener
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.Device
import com.brarilia.oauth2.model.User
import de.greenrobot.event.EventBus

/**
 * The dataHolder is shared by every task built from this controller, while the optional
 * refreshTokenListener hears only about refresh failures that carry a non-null error.
 */
class OAuthController @JvmOverloads constructor(val dataHolder: OAuthDataHolder, val refreshTokenListener: RefreshTokenListener? = null) {
    private val tag = "OAuthController"

    companion object {
        /**
         * Prefers the permanent token and falls back to the anonymous one when the permanent one
         * is null or empty, so a permanent token of "" yields the anonymous token.
         */
        fun getAccessToken(controller: OAuthController): String{
            return if (controller.dataHolder.permanentAccessToken.isNullOrEmpty()) controller.dataHolder.anonymousAccessToken else controller.dataHolder.permanentAccessToken
        }
    }

    /**
     * A new MigrationController is created on every refresh, and the call sites pass hasUser as
     * true when the permanent token is being refreshed and false for the anonymous one.
     */
    private fun refreshToken(refreshToken: String, hasUser: Boolean, refreshTokenListener: RefreshTokenListener) {
        MigrationController().refreshToken(refreshToken, hasUser, dataHolder, refreshTokenListener)
    }

    //region Login
    /** Logs in with email and password, after refreshing the OAuth token when needed. */
    fun login(email: String, password: String, otp: String? = null, trustDevice: Boolean = false,
                   captcha: String? = null, isTablet: Boolean, authenticationListener: AuthenticationListener, userCreationListener: UserCreationListener, trustedTokenListener: TrustedTokenListener? = null) {
        // Because isTablet and the listeners follow parameters that have defaults, a caller who
        // skips otp, trustDevice or captcha must pass the later arguments by name.
        getLoginTask(isTablet, email, password, otp, trustDevice, captcha,
                authenticationListener, userCreationListener, trustedTokenListener)
    }
    private fun getLoginTask(isTablet: Boolean, email: String, password: String, otp: String?, trustDevice: Boolean, captcha: String?,
                             authenticationListener: AuthenticationListener, userCreationListener: UserCreationListener, trustedTokenListener: TrustedTokenListener?) {
        // Building the task sends nothing yet, and the login request goes out only when
        // refreshTokenAutomatically invokes it: at once, after a refresh callback, or never if an
        // expired token has no refresh token.
        val task =  LoginTask(this, isTablet, email, password, otp, trustDevice, captcha,
                authenticationListener, userCreationListener, trustedTokenListener)

        refreshTokenAutomatically(task)
    }
    /**
     * Holds every login input so that the login can be deferred, and it builds a new
     * LoginController over the controller's dataHolder at invoke time so that the refreshed token
     * is seen.
     */
    class LoginTask(private val controller: OAuthController, private val isTablet: Boolean, private val email: String, private val password: String,
                        private val otp: String?, private val trustDevice: Boolean, private val captcha: String?,
                        private val authenticationListener: AuthenticationListener, private val userCreationListener: UserCreationListener, private val trustedTokenListener: TrustedTokenListener?) : () -> Unit {
        override fun invoke()    = LoginController(controller.dataHolder, isTablet).loginWithEmail(email, password, otp, trustDevice, captcha, authenticationListener, userCreationListener, trustedTokenListener)
    }

    /** Logs in with a token of the given grant type, after refreshing the OAuth token when needed. */
    fun loginWithToken(token: String, grantType: String, otp: String?, trustDevice: Boolean, isTablet: Boolean, authenticationListener: AuthenticationListener, userCreationListener: UserCreationListener, trustedTokenListener: TrustedTokenListener?) {

        // Same deferral as LoginTask, written as a lambda instead of a named task class.
        refreshTokenAutomatically {
            LoginController(dataHolder, isTablet).loginWithToken(token, grantType, otp, trustDevice,
                authenticationListener, userCreationListener, trustedTokenListener)
        }
    }
    //endregion Login

    //region Transactions
    /** Posts a transaction, after refreshing the OAuth token when needed. */
    fun postTransaction(url: String?, transactionDataHolder: TransactionDataHolder, networkResultListener: NetworkResultListener) {

        refreshTokenAutomatically {
            // Only the permanent token is accepted here, so a session that has just an anonymous
            // token ends in the exception below rather than a request.
            val accessToken = dataHolder.permanentAccessToken

            if (!TextUtils.isEmpty(accessToken)) {
                val bearerToken = OAuthManager.createBearerToken(accessToken)
                val oauthJson = JsonApiGenerator.buildTransactionJson(url, transactionDataHolder)
                NetworkManager.postTransaction(bearerToken, oauthJson, networkResultListener)

            } else {
                // The throw happens whenever the lambda runs, which can be inside a refresh
                // callback rather than in the thread that called postTransaction.
                throw IllegalStateException("Token is empty, make oAuth initialization first")
            }
        }
    }
    //endregion Transactions

    /** Runs the task once the OAuth token is fresh. */
    fun execute(task: () -> Unit) = refreshTokenAutomatically(task)

    //region refresh token with time check
    fun refreshTokenAutomatically(listener: () -> Unit){
        // The permanent token is checked first, then the anonymous one, and both use the same
        // savedDate and expirationDate for the expiry test. An expired token with a refresh token
        // triggers an asynchronous refresh and runs the task afterwards. An expired token with an
        // empty refresh token is reported and the task is dropped, so its listeners never hear
        // back.
        val access = dataHolder.permanentAccessToken
        // One listener is created per call, and it closes over this call's task so that concurrent
        // calls each resume their own work.
        val mRefreshTokenListener = object : RefreshTokenListener{
            // The dataHolder here is the one handed back by the refresh call, which shadows the
            // controller's own field inside this method.
            override fun onRefreshTokenSuccess(dataHolder: OAuthDataHolder) {
                // The event is posted before the deferred task runs.
                EventBus.getDefault().post(ActivePingJob.TokenRefreshedEvent(dataHolder))

                //execute actions after token refreshed
                listener()
            }

            // On a refresh error the deferred action still runs with the token it has, so its own
            // listener hears how the call ends. The error also reaches the constructor's
            // refreshTokenListener when it is non-null and a listener was supplied.
            override fun onRefreshTokenError(error: VolleyError?) {

                error?.let {
                    val listDetails = OAuthManager.parseErrorDetails(it)
                    val responseBody = listDetails[0]
                    val status = listDetails[1]
                    val code = listDetails[2]

                    refreshTokenListener?.onRefreshTokenError(error)
                }

                listener()
            }

        }

        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(access)) {
            //check token for has expired flag
            if (OAuthManager.isTimestampExpired(dataHolder.savedDate, dataHolder.expirationDate)){
                val refresh = dataHolder.refreshToken

                // refreshToken is read here as a non-null String, and returning skips the task
                // entirely instead of running it with the expired token.
                if (refresh.isEmpty()){
                    ErrorReporter.report(IllegalArgumentException("OAuthController refreshTokenAutomatically - refreshToken is empty. permanentToken is blank? ${access.isBlank()}"))
                    return
                }

                //refreshing authorization token
                refreshToken(refresh, true, mRefreshTokenListener)

            }else{
                //execute actions if not refreshed
                listener()
            }

        } else {
            // This mirrors the permanent-token branch, but the refresh is made with hasUser set to
            // false.
            val temp = dataHolder.anonymousAccessToken
            if (!TextUtils.isEmpty(temp)) {
                //check token for has expired flag
                if (OAuthManager.isTimestampExpired(dataHolder.savedDate, dataHolder.expirationDate)){
                    val refresh = dataHolder.refreshToken

                    if (refresh.isEmpty()){
                        ErrorReporter.report(IllegalArgumentException("OAuthController refreshTokenAutomatically - refreshToken is empty. anonymousAccessToken is blank? ${temp.isBlank()}"))
                        return
                    }

                    //refreshing authorization token
                    refreshToken(refresh, false, mRefreshTokenListener)

                }else{
                    //execute actions if not refreshed
                    listener()
                }

            }else {
                // With neither token present the task runs right away without any refresh, so
                // postTransaction, RegisterEmailTask and CustomLoginTask then throw
                // IllegalStateException.
                listener()
            }
        }
    }
    //endregion refresh token with time check

    //region OAuthAuthentication Initialization
    class InitOAuthTask(private val controller: OAuthController, private val anonymousUser: User, private val device: Device, private val appAcronym: String, private val userCreationListener: UserCreationListener?, private val deviceCreationListener: DeviceCreationListener?, private val oauthInitListener: OauthInitListener) : () -> Unit {
        /**
         * A new anonymous token is requested when none exists, and also when one exists but its
         * refresh token is empty, because refreshTokenAutomatically would otherwise drop every
         * task once that token expired. The permanent token is not consulted.
         */
        override fun invoke() {
            if (TextUtils.isEmpty(controller.dataHolder.anonymousAccessToken)){

                AnonymousController(anonymousUser, device, appAcronym, userCreationListener,
                        deviceCreationListener, controller.dataHolder, oauthInitListener).createTemporaryOauthToken()
            }else{
                if (controller.dataHolder.refreshToken.isEmpty()){
                    ErrorReporter.report("OAuthController initOAuth - refresh token is empty even though there is anonymous token. Re-create anonymous user to get new refresh token.")
                    AnonymousController(anonymousUser, device, appAcronym, userCreationListener,
                            deviceCreationListener, controller.dataHolder, oauthInitListener).createTemporaryOauthToken()
                }else{
                    // Success is reported without any network call when both the anonymous token
                    // and its refresh token are present.
                    oauthInitListener.onInitSuccess()
                }
            }

        }
    }
    //endregion OAuthAuthentication Initialization

    //region Register With Email and Password
    class RegisterEmailTask(private val controller: OAuthController, private val user: User, private val email: String, private val password: String, private val authenticationListener: AuthenticationListener, private val userCreationListener: UserCreationListener, private val isTablet: Boolean) : () -> Unit{

        override fun invoke() {
            // The register controller is built before the token check, so it exists even when the
            // check below throws.
            val mRegisterController = OAuthRegisterController(user, email, password, authenticationListener, userCreationListener, controller.dataHolder, isTablet)

            val accessToken = controller.dataHolder.anonymousAccessToken
            // Registration uses only the anonymous token, even when a permanent one is present.
            if (TextUtils.isEmpty(accessToken)) {
                throw IllegalStateException("Token is empty, make oAuth initialization first")
            }
            val bearerAnonymousToken = OAuthManager.createBearerToken(accessToken)

            // The user that is sent carries the register controller's email and password, not the
            // constructor arguments directly.
            user.email = mRegisterController.email
            user.password = mRegisterController.password

            NetworkManager.createUser(bearerAnonymousToken, user, OAuthRegisterController.RegisterResultListener(mRegisterController))

        }
    }
    //endregion Register With Email and Password

    //region makeTrial
    class FetchLicensesTask(private val controller: OAuthController, private val id: String, private val listener: TrialListener) : () -> Unit{
        override fun invoke() {
            // getAccessToken works for both permanent and anonymous sessions, and if both tokens
            // are empty createBearerToken receives an empty string rather than causing a throw.
            val bearerToken = OAuthManager.createBearerToken(getAccessToken(controller))
            val mTrialRequest = TrialRequest(bearerToken, id, listener)
            val mResultListener = TrialRequest.TrialResultListener(mTrialRequest)
            // The request values come back out of TrialRequest, so whatever type it defines is
            // what goes to fetchLicenses.
            NetworkManager.fetchLicenses(mTrialRequest.authorisation, mTrialRequest.type, mTrialRequest.licenseId, mResultListener)
        }
    }
    //endregion makeTrial

    //region Custom Login
    class CustomLoginTask(private val controller: OAuthController, private val isTablet: Boolean, private val customLoginToken: String, private val authenticationListener: AuthenticationListener, private val userCreationListener: UserCreationListener) : () -> Unit{

        override fun invoke() {
            val mControllerInstance = LoginController(controller.dataHolder, isTablet)
            // mControllerInstance.dataHolder is the same object as controller.dataHolder, and only
            // its anonymous token is used for a custom login.
            val accessToken = mControllerInstance.dataHolder.anonymousAccessToken

            if (!TextUtils.isEmpty(accessToken)) {
                val bearerToken = OAuthManager.createBearerToken(accessToken)

                val loginResultListener = LoginResultListener(mControllerInstance, userCreationListener, authenticationListener)

                NetworkManager.customLogin(bearerToken, customLoginToken, loginResultListener)

            } else {
                throw IllegalStateException (
                        "Token is empty, make oAuth initialization first")
            }
        }
    }
    //endregion Custom Login

    //region Update AppVersion
    class UpdateAppInstanceTask(private val controller: OAuthController, private val id: String, private val fcmToken: String, private val listener: AppInstanceUpdateListener) : () -> Unit {
        override fun invoke() {
            val bearerToken = OAuthManager.createBearerToken(getAccessToken(controller))
            // Unlike the refresh task below, the body carries the FCM token and the app version.
            val requestObject = JsonApiGenerator.buildRegistrationJson(regId = fcmToken, appVersion = OAuthManager.appVersion)
            // The fetched result flows through AppInstanceFcmUpdateListener, which is given the
            // shared dataHolder along with the caller's listener.
            NetworkManager.updateAppInstance(bearerToken, id, requestObject, AppInstanceController.AppInstanceFcmUpdateListener(AppInstanceController(), controller.dataHolder, listener))
        }
    }
    //endregion Update AppVersion

    //region Refresh app instance
    class RefreshAppInstanceTask(private val controller: OAuthController, private val id: String, private val listener: AppInstanceUpdateListener) : () -> Unit{
        override fun invoke() {
            val bearerToken = OAuthManager.createBearerToken(getAccessToken(controller))

            // With no arguments the registration body carries no FCM token or app version, unlike
            // UpdateAppInstanceTask.
            val requestObject = JsonApiGenerator.buildRegistrationJson()
            // The refresh listener variant is used here, so the response is handled differently
            // from an FCM update even though the endpoint call is the same.
            NetworkManager.updateAppInstance(bearerToken, id, requestObject, AppInstanceController.AppInstanceRefreshListener(AppInstanceController(), controller.dataHolder, listener))
        }
    }
    //endregion Refresh app instance

    //region App instances
    //Fetches the app instances filtered by app service and device
    class FetchAppInstancesTask(private val controller: OAuthController, private val appAcronym: String, private val appService: String, private val deviceId: String, private val networkResultListener: NetworkResultListener) : () -> Unit{
        override fun invoke() {
            val bearerToken = OAuthManager.createBearerToken(getAccessToken(controller))
            // For appService "Mail" and deviceId "42" this builds
            // "filter[app.service]=mail&filter[device]=42", with the values concatenated as they
            // are and no encoding done here.
            val filter = "filter[app.service]=" + appService.toLowerCase() + "&filter[device]=" + deviceId
            // The last listener argument is passed as null.
            NetworkManager.fetchAppInstances(bearerToken, filter,
                    AppInstanceController.AppInstanceFetchListener(AppInstanceController(), controller.dataHolder, networkResultListener, null))
        }
    }
    //endregion App instances

    //region Create and update user
    class CreateUserTask(private val controller: OAuthController, private val listener: UserCreationListener) : () -> Unit{

        override fun invoke() {
            // The token is read at invoke time, after any refresh, and either the permanent or the
            // anonymous one may be used.
            val ownerAccessToken = getAccessToken(controller)
            val factory = UserController(ownerAccessToken)
            factory.fetchUserData(listener, controller.dataHolder)
        }
    }
    //endregion Create and update user
}
