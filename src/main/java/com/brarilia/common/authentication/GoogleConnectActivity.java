/*
 * The caller passes the server client id as an intent extra, and GoogleSignInActivity asks for it
 * through getServerClientId. Each result callback sets the result for request code 6 and then
 * finishes the activity.
 */
package com.brarilia.common.authentication;

import android.app.Activity;
import android.content.Intent;

import unnamed.GoogleSignInActivity;

/**
 * Signs in with Google for the sign-in screen and hands back the Google token and e-mail (request code 6); a failed or
 * cancelled sign-in comes back cancelled.
 */
public class GoogleConnectActivity extends GoogleSignInActivity {
    public static final String GOOGLE_TOKEN_EXTRA = "google_token_extra";
    public static final String GOOGLE_EMAIL_EXTRA = "google_email_extra";
    private static final String SERVER_CLIENT_ID_EXTRA = "server_client_id_extra";

    public static void start(Activity activity, String serverClientId) {
        activity.startActivityForResult(new Intent(activity, GoogleConnectActivity.class)
                .putExtra(SERVER_CLIENT_ID_EXTRA, serverClientId), 6);
    }

    @Override
    public String getServerClientId() {
        // This is null when the activity was started without the start() helper, because the extra
        // is then absent.
        return getIntent().getStringExtra(SERVER_CLIENT_ID_EXTRA);
    }

    @Override
    public void onGoogleTokenReceived(String email, String token) {
        // The caller reads these extras in onActivityResult under the public key constants.
        setResult(RESULT_OK, new Intent().putExtra(GOOGLE_TOKEN_EXTRA, token).putExtra(GOOGLE_EMAIL_EXTRA, email));
        finish();
    }

    @Override
    public void onGoogleSignInFailed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
