/*
 * Relies on ShareLoginActivity to run the login and to call one of these callbacks. Each login
 * callback sets a result and finishes, so the caller's onActivityResult for request code 7 gets OK
 * with both extras, or cancelled with no data.
 */
package com.brarilia.common.authentication;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import org.json.JSONObject;

import unnamed.ShareLoginActivity;

/**
 * Logs in with Facebook for the sign-in screen and hands back the Facebook token and the profile's e-mail (request
 * code 7); a failed or cancelled login comes back cancelled.
 */
public class FacebookConnectActivity extends ShareLoginActivity {
    public static final String FACEBOOK_TOKEN_EXTRA = "facebook_token_extra";
    public static final String FACEBOOK_EMAIL_EXTRA = "facebook_email_extra";

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FacebookConnectActivity.class), 7);
    }

    @Override
    public void onProfileFetched(String userId, JSONObject profile) {
        // The token is read from the SDK's current AccessToken when the profile arrives, not
        // passed in. optString gives "" when the profile has no email key.
        setResult(RESULT_OK, new Intent().putExtra(FACEBOOK_TOKEN_EXTRA, AccessToken.getCurrentAccessToken().getToken())
                .putExtra(FACEBOOK_EMAIL_EXTRA, profile.optString("email")));
        finish();
    }

    @Override
    public void onLoginFailed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLoginCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The share callbacks finish without setting a result, so the caller gets Android's default
     * RESULT_CANCELED.
     */
    @Override
    public void onShareFinished(boolean shared) {
        finish();
    }

    @Override
    public void onShareCancelled() {
        finish();
    }

    @Override
    public void onShareFailed() {
        finish();
    }
}
