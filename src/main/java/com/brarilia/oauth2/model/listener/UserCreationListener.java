/*
 * Implementers write the JSON and error methods; the success method without arguments comes as a
 * default.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of creating (or fetching) the user.
 */
public interface UserCreationListener {
    void onUserCreationSuccess(JSONObject response);

    /**
     * Success with no answer body to hand on.
     */
    default void onUserCreationSuccess() {
        // This forwards null, so the JSON overload must accept a null response.
        onUserCreationSuccess(null);
    }

    void onUserCreationError(VolleyError error);
}
