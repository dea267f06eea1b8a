// Stand-in for Google Play services' com.google.android.gms.safetynet.SafetyNet (reCAPTCHA can't run here): hands
// out the client; only a test's own call sets a token that makes the check pass.
package com.google.android.gms.safetynet;

import android.content.Context;

public class SafetyNet {
    static volatile String testToken;

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }

    /** Test only: the token a passed check answers with; null (the default) makes every check cancelled. */
    public static void setTestToken(String token) {
        testToken = token;
    }
}
