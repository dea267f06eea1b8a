// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (the Facebook SDK is not on the class path and Facebook can't be reached here): a passed login.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the token; no permission sets.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
