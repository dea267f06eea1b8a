// Stand-in for the Facebook SDK's com.facebook.Profile (the Facebook SDK is not on the class path and Facebook can't be reached here): the signed-in Facebook user's profile.
package com.facebook;

public final class Profile {
    private static Profile current;

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Stores only; trackers are not told.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
