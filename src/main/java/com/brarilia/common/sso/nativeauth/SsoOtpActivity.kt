/*
 * An Android screen that collects a one-time code and finishes a two-step login, then reports the
 * outcome to the screen that started it. onCreate reads the login data from the launching intent.
 * submitOtp then sends the code through OAuthController, passing this activity as the
 * authentication, user-creation and trusted-token listener. Most callbacks put an integer
 * "extra_code" into a result intent and finish. A 401 error about the code itself keeps the screen
 * open and shows an inline message so the user can try again. The static holderProvider must be
 * set before launch; without it the activity closes at once.
 */
package com.brarilia.common.sso.nativeauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.ResponseErrorCode
import com.brarilia.oauth2.model.listener.AuthenticationListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.brarilia.oauth2.model.listener.TrustedTokenListener
import com.brarilia.oauth2.model.listener.UserCreationListener
import org.json.JSONObject
import unnamed.BaseActivity
import unnamed.DeviceNetworkInfo
import unnamed.OAuthController
import unnamed.OAuthManager
import unnamed.PersistenceUtil
import unnamed.ProgressDialogHelper
import unnamed.R
import unnamed.Tagged

class SsoOtpActivity : BaseActivity(), AuthenticationListener, UserCreationListener, TrustedTokenListener, Tagged {

    private lateinit var oAuthController: OAuthController
    private var progressDialog: ProgressDialogHelper? = null
    private var phoneNumber: String? = null
    private var email: String = ""
    private var password: String = ""
    /**
     * The two social tokens and the email/password pair are mutually exclusive in submitOtp, which
     * picks the first one that is filled in.
     */
    private var facebookToken: String = ""
    private var googleToken: String = ""
    /**
     * Error left by an earlier attempt, shown when the screen opens; values other than the three
     * OTP titles show nothing.
     */
    private var errorCode: String? = null
    /**
     * Decides only whether the trust-device checkbox is shown; submitOtp reads the checkbox state
     * in either case.
     */
    private var deviceTrust: Boolean = false

    interface HolderProvider {
        fun getOAuthDataHolder(): OAuthDataHolder
    }

    companion object {
        private val TAG = SsoOtpActivity::class.java.simpleName
        /**
         * Static and shared by every instance, so the caller assigns it before starting the
         * activity and it outlives any single screen.
         */
        var holderProvider: HolderProvider? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_otp)

        // Copied to a local so the null check gives a smart cast; the companion property is a
        // mutable var.
        val holderProvider = holderProvider
        if (holderProvider == null) {
            finish()
            return
        }

        val holder = holderProvider.getOAuthDataHolder()
        val extras = intent.extras


        // Without extras the email, password and tokens stay empty, so any submit takes the
        // fallback branch and closes the screen.
        if (extras != null) {
            phoneNumber = extras.getString("extra_phone_number")
            // Bundle.getString with a default returns that default when the key is missing or
            // mapped to null, so the non-null assertion holds.
            email = extras.getString("extra_email", "")!!
            password = extras.getString("extra_password", "")!!
            facebookToken = extras.getString("extra_facebook_token", "")!!
            googleToken = extras.getString("extra_google_token", "")!!
            errorCode = extras.getString("extra_error_code")
            deviceTrust = extras.getBoolean("extra_device_trust")
        }

        progressDialog = ProgressDialogHelper(this)
        oAuthController = OAuthController(holder)

        when (errorCode) {
            "expired_otp" -> {
                showExpiredCodeError()
            }
            "invalid_otp" -> {
                showWrongCodeError()
            }
            "retries_exceeded" -> {
                showRetriesExceededError()
            }
        }

        findViewById<TextView>(R.id.textViewOtpError).visibility = View.INVISIBLE

        val description = String.format(getString(R.string.otpPhoneEnding), phoneNumber)

        findViewById<TextView>(R.id.textViewOtpDescription).text = description

