/*
 * Drives a native sign-in and sign-up screen: it checks the email forms, starts email, Facebook or
 * Google authentication, and turns the outcomes into inline errors, dialogs and EventBus events.
 * Each click goes through authenticate, which first runs OAuth initialisation when no anonymous
 * token exists and resumes in onInitSuccess. Social flows come back through onActivityResult and
 * pass their tokens to AuthCallbackHandler. Backend outcomes arrive as EventBus events, handled by
 * the onEventMainThread overloads only while the activity is resumed. OperationPrefs stores
 * whether the current attempt is a login or a registration, and later callbacks read it to pick
 * messages and build AuthCompleted.
 */
package unnamed

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import com.android.volley.VolleyError
import com.brarilia.common.authentication.FacebookConnectActivity
import com.brarilia.common.authentication.GoogleConnectActivity
import com.brarilia.common.sso.nativeauth.AuthenticationTypes
import com.brarilia.common.sso.nativeauth.SsoOtpActivity
import com.brarilia.oauth2.model.ResponseErrorCode
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.OauthInitListener
import com.brarilia.oauth2.model.listener.TrustedTokenListener

import de.greenrobot.event.EventBus

import java.util.Locale

/**
 * Subclasses supply the client credentials, keys, data holder and icon; onCreate already reads
 * dataHolder and productIcon, so these must be ready when it runs.
 */
abstract class SsoNativeActivity : BaseActivity(), SsoOtpActivity.HolderProvider, OauthInitListener, TrustedTokenListener {
    companion object {
        private val TAG = SsoNativeActivity::class.java.simpleName

        /**
         * A selected field means invalid input, and its error label becomes visible; valid input
         * clears the selection and hides the label with GONE, so the label takes no layout space.
         */
        private fun setFieldValid(field: View, error: View, valid: Boolean) {
            field.isSelected = !valid
            error.visibility = if (valid) View.GONE else View.VISIBLE
        }
    }

    /**
     * Notified when the forgot-password link is used; it stays null unless set, and the safe call
     * then skips it.
     */
    protected var callback: LoginCallback? = null

    private lateinit var progressBar: ProgressDialog
    /**
     * Set when a social or OTP result begins backend work, so a repeated result is ignored;
     * cleared before the Facebook, Google or OTP activity is launched.
     */
    private var isRequestPending: Boolean = false
    private var formInvalid = false
    /**
     * Set after a social result starts backend work, so the onResume that follows onActivityResult
     * keeps the progress dialog up; hideProgress clears it.
     */
    private var waitingForResult = false
    private lateinit var authHandler: AuthCallbackHandler
    /**
     * Last values read by the validators or taken from social results; authenticate, the OTP
     * intent and the trusted-token store all read email from here.
     */
    private var email = ""
    private var password = ""
    private var fullName = ""

    /**
     * Type of the current attempt; onInitSuccess retries with it after OAuth setup, and it is
     * saved across recreation under "auth_type_key".
     */
    protected var authType: String? = AuthenticationTypes.EMAIL.authType

    abstract val dataHolder: OAuthDataHolder
    abstract val clientId: String
    abstract val clientSecret: String
    abstract val redirectUrl: String
    abstract val googleClientId: String
    abstract val captchaKey: String
    abstract val isOtpEnabled: Boolean

    /**
     * Tokens from the last Facebook or Google result, forwarded to the OTP screen when the backend
     * asks for a one-time code and emptied right after.
     */
    private var facebookToken = ""
    private var googleToken = ""

    abstract val productIcon: Drawable?

    final override fun getOAuthDataHolder(): OAuthDataHolder {
        // Gives SsoOtpActivity access to the subclass's data holder, since onCreate registers this
        // activity as its holderProvider.
        return dataHolder
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sso_native)

        // Restores the type saved by onSaveInstanceState; on a fresh start there is no bundle, and
        // the safe call yields null.
        authType = savedInstanceState?.getString("auth_type_key")

