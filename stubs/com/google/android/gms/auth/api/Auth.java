// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (Google sign-in can't run here): the
// sign-in API. No Google account is signed in unless a test's own call sets one (setTestAccount).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    /** e-mail and OAuth token of the signed-in Google account, or null */
    public static volatile String[] testAccount;

    /** Test only: the Google account that sign-in answers with and its OAuth token; null signs it out. */
    public static void setTestAccount(String email, String token) {
        testAccount = email == null ? null : new String[]{email, token};
    }
}
