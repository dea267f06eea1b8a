/*
 * The first method receives a new token to keep, and the second returns the token that was kept.
 */
package com.brarilia.oauth2.model.listener;

/**
 * Keeps the token that lets a trusted device skip the one-time password.
 */
public interface TrustedTokenListener {
    void onTrustedTokenReceived(String token);

    String onTrustedTokenRetrieved();
}