        val appContent = window.decorView.findViewById<View>(android.R.id.content)

        // Form wiring runs only when the layout contains authLayout; the OTP provider, callback
        // handler and progress dialog below are set up either way.
        if (appContent.findViewById<View>(R.id.authLayout) != null) {

            val productIcon = productIcon
            if (productIcon != null) {
                findViewById<ImageView>(R.id.productIcon).setImageDrawable(productIcon)
            }

            // The notice string is formatted with the device language code, such as "en", and
            // parsed as HTML; LinkMovementMethod makes its links tappable.
            findViewById<TextView>(R.id.registerTermsAndConditions).text =
                    Html.fromHtml(getString(R.string.gdpr_new_notice, Locale.getDefault().language))
            findViewById<TextView>(R.id.registerTermsAndConditions).movementMethod = LinkMovementMethod.getInstance()

            findViewById<TextView>(R.id.loginTermsAndConditions).text =
                    Html.fromHtml(getString(R.string.gdpr_new_notice, Locale.getDefault().language))
            findViewById<TextView>(R.id.loginTermsAndConditions).movementMethod = LinkMovementMethod.getInstance()

            // Copies each email field's typeface onto its password field, so both fields of a form
            // render in the same font.
            findViewById<TextInputEditText>(R.id.registerPasswordField).setTypeface(findViewById<EditText>(R.id.registerEmailField).typeface)
            findViewById<TextInputEditText>(R.id.loginPasswordField).setTypeface(findViewById<EditText>(R.id.loginEmailField).typeface)

            findViewById<TextView>(R.id.registerTab).setOnClickListener {
                clearErrors()
                findViewById<TextView>(R.id.registerTab).isSelected = true
                findViewById<TextView>(R.id.loginTab).isSelected = false
                // ViewSwitcher child 0 holds the registration form and child 1 the login form, so
                // each tab steps only when the other form is showing.
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild != 0) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher).showPrevious()
                }
            }
            findViewById<TextView>(R.id.loginTab).setOnClickListener {
                clearErrors()
                findViewById<TextView>(R.id.registerTab).isSelected = false
                findViewById<TextView>(R.id.loginTab).isSelected = true
                if (findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild != 1) {
                    findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
                }
            }

            // Social buttons skip form validation; the boolean tells authenticate whether this is
            // a login (true) or a registration (false).
            findViewById<FrameLayout>(R.id.registerGoogleAction).setOnClickListener {
                authenticate(AuthenticationTypes.GOOGLE.authType, false)
            }

            findViewById<FrameLayout>(R.id.registerFacebookAction).setOnClickListener {
                authenticate(AuthenticationTypes.FACEBOOK.authType, false)
            }

            findViewById<FrameLayout>(R.id.loginGoogleLogin).setOnClickListener {
                authenticate(AuthenticationTypes.GOOGLE.authType, true)
            }

            findViewById<FrameLayout>(R.id.loginFacebookAction).setOnClickListener {
                authenticate(AuthenticationTypes.FACEBOOK.authType, true)
            }

            // Email actions start only after their form validates, because validation also copies
            // the typed values into email, password and fullName.
            findViewById<TextView>(R.id.loginAction).setOnClickListener {
                if (validateLoginForm()) {
                    authenticate(AuthenticationTypes.EMAIL.authType, true)
                }
            }

            findViewById<TextView>(R.id.registerAction).setOnClickListener {
                if (validateRegisterForm()) {
                    authenticate(AuthenticationTypes.EMAIL.authType, false)
                }
            }

            // Opens the recovery page in a browser, or shows a toast when no app can handle the
            // URL; the callback fires in both cases.
            findViewById<TextView>(R.id.forgotPasswordAction).setOnClickListener {
                val url = UrlFormatter.formatUrl(this@SsoNativeActivity,
                        ServerConfig.webUrl, getString(R.string.URLPathRecover))

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                if (!IntentUtils.canResolveIntent(this@SsoNativeActivity, intent)) {
                    Toast.makeText(this@SsoNativeActivity, R.string.no_browser_installed, Toast.LENGTH_LONG).show()
                } else {
                    startActivity(intent)
                }
                callback?.onForgotPasswordClicked()
            }

            // Selects the login tab at start, which also clears any errors.
            findViewById<TextView>(R.id.loginTab).performClick()
        }

        // Static registration, so SsoOtpActivity can reach this activity's data holder.
        SsoOtpActivity.holderProvider = this

        authHandler = AuthCallbackHandler(dataHolder)

        // Non-cancelable spinner shared by showProgress and hideProgress; it must exist before any
        // authentication begins.
        progressBar = ProgressDialog(this)
        progressBar.isIndeterminate = true
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressBar.setCancelable(false)
        progressBar.setCanceledOnTouchOutside(false)
    }

    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume, so a social result that just showed progress sets
        // waitingForResult to keep the dialog from being dismissed here.
        if (!waitingForResult) {
            hideProgress()
        }

        // The handlers below receive events only while the activity is registered, between
        // onResume and onPause.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        // The type is written before super, so it is part of the saved state.
        savedInstanceState?.putString("auth_type_key", authType)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Hides every error label and clears the invalid (selected) flag on all fields of both forms.
     */
    private fun clearErrors() {
        findViewById<TextView>(R.id.loginError).visibility = View.GONE
        findViewById<TextView>(R.id.loginEmailError).visibility = View.GONE
        findViewById<TextView>(R.id.loginPasswordError).visibility = View.GONE
        findViewById<EditText>(R.id.loginEmailField).isSelected = false
        findViewById<TextInputEditText>(R.id.loginPasswordField).isSelected = false
        findViewById<TextView>(R.id.registerError).visibility = View.GONE
        findViewById<TextView>(R.id.registerFullNameError).visibility = View.GONE
        findViewById<TextView>(R.id.registerEmailError).visibility = View.GONE
        findViewById<TextView>(R.id.registerPasswordError).visibility = View.GONE
        findViewById<EditText>(R.id.registerFullNameField).isSelected = false
        findViewById<EditText>(R.id.registerEmailField).isSelected = false
        findViewById<TextInputEditText>(R.id.registerPasswordField).isSelected = false
    }

    /**
     * Handles the backend outcome of a login, registration or token authentication; it dismisses
     * the progress dialog and reads the stored operation, which sets the login flag in
     * AuthCompleted.
     */
    fun onEventMainThread(result: AuthResult) {
        Log.d(TAG, "onEventMainThread - OAuthResult isSuccess=" + result.isSuccess)
        hideProgress()
        val operation = OperationPrefs.getOperation(this)

        // The let block ends with showGenericError, which returns Unit, so the elvis branch runs
        // only when result.error is null and posts a successful AuthCompleted. Error branches that
        // return post their own AuthCompleted; an error status matching neither branch only shows
        // the generic dialog.
        result.error?.let { error ->
            var errorStatusCode = Int.MIN_VALUE
            val errorDescription: String?
            var primaryMessage: String? = null
            var secondaryMessage: String? = null

            if (error.networkResponse != null) {
                errorStatusCode = error.networkResponse.statusCode
            }

            val errorDetails = OAuthManager.parseErrorDetails(error)
            // Index 2 of the parsed details is taken as the error description and compared against
            // strings such as "required_captcha".
            errorDescription = errorDetails[2]

            // A 400-class match shows the invalid-password message unless the description is
            // "disabled_account". "required_captcha" also starts reCAPTCHA verification with
            // captchaKey, and the message and AuthCompleted are still posted.
            if (errorStatusCode == Integer.parseInt(ResponseErrorCode.ResponseError400)) {
                primaryMessage = getString(R.string.web_error_login_invalid_password)

                if (errorDescription.equals("required_captcha")) {
                    authHandler.verifyReCaptcha(applicationContext, captchaKey)

                } else if (errorDescription.equals("disabled_account")) {
                    primaryMessage = getString(R.string.web_error_disabled_account)
                }

                showError(primaryMessage)
                EventBus.getDefault().post(AuthCompleted(authType, operation == "login",
                        errorStatusCode, errorDescription, primaryMessage))
                return

            } else if (errorStatusCode == Integer.parseInt(ResponseErrorCode.ResponseError401)) {
                // An OTP error hands the attempt to SsoOtpActivity with request code 8, passing
                // the credentials and any social tokens; its answer comes back in
                // onActivityResult.
                if (errorDescription.equals("invalid_otp") || errorDescription.equals("expired_otp")) {
                    val phoneNumber = OAuthManager.getOtpPhone(error) ?: ""

                    // Cleared so onActivityResult can process the OTP result.
                    isRequestPending = false
                    val intent = Intent(this@SsoNativeActivity, SsoOtpActivity::class.java)
                    intent.putExtra("extra_error_code", errorDescription)
                    intent.putExtra("extra_phone_number", phoneNumber)
                    intent.putExtra("extra_email", email)
                    intent.putExtra("extra_password", password)
                    intent.putExtra("extra_facebook_token", facebookToken)
                    intent.putExtra("extra_google_token", googleToken)
                    intent.putExtra("extra_device_trust", false)
                    startActivityForResult(intent, 8)
                    // Tokens are emptied once passed on, so a later OTP prompt carries only tokens
                    // from a newer social result.
                    facebookToken = ""
                    googleToken = ""

                } else if (errorDescription.equals("retries_exceeded")) {
                    val errorMessages = getErrorMessages(errorDescription)
                    primaryMessage = errorMessages.first
                    secondaryMessage = errorMessages.second
                    showErrorDialog(primaryMessage, secondaryMessage)

                } else if (errorDescription.equals("invalid_credentials")) {
                    primaryMessage = getString(R.string.web_error_login_invalid_password)
                    showError(primaryMessage)
                    // Copied so AuthCompleted below carries the text shown inline, since this
                    // branch posts secondaryMessage.
                    secondaryMessage = primaryMessage

                } else {
                    // Any other 401 description gets the generic login or registration failure
                    // dialog.
                    val errorMessages = getErrorMessages(null)
                    primaryMessage = errorMessages.first
                    secondaryMessage = errorMessages.second
                    showErrorDialog(primaryMessage, secondaryMessage)
                }
                EventBus.getDefault().post(AuthCompleted(authType, operation == "login",
                        errorStatusCode, errorDescription, secondaryMessage))
                return
            }

            showGenericError()

        } ?: EventBus.getDefault().post(AuthCompleted(authType, operation == "login"))
    }

    /**
     * Handles failures from account creation and is open so subclasses can react differently.
     * Codes 45 and 47 show the existing-account and password-complexity messages inline; any other
     * code shows the generic dialog.
     */
    open fun onEventMainThread(createError: CreateUserError) {
        Log.d(TAG, "onEventMainThread - OAuthCreateUserError errorCode=" + createError.errorCode)
        hideProgress()

        when (createError.errorCode) {
            45 -> {
                val primaryMessage = getString(R.string.web_error_existing_account)
                showError(primaryMessage)
            }
            47 -> {
                val primaryMessage = getString(R.string.backend_password_complexity_too_low)
                showError(primaryMessage)
            }
            else -> showGenericError()
        }
    }

    /**
     * Every captcha failure ends in the generic dialog, whatever its code.
     */
    fun onEventMainThread(error: CaptchaError) {
        Log.d(TAG, "onEventMainThread - OAuthCaptchaError errorCode=" + error.errorCode)
        hideProgress()
        showGenericError()
    }

    /**
     * Handles three request codes: 7 reads the Facebook token and email extras, 6 the Google ones,
     * and 8 the SsoOtpActivity result. Social results need RESULT_OK, non-null data and no pending
     * request.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult requestCode: $requestCode, resultCode: $resultCode")

        if (requestCode == 7 && data != null) {
            if (resultCode == Activity.RESULT_OK && !isRequestPending) {
                isRequestPending = true

                // The message follows the operation stored by authenticate, so a Facebook result
                // after a registration click shows the registering text.
                val message = getString(
                        if (OperationPrefs.getOperation(this) == "login")
                            R.string.LoginToApplicationServer
                        else
                            R.string.RegisteringToApplicationServer)
                showProgress(message)
                // Keeps onResume, which runs after this callback, from hiding the progress just
                // shown.
                waitingForResult = true

                facebookToken = data.getStringExtra(FacebookConnectActivity.FACEBOOK_TOKEN_EXTRA)
                email = data.getStringExtra(FacebookConnectActivity.FACEBOOK_EMAIL_EXTRA)

                Log.d(TAG, "login with FB finished, continue processing login at backend")
                // Email is set before this call because the trusted-token methods below key their
                // storage by it.
                authHandler.authenticateWithToken(facebookToken, "fb_auth", DeviceNetworkInfo.isTablet(this), this)
            }

        } else if (requestCode == 6 && data != null) {
            if (resultCode == Activity.RESULT_OK && !isRequestPending) {
                isRequestPending = true

                val message = getString(
                        if (OperationPrefs.getOperation(this) == "login")
                            R.string.LoginToApplicationServer
                        else
                            R.string.RegisteringToApplicationServer)
                showProgress(message)
                waitingForResult = true

                googleToken = data.getStringExtra(GoogleConnectActivity.GOOGLE_TOKEN_EXTRA)
                email = data.getStringExtra(GoogleConnectActivity.GOOGLE_EMAIL_EXTRA)

                Log.d(TAG, "login with GOOGLE finished, continue processing login at backend")
                authHandler.authenticateWithToken(googleToken, "gg_auth", DeviceNetworkInfo.isTablet(this), this)
            }

        } else if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK && !isRequestPending) {
                isRequestPending = true

                // A missing extra_code defaults to 43, which the chain treats as nothing to show.
                // 45 and 49 give inline messages, 44 reads the status and title extras, and any
                // other code shows the generic dialog.
                val code = data?.getIntExtra("extra_code", 43)

                if (code == 45) {
                    val primaryMessage = getString(R.string.web_error_existing_account)
                    showError(primaryMessage)

                } else if (code == 49) {
                    val primaryMessage = getString(R.string.web_error_login_invalid_password)
                    showError(primaryMessage)

                } else if (code == 44) {
                    // -1 stands for a missing status extra.
                    val errorStatusCode = data?.getIntExtra("extra_status_code", -1) ?: -1
                    val errorDescription = data?.getStringExtra("extra_title")

                    // A matching status with any title other than the two handled leaves the
                    // screen unchanged.
                    if (errorStatusCode == Integer.parseInt(ResponseErrorCode.ResponseError400)) {
                        if (errorDescription.equals("invalid_credentials")) {
                            val primaryMessage = getString(R.string.web_error_login_invalid_password)
                            showError(primaryMessage)

                        } else if (errorDescription.equals("required_captcha")) {
                            authHandler.verifyReCaptcha(applicationContext, captchaKey)
                        }

                    } else {
                        ResponseErrorCode.UnknownBackendError.first
                        showGenericError()
                    }

                } else if (code != 43) {
                    ResponseErrorCode.UnknownBackendError.first
                    showGenericError()
                }
            }
        }
    }

    /**
     * Puts the same text on both forms' error labels, so it stays visible after switching tabs
     * until clearErrors or authenticate hides it.
     */
    private fun showError(message: String) {
        findViewById<TextView>(R.id.loginError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loginError).text = message

        findViewById<TextView>(R.id.registerError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.registerError).text = message

        formInvalid = true
    }

    /**
     * Copies the typed login values into email and password and marks each field. Email must be
     * non-empty and match Patterns.EMAIL_ADDRESS, and the password needs at least 5 characters, so
     * "abcd" fails and "abcde" passes. Both fields are always checked, so all errors show at once.
     */
    private fun validateLoginForm(): Boolean {
        email = findViewById<EditText>(R.id.loginEmailField).text.toString()
        val emailValid = !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        setFieldValid(findViewById<View>(R.id.loginEmailField), findViewById(R.id.loginEmailError), emailValid)

        password = findViewById<TextInputEditText>(R.id.loginPasswordField).text.toString()
        val passwordValid = !password.isEmpty() && password.length >= 5
        setFieldValid(findViewById<View>(R.id.loginPasswordField), findViewById(R.id.loginPasswordError), passwordValid)

        val formValid = emailValid && passwordValid
        formInvalid = !formValid
        return formValid
    }

    /**
     * Same checks as the login form plus a non-empty full name; a blank name with a valid email
     * and password still fails the form.
     */
    private fun validateRegisterForm(): Boolean {
        fullName = findViewById<EditText>(R.id.registerFullNameField).text.toString()
        val fullNameValid = !fullName.isEmpty()
        setFieldValid(findViewById<View>(R.id.registerFullNameField), findViewById(R.id.registerFullNameError), fullNameValid)

        email = findViewById<EditText>(R.id.registerEmailField).text.toString()
        val emailValid = !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        setFieldValid(findViewById<View>(R.id.registerEmailField), findViewById(R.id.registerEmailError), emailValid)

        password = findViewById<TextInputEditText>(R.id.registerPasswordField).text.toString()
        val passwordValid = !password.isEmpty() && password.length >= 5
        setFieldValid(findViewById<View>(R.id.registerPasswordField), findViewById(R.id.registerPasswordError), passwordValid)

        val formValid = fullNameValid && emailValid && passwordValid
        formInvalid = !formValid
        return formValid
    }

    /**
     * Starts one attempt of the given type. Offline, it shows the no-network text on the login or
     * register form, chosen by isLogin, and returns before changing authType; a null type then
     * does nothing more. Otherwise it stores the operation and shows progress. When no anonymous
     * token exists yet, it runs OAuth initialisation instead, and onInitSuccess calls this method
     * again.
     */
    protected fun authenticate(type: String?, isLogin: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hide the keyboard before starting the authentication
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }

        findViewById<TextView>(R.id.loginError).visibility = View.GONE
        findViewById<TextView>(R.id.registerError).visibility = View.GONE

        if (!NetworkUtils.isNetworkConnected(this)) {
            if (isLogin) {
                findViewById<TextView>(R.id.loginError).text = getString(R.string.refresh_no_network)
                findViewById<TextView>(R.id.loginError).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.registerError).text = getString(R.string.refresh_no_network)
                findViewById<TextView>(R.id.registerError).visibility = View.VISIBLE
            }
            return
        }

        authType = type
        authType?.let {
            val operation = if (isLogin) "login" else "register"
            // Persisted so the init callback, the activity results and the event handlers know
            // whether this attempt is a login.
            OperationPrefs.setOperation(this, operation)

            val message = getString(if (isLogin) R.string.LoginToApplicationServer else R.string.RegisteringToApplicationServer)
            showProgress(message)

            if (dataHolder.anonymousAccessToken.isEmpty()) {
                OAuthManager.initOAuth(this, isOtpEnabled,
                        clientSecret, redirectUrl, clientId, dataHolder, this)
                return
            }

            // Social types launch their connect activity, and the token comes back through
            // onActivityResult; the pending flag is cleared so that result is accepted.
            if (it == AuthenticationTypes.FACEBOOK.authType) {
                isRequestPending = false
                FacebookConnectActivity.start(this)

            } else if (it == AuthenticationTypes.GOOGLE.authType) {
                isRequestPending = false
                GoogleConnectActivity.start(this, googleClientId)

            } else if (it == AuthenticationTypes.EMAIL.authType) {
                if (isLogin) {
                    Log.d(TAG, "Login with email=$email")
                    authHandler.login(email, password, DeviceNetworkInfo.isTablet(this), this)

                } else {
                    Log.d(TAG, "Register with fullName=$fullName email=$email")
                    // Registration sends an anonymous user carrying the full name as its first
                    // name; unlike login, it passes no listener.
                    var anonymousUser = OAuthManager.createAnonymousUser(this)
                    anonymousUser.firstName = fullName
                    authHandler.register(email, password, DeviceNetworkInfo.isTablet(this), anonymousUser)
                }
            }
        }
    }

    /**
     * OAuth setup finished: it posts FlowInitialized and repeats the attempt with the saved
     * authType and the stored operation.
     */
    override fun onInitSuccess() {
        hideProgress()
        EventBus.getDefault().post(FlowInitialized())
        val isLogin = OperationPrefs.getOperation(this) == "login"
        authenticate(authType, isLogin)
    }

    /**
     * Any initialisation failure shows a toast and closes the screen; the two-argument overload
     * below ends the same way.
     */
    override fun onInitError(error: VolleyError?) {
        hideProgress()
        Toast.makeText(this, getString(R.string.web_error_unknown_error), Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onInitError(error: VolleyError, type: String) {
        onInitError(error)
    }

    private fun showGenericError() {
        val errorMessages = getErrorMessages(null)
        showErrorDialog(errorMessages.first, errorMessages.second)
    }

    /**
     * Shows the dialog by adding the fragment in a transaction, without a tag.
     */
    private fun showErrorDialog(primaryMessage: String, secondaryMessage: String) {
        val dialog = AlertDialogFragment.Builder(this)
                .setTitle(primaryMessage)
                .setMessage(secondaryMessage)
                .create()
        val ft = supportFragmentManager.beginTransaction()
        ft.add(dialog, null)
        ft.commit()
    }

    /**
     * Takes the title from the stored operation, login or registration failure, and the body from
     * the unknown-backend string; only "retries_exceeded" swaps the body for the too-many-tries
     * text. For example, a registration with null gives the registration-failure title and the
     * unknown-error body.
     */
    private fun getErrorMessages(errorDescription: String?): Pair<String, String> {
        val primaryMessage: String
        var secondaryMessage: String
        if (OperationPrefs.getOperation(this) == "login") {
            primaryMessage = getString(R.string.application_login_failed)
        } else {
            primaryMessage = getString(R.string.ApplicationRegistrationFailure)
        }

        secondaryMessage = getString(ResponseErrorCode.UnknownBackendError.second)
        if (errorDescription != null && errorDescription.equals("retries_exceeded")) {
            secondaryMessage = getString(R.string.login_to_many_tries)
        }
        return Pair(primaryMessage, secondaryMessage)
    }

    /**
     * Reuses the single dialog from onCreate, so a new message replaces the old one.
     */
    fun showProgress(message: String) {
        progressBar.setMessage(message)
        progressBar.show()
    }

    /**
     * Also clears waitingForResult, so the next onResume may dismiss progress again.
     */
    fun hideProgress() {
        waitingForResult = false
        progressBar.dismiss()
    }

    /**
     * Stores the trusted token under the current email as its key, tying it to the account last
     * entered or returned by a social login.
     */
    override fun onTrustedTokenReceived(token: String) {
        PersistenceUtil.putString(applicationContext, email, token)
    }

    /**
     * Looks up the token stored for the current email, so the result depends on email being set
     * before the request.
     */
    override fun onTrustedTokenRetrieved(): String? {
        return PersistenceUtil.getString(applicationContext, email)
    }

    /**
     * Implemented by the host to hear when the forgot-password link is used.
     */
    interface LoginCallback {
        fun onForgotPasswordClicked()
    }
}
