/*
 * Signs a user in with email and password. The email from the start intent becomes the field's
 * hint, and the continue button checks the email format and a minimum password length before
 * calling AuthManager.login with this activity as callback. A progress dialog covers the request;
 * success reports RESULT_OK and finishes, while failure shows an inline password error or a dialog
 * with the mapped error text. Network checks run before login, before opening the
 * password-recovery page in a browser, and before the failure dialog. Each error helper hides the
 * other label when it shows its own.
 */
package com.brarilia.optimizer.authentication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brarilia.common.backend.ErrorCodeDescriptionMapper;
import com.brarilia.oauth2.model.User;
import com.brarilia.optimizer.R;

import unnamed.Analytics;
import unnamed.AuthCallback;
import unnamed.AuthManager;
import unnamed.BaseActivity;
import unnamed.AlertDialogFragment;
import unnamed.NetworkSettingsPrompt;
import unnamed.NetworkUtils;
import unnamed.ProgressDialogHelper;

public class LoginActivity extends BaseActivity implements AuthCallback {

    private static final String tag = LoginActivity.class
            .getSimpleName();
    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.tv_email_desc)
    TextView mTvEmailDesc;
    @BindView(R.id.auth_password_desc_text)
    TextView mPasswordDesc;
    @BindView(R.id.auth_password_edittext)
    EditText mPasswordEditText;
    /**
     * Shown when login starts and dismissed in both auth callbacks.
     */
    private ProgressDialogHelper progress;

    /**
     * The email becomes the field's hint, not its text, and onClick uses the hint when the field
     * is left empty.
     */
    public static Intent createIntent(Context packageContext, String email) {
        Intent intent = new Intent(packageContext, LoginActivity.class);
        intent.putExtra("extra_email", email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        String savedEmail = getIntent().getStringExtra("extra_email");

        this.progress = new ProgressDialogHelper(this);

        if (!TextUtils.isEmpty(savedEmail)) {
            mEtEmail.setHint(savedEmail);
        }

        mPasswordDesc.setVisibility(View.INVISIBLE);
        // Focus goes to the password because the email can come from the hint.
        mPasswordEditText.requestFocus();
    }

    @OnClick({R.id.auth_continue_button, R.id.auth_forgot_password_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_continue_button:

                String userPassword = mPasswordEditText.getText().toString();
                // emailError starts true, but both branches below assign it before it is read.
                boolean passwordError = false, emailError = true;


                String email = mEtEmail.getText().toString();

                if (TextUtils.isEmpty(email)) {
                    email = mEtEmail.getHint().toString();
                }

                // Example: with nothing typed, the hinted email is validated; typed text that
                // fails the pattern is erased by showEmailError, so the next tap falls back to the
                // hint.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showEmailError(getString(R.string.registration_invalid_email_format), true);
                    emailError = true;

                } else {
                    showEmailError(null, false);
                    emailError = false;
                }

                if (!emailError) {

                    // passwords need at least 5 characters
                    passwordError = userPassword.length() < 5;
                    if (passwordError) {
                        showPasswordError(getString(R.string.registration_password_min), true);
                    } else {
                        showPasswordError(null, false);
                    }

                    // do authentication login process
                    if (!passwordError && !showIfOffline()) {
                        progress.show(getString(R.string.QueryingInformationFromServer));
                        // The result returns through onAuthSuccess or onAuthError, both of which
                        // dismiss the progress dialog.
                        AuthManager.login(this, email, userPassword, true, this);
                    }
                }
                break;
            case R.id.auth_forgot_password_text:
                if (!showIfOffline()) {
                    try {
                        String path = getString(R.string.URLPathRecover);
                        // UrlFormatter takes the base URL, the language code and the recovery
                        // path, in that order.
                        String url = String.format(getString(R.string.UrlFormatter),
                                "https://accounts.example", getString(R.string.LanguageCode), path);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(LoginActivity.this, R.string.no_browser_installed, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    @Override
    public final void onAuthSuccess(User user) {
        new StringBuilder("onAuthSuccess email: ").append(user.getEmail());
        progress.dismiss();
        Analytics.trackLoginResult(true, "login_screen");
        // RESULT_OK tells the calling activity that sign-in succeeded.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onAuthError(int errorCode, String errorMessage) {
        progress.dismiss();

        // 910: the password was rejected
        if (errorCode == ErrorCodeDescriptionMapper.Error.INVALID_LOGIN_PASSWORD.code) {
            Toast.makeText(LoginActivity.this, getString(R.string.web_error_login_invalid_password), Toast.LENGTH_SHORT).show();
            // showPasswordError also clears the rejected password and focuses the field for
            // another try.
            showPasswordError(getString(R.string.registration_forgot_password), true);
        } else if (!showIfOffline()) {
            String error = getString(ErrorCodeDescriptionMapper.fromCode(errorCode).getDescriptionResId());

            String msgTitle = getString(R.string.application_login_failed);
            new AlertDialogFragment.Builder(this).setTitle(msgTitle).setMessageAndGravity(error, Gravity.CENTER)
                    .setPositiveButton(android.R.string.ok, null)
                    .show(getFragmentManagerCompat());
        }
    }

    /**
     * Shows the enable-network dialog when there is no network; true if it did.
     */
    private boolean showIfOffline() {
        if (NetworkUtils.isNetworkConnected(this)) {
            return false;
        }
        NetworkSettingsPrompt.showNetworkDialog(this);
        return true;
    }

    /**
     * With show false only the label is hidden; with show true the label gets the text in the
     * error color, the password is cleared and focused, and the email label is hidden.
     */
    private void showPasswordError(String error, boolean show) {

        if (!show) {
            mPasswordDesc.setVisibility(View.INVISIBLE);
        } else {
            mPasswordDesc.setText(error);
            mPasswordDesc.setTextColor(getResources().getColor(R.color.error_text_color));
            mPasswordDesc.setVisibility(View.VISIBLE);
            mPasswordEditText.setText("");
            mPasswordEditText.requestFocus();
            mTvEmailDesc.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors showPasswordError for the email field; erasing the typed email leaves the hint as
     * the fallback value.
     */
    private void showEmailError(String message, boolean show) {
        if (!show) {
            mTvEmailDesc.setVisibility(View.INVISIBLE);

        } else {
            mTvEmailDesc.setText(message);
            mTvEmailDesc.setTextColor(getResources().getColor(R.color.error_text_color));
            mTvEmailDesc.setVisibility(View.VISIBLE);
            mEtEmail.setText("");
            mEtEmail.requestFocus();
            mPasswordDesc.setVisibility(View.INVISIBLE);
        }


    }
}
