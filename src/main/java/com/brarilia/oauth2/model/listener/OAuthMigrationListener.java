/*
 * The error callback is overloaded; the second form also passes a type string along with the
 * Volley error.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

/**
 * Result of moving an old account to OAuth.
 */
public interface OAuthMigrationListener {
    void oauthMigrationListenerSuccess(String token);

    void oauthMigrationListenerError(VolleyError error);

    void oauthMigrationListenerError(VolleyError error, String type);
}
