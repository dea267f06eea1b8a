package unnamed;

import android.content.Context;
import android.text.TextUtils;

public final class AuthTokenHelper {

    public interface TokenProvider {

        String getToken();
    }

    /**
     * Shared process-wide; each set replaces the previous provider, and null removes it.
     */
    static TokenProvider tokenProvider;

    public static void setTokenProvider(TokenProvider tokenProvider) {
        AuthTokenHelper.tokenProvider = tokenProvider;
    }

    /**
     * A non-empty provider token always wins. Otherwise a token is built from the app acronym, the device
     * id and a SHA-1 hash of the hardware id. The result is null when the acronym or the hardware id is
     * empty.
     */
    public static String getToken(Context context, String appAcronym) {
        if (tokenProvider != null) {
            String token = tokenProvider.getToken();
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        }
        if (TextUtils.isEmpty(appAcronym)) {
            return null;
        }

        String hardwareId = HardwareIds.getIdentifier(context, HardwareIds.IdType.BRARILIA);
        if (TextUtils.isEmpty(hardwareId)) {
            return null;
        }

        // Shape: "a-<appAcronym>-<deviceId>-<sha1 of hardware id>".
        return String.format("a-%s-%s-%s", appAcronym, AccountSettings.getDeviceId(), HashUtils.hashSha1(hardwareId));
    }
}
