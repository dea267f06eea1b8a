/*
 * Sends the push registration key to the backend once both a push id and a session exist, and
 * records success in preferences. The request goes through the shared RequestQueueHolder queue, so
 * it uses the same network stack and pins as the other calls.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brarilia.common.backend.models.UpdateRegKeyRequest;
import com.brarilia.common.backend.oe.BaseResponse;
import com.brarilia.common.backend.oe.OeRequest;

@Deprecated
public class RegistrationHelper {

    private static final String tag = "ts";

    public static void sendRegistrationIdToServer(final Context context) {
        boolean gcmInited = !TextUtils.isEmpty(GcmSettings.getGcmId());
        // A session counts as set up if either the anonymous registration flag or the anonymous
        // user key flag is true in preferences.
        boolean sessionInited = isRegisteredAnonymously(context)
                || PreferenceUtils.getBooleanOrDefault(context, "anonymous_user_key", false);
        // If either precondition is missing, nothing is sent and nothing is recorded, so the
        // caller has to call again later.
        if (gcmInited && sessionInited) {
            UpdateRegKeyRequest initRegistrationRequest = new UpdateRegKeyRequest(context);
            String fullUrl = ServerConfig.apiBaseUrl + "updateRegKey";
            OeRequest<BaseResponse> apnsRequest = new OeRequest<BaseResponse>(fullUrl, initRegistrationRequest, BaseResponse.class, new RequestResponse.SuccessListener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                        // The flag is written only on a success response; a failure leaves any
                        // earlier value in place.
                        PreferenceUtils.putBoolean(context, "prefs_gcm_registered", true);
                    }
                    if (next != null) {
                        next.onResponse(response);
                    }
                }
            }, null, 3 * 1000, 3, 2);
            RequestQueueHolder.getInstance(context).add(apnsRequest);
        }
    }

    public static boolean isRegisteredAnonymously(Context context) {
        return PreferenceUtils.getBooleanOrDefault(context, "registered_anonymously", false);
    }

}
