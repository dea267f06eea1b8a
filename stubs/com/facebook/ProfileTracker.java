// Stand-in for the Facebook SDK's com.facebook.ProfileTracker (the Facebook SDK is not on the class path and Facebook can't be reached here): the profile never changes here.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * No-op; the SDK listens for broadcasts.
     */
    public void startTracking() {
    }

    public void stopTracking() {
    }
}
