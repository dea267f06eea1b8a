// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (the Facebook SDK is not on the class path and Facebook can't be reached here): nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty, unlike the SDK's setup.
     */
    public static void sdkInitialize(Context context) {
    }
}
