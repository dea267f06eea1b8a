/*
 * Failure hands over the Volley error, whose networkResponse holds the server's answer when there
 * was one.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

/**
 * Result of a sign-in.
 */
public interface AuthenticationListener {
    void onAuthSuccess();

    void onAuthError(VolleyError error);
}
