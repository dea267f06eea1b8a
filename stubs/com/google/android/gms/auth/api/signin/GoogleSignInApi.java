// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in can't
// run here): signs in the account a test has set (Auth.setTestAccount), otherwise the sign-in comes back cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(currentResult());
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Ignores data and answers from the test account, where Play services reads the result out of
     * the intent.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return currentResult();
    }

    private static GoogleSignInResult currentResult() {
        String[] account = Auth.testAccount;
        return account == null
                ? new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED))
                : new GoogleSignInResult(new GoogleSignInAccount(account[0]), new Status(CommonStatusCodes.SUCCESS));
    }
}
