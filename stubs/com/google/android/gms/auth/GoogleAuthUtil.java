// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (Google can't be reached here): hands
// out the OAuth token of the account a test has signed in (Auth.setTestAccount); any other account has none.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;

import java.io.IOException;

public final class GoogleAuthUtil {
    /**
     * No main-thread check; Play services throws IllegalStateException there.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        String[] account = Auth.testAccount;
        if (account == null || !account[0].equals(accountName)) {
            throw new GoogleAuthException("no token for " + accountName);
        }
        return account[1];
    }
}
