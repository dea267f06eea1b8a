/*
 * The handler keeps state in fields: login stores the e-mail, password, device type and token
 * listener so that a later reCAPTCHA success can resend the same request with the token added. It
 * is given to OAuthController as both the authentication and the user-creation listener, and to
 * the reCAPTCHA callbacks, so every outcome comes back through its overrides. Registration and
 * token login leave the stored fields untouched.
 */
package unnamed

import android.content.Context
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.ResponseErrorCode
import com.brarilia.oauth2.model.User
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.ReCaptchaListener
import com.brarilia.oauth2.model.listener.TrustedTokenListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import com.google.android.gms.safetynet.SafetyNet
import de.greenrobot.event.EventBus
import org.json.JSONObject

/**
 * Runs the sign-in screen's login, registration, token login and reCAPTCHA check through OAuthController and posts
 * the outcomes on EventBus: AuthResult for a login, CreateUserError for a failed registration, CaptchaError for a
 * failed reCAPTCHA check. A passed check repeats the last e-mail login with the captcha token.
 */
class AuthCallbackHandler(dataHolder: OAuthDataHolder) : AuthenticationListener, UserCreationListener, ReCaptchaListener {
    private val controller = OAuthController(dataHolder)
    /**
     * Empty until login runs; onCaptchaSuccess sends whatever these fields hold when it is called.
     */
    private var email = ""
    private var password = ""
    private var isTablet = false
    private var trusted: TrustedTokenListener? = null

    fun login(email: String, password: String, isTablet: Boolean, trusted: TrustedTokenListener) {
        this.email = email
        this.password = password
        this.isTablet = isTablet
        this.trusted = trusted
        // The fifth argument is null here; the captcha retry in onCaptchaSuccess passes the token
        // in that slot and otherwise uses the same arguments.
        controller.login(email, password, null, false, null, isTablet, this, this, trusted)
    }

    fun register(email: String, password: String, isTablet: Boolean, user: User) {
        controller.execute(OAuthController.RegisterEmailTask(controller, user, email, password, this, this, isTablet))
    }

    fun authenticateWithToken(token: String, grantType: String, isTablet: Boolean, trusted: TrustedTokenListener) {
        controller.loginWithToken(token, grantType, null, false, isTablet, this, this, trusted)
    }

    fun verifyReCaptcha(context: Context, siteKey: String) {
        val reCaptchaController = ReCaptchaController()
        // Both callbacks run on this executor and get this handler as their listener.
        val executor = ReCaptchaController.ThreadExecutor(reCaptchaController)
        SafetyNet.getClient(context).verifyWithRecaptcha(siteKey)
                .addOnSuccessListener(executor, ReCaptchaController.CaptchaSuccessCallback(reCaptchaController, this))
                .addOnFailureListener(executor, ReCaptchaController.CaptchaErrorCallback(reCaptchaController, this))
    }

    override fun onAuthSuccess() {
        EventBus.getDefault().post(AuthResult(true, null))
    }

    override fun onAuthError(error: VolleyError) {
        EventBus.getDefault().post(AuthResult(false, error))
    }

    override fun onUserCreationSuccess(response: JSONObject?) = Unit

    override fun onUserCreationError(error: VolleyError?) {
        // The third element of the parsed error details is read as the backend's code. It is null
        // when error is null, which leads to the else branch.
        val code = error?.let { OAuthManager.parseErrorDetails(it)[2] }
        EventBus.getDefault().post(CreateUserError(when {
            // Example: HTTP 409 with the e-mail-exists code gives 45, and the low-complexity code
            // gives 47 at any status. A 409 with any other code, or no error at all, gives 46.
            error?.networkResponse?.statusCode == 409 && code == ResponseErrorCode.ResponseCodeEmailAlreadyExist -> 45
            code == ResponseErrorCode.ResponseCodePasswordComplexityIsLow -> 47
            else -> 46
        }))
    }

    override fun onCaptchaSuccess(token: String) {
        controller.login(email, password, null, false, token, isTablet, this, this, trusted)
    }

    override fun onCaptchaError(code: Int) {
        EventBus.getDefault().post(CaptchaError(code))
    }
}
