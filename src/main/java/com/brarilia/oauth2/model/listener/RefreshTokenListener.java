/*
 * Success hands back the OAuthDataHolder, from which callers read the new tokens and expiration
 * date.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

/**
 * Result of refreshing the access token.
 */
public interface RefreshTokenListener {
    void onRefreshTokenSuccess(OAuthDataHolder dataHolder);

    void onRefreshTokenError(VolleyError error);
}
