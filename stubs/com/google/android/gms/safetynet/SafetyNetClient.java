// Stand-in for Google Play services' com.google.android.gms.safetynet.SafetyNetClient (reCAPTCHA can't run here):
// the check is cancelled unless a test has set the token the user would get (SafetyNet.setTestToken).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    /**
     * The site key is never checked; Play services fails on an invalid one.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        String token = SafetyNet.testToken;
        return token == null
                ? new Task<>(null, new ApiException(new Status(CommonStatusCodes.CANCELED)))
                : new Task<>(new SafetyNetApi.RecaptchaTokenResponse(token), null);
    }
}