        findViewById<Button>(R.id.buttonContinueOtp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editTextOtp = findViewById<EditText>(R.id.editTextOtp).text
                val otp = editTextOtp.toString()
                submitOtp(otp)
            }
        })

        findViewById<EditText>(R.id.editTextOtp).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The message is hidden only once the field has text again, so emptying the field
                // keeps it visible.
                if(!TextUtils.isEmpty(s)) {
                    findViewById<TextView>(R.id.textViewOtpError).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.editTextOtp).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Next IME action submits. Returning true consumes every editor action,
                // including ones that do not submit.
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitOtp(v?.text.toString())
                }
                return true
            }
        })

        // GONE removes the checkbox from the layout instead of leaving blank space.
        findViewById<CheckBox>(R.id.checkboxTrustDevice).visibility = if(deviceTrust) (View.VISIBLE) else (View.GONE)

    }

    /**
     * Dismissing here keeps the dialog from staying attached to a screen that is no longer in
     * front.
     */
    override fun onPause() {
        super.onPause()
        hideProgress()
    }

    fun submitOtp(otp: String) {

        // An empty code never reaches the server. The field is reset and the empty-code message is
        // shown instead.
        if(TextUtils.isEmpty(otp)) {
            findViewById<EditText>(R.id.editTextOtp).setText("")
            findViewById<TextView>(R.id.textViewOtpError).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewOtpError).setText(getString(R.string.txt_otp_error_empty_code))
            return
        }

        // The progress dialog stays up until a callback or onPause dismisses it.
        progressDialog?.show(getString(R.string.QueryingInformationFromServer))

        val trustDevice = findViewById<CheckBox>(R.id.checkboxTrustDevice).isChecked

        val isTablet = DeviceNetworkInfo.isTablet(this)

        // The priority is the Facebook token, then the Google token, then email plus password. For
        // example, if both a Facebook token and an email are present, only the Facebook token is
        // sent.
        when {
            facebookToken.isNotEmpty() -> {
                oAuthController.loginWithToken(facebookToken, "fb_auth", otp, trustDevice, isTablet, this, this, this)
            }
            googleToken.isNotEmpty() -> {
                oAuthController.loginWithToken(googleToken, "gg_auth", otp, trustDevice, isTablet, this, this, this)
            }
            email.isNotEmpty() && password.isNotEmpty() -> {
                Log.d(TAG, "login2FA email: ${email}")
                oAuthController.login(
                    email, password, otp, trustDevice,
                    isTablet = isTablet,
                    authenticationListener = this,
                    userCreationListener = this,
                    trustedTokenListener = this
                )
            }
            else -> {
                // No credentials to send: the caller gets RESULT_OK with no data intent, and
                // therefore no extra_code.
                val toast = Toast.makeText(this, R.string.txt_otp_generic_message, Toast.LENGTH_SHORT)
                toast.show()
                setResult(Activity.RESULT_OK, null)
                finish()
            }
        }
    }

    private fun showWrongCodeError() {
        findViewById<EditText>(R.id.editTextOtp).setText("")
        findViewById<TextView>(R.id.textViewOtpError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewOtpError).setText(getString(R.string.txt_otp_error_wrong_code))
    }

    private fun showExpiredCodeError() {
        findViewById<EditText>(R.id.editTextOtp).setText("")
        findViewById<TextView>(R.id.textViewOtpError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewOtpError).setText(getString(R.string.txt_otp_error_expired_code))
    }

    private fun showRetriesExceededError() {
        findViewById<EditText>(R.id.editTextOtp).setText("")
        findViewById<TextView>(R.id.textViewOtpError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewOtpError).setText(getString(R.string.txt_otp_error_retries_exceeded))
    }

    /**
     * Maps a server error title to an inline message. Any title not listed gets the generic
     * message, and the screen stays open.
     */
    private fun showOtpError(errorTitle: String) {
        when (errorTitle) {
            "expired_otp" -> {
                showExpiredCodeError()
            }
            "invalid_otp" -> {
                showWrongCodeError()
            }
            "retries_exceeded" -> {
                showRetriesExceededError()
            }
            else -> {
                findViewById<EditText>(R.id.editTextOtp).setText("")
                findViewById<TextView>(R.id.textViewOtpError).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewOtpError).setText(getString(R.string.txt_otp_generic_message))
            }
        }
    }

    private fun hideProgress()
    {
        progressDialog?.dismiss()
    }

    /**
     * Only dismisses the progress dialog. No result is set, and the activity does not finish here.
     */
    override fun onUserCreationSuccess(
        response: JSONObject?
    ) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "onUserCreationSuccess")
        }

        hideProgress()
    }

    override fun onUserCreationError(
        error: VolleyError?
    ) {
        hideProgress()

        // When error is null the intent goes back without an extra_code.
        val returnIntent = Intent()
        if (error != null) {
            val errorDetails = OAuthManager.parseErrorDetails(error)
            val error_description: String = errorDetails[0]
            val status: String = errorDetails[1]
            val code: String = errorDetails[2]
            Log.i(tag, "onUserCreationError status $status code $code responseBody$error_description")
            // A 409 response whose code matches the email-already-exists constant returns 45. Any
            // other 409, or any other status, returns 46. For example, a 409 with a different code
            // gives 46, and a 500 also gives 46.
            val SC_CONFLICT = Integer.parseInt(ResponseErrorCode.ResponseError409)
            val responseStatusCode: Int? = error.networkResponse?.statusCode
            if (responseStatusCode == SC_CONFLICT) {
                if (code == ResponseErrorCode.ResponseCodeEmailAlreadyExist) {
                    returnIntent.putExtra("extra_code", 45)
                } else {
                    returnIntent.putExtra("extra_code", 46)
                }
            } else {
                returnIntent.putExtra("extra_code", 46)
            }
        }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }


    /**
     * A completed login always returns extra_code 43.
     */
    override fun onAuthSuccess() {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "onAuthSuccess")
        }

        hideProgress()

        val returnIntent = Intent()
        returnIntent.putExtra("extra_code", 43)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onAuthError(
        error: VolleyError
    ) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "onAuthError")
        }

        hideProgress()

        val returnIntent = Intent()

        // Int.MIN_VALUE marks a failure with no HTTP response.
        var responseStatusCode: Int = Int.MIN_VALUE

        if(error.networkResponse != null) {
            responseStatusCode = error.networkResponse?.statusCode!!
        }
        else {
            // No network response at all, such as no connectivity, is reported with the same code
            // 44 used for non-401 errors.
            returnIntent.putExtra("extra_code", 44)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        val errorDetails = OAuthManager.parseErrorDetails(error)
        val responseBody: String = errorDetails[0]
        val errorDescription: String = errorDetails[1]
        val errorTitle: String = errorDetails[2]

        Log.i(tag, "onAuthError errorTitle $errorTitle errorDescription $errorDescription responseBody$responseBody")

        // Only 401 responses are split by error title. The three OTP titles keep the screen open
        // for another attempt. invalid_credentials returns 49, expired_token returns 48, and any
        // other title returns 50.
        val SC_UNAUTHORIZED = Integer.parseInt(ResponseErrorCode.ResponseError401)

        if(responseStatusCode == SC_UNAUTHORIZED) {
            when(errorTitle) {
                "retries_exceeded" -> {
                    OAuthManager.getOtpPhone(error)
                    showOtpError(errorTitle)
                }
                "invalid_otp" -> {
                    OAuthManager.getOtpPhone(error)
                    showOtpError(errorTitle)
                }
                "expired_otp" -> {
                    OAuthManager.getOtpPhone(error)
                    showOtpError(errorTitle)
                }
                "invalid_credentials" -> {
                    returnIntent.putExtra("extra_code", 49)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
                "expired_token" -> {
                    returnIntent.putExtra("extra_code", 48)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
                else -> {
                    returnIntent.putExtra("extra_code", 50)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
        else {
            // Any status other than 401 returns 44, together with the raw status and the error
            // title, so the calling activity can decide what to do.
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "handle otp response in AuthActivity, return now")
            }
            returnIntent.putExtra("extra_code", 44)
            returnIntent.putExtra("extra_status_code", responseStatusCode)
            returnIntent.putExtra("extra_title", errorTitle)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    override fun onTrustedTokenReceived(trustedToken: String) {
        // The token is stored under the email from the intent as its key, so
        // onTrustedTokenRetrieved returns it only for the same email.
        PersistenceUtil.putString(this, email, trustedToken)
    }

    /**
     * Returns whatever PersistenceUtil holds for the current email key, which may be null.
     */
    override fun onTrustedTokenRetrieved(): String? {
        return PersistenceUtil.getString(this, email)
    }
}
