// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker (the Facebook SDK is not on the class path and Facebook can't be reached here): the token only changes through the login stand-in, which sets it itself.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /**
     * No-op; the SDK listens for token broadcasts.
     */
    public void startTracking() {
    }

    public void stopTracking() {
    }
}
