/*
 * Success receives the answer as a JSONObject, and failure receives the Volley error.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of one backend call.
 */
public interface NetworkResultListener {
    void executeOnSuccess(JSONObject response);

    void executeOnError(VolleyError error);
}
