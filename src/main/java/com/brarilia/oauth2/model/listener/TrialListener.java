/*
 * Success passes on the answer's JSON object, and failure passes on the Volley error.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of asking for a trial licence.
 */
public interface TrialListener {
    void onTrialSuccess(JSONObject response);

    void onTrialError(VolleyError error);
}
