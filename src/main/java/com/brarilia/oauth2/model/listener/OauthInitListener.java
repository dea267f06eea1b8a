/*
 * As in the migration listener, failure has two forms, and one of them adds a type string.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

/**
 * Result of the OAuth set-up.
 */
public interface OauthInitListener {
    void onInitSuccess();

    void onInitError(VolleyError error);

    void onInitError(VolleyError error, String type);
}
