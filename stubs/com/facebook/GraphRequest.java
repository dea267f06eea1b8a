// Stand-in for the Facebook SDK's com.facebook.GraphRequest (the Facebook SDK is not on the class path and Facebook can't be reached here): the "me" request answers, on the main thread, with the id and e-mail of the account a test has logged in (LoginManager.setTestAccount), or with nothing for any other token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignored: the answer holds just id and email, whatever fields the real request would ask for.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        String[] account = LoginManager.testAccount;
        JSONObject me = null;
        if (account != null && accessToken != null && account[1].equals(accessToken.getToken())) {
            try {
                me = new JSONObject().put("id", account[0]).put("email", account[2]);
            } catch (JSONException e) {
                me = null;
            }
        }
        JSONObject answer = me;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }
}
