// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the Facebook SDK is not on the class path and Facebook can't be reached here): a login logs in the account a test has set (setTestAccount), otherwise it comes back cancelled; the answer arrives on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /** user id, token and e-mail of the Facebook account that logs in, or null */
    public static volatile String[] testAccount;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test only: the Facebook account a login answers with; null makes every login cancelled. */
    public static void setTestAccount(String userId, String token, String email) {
        testAccount = userId == null ? null : new String[]{userId, token, email};
    }

    /**
     * The callback manager is ignored; in the SDK the callback is registered with it, and a login
     * answers only through its onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = this.callback;
        String[] account = testAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                callback.onCancel();
            } else {
                AccessToken token = new AccessToken(account[1], account[0]);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
