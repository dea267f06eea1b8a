/*
 * login builds an OAuth data holder for the activity. When no anonymous token is stored, it runs
 * the OAuth set-up and calls itself again on success, so the controller is called only once a
 * token exists. LoginListener maps the controller's outcome onto AuthCallback: success gives a
 * User that carries only the e-mail, and an error becomes one int code plus the message from the
 * parsed details.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brarilia.common.backend.ErrorCodeDescriptionMapper;
import com.brarilia.oauth2.model.User;
import com.brarilia.oauth2.model.listener.AuthenticationListener;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;
import com.brarilia.oauth2.model.listener.UserCreationListener;

import org.json.JSONObject;

import java.util.List;

import kotlin.Unit;

/**
 * E-mail login for the legacy login screen, through the same OAuth login as the sign-in screen (the OAuth set-up
 * runs first when no anonymous token is stored). An error reports the backend's numeric code, 910 for rejected
 * credentials, otherwise the HTTP status (0 without an answer).
 */
public final class AuthManager {

    public static void login(final Activity activity, final String email, final String password, final boolean trustDevice,
                             final AuthCallback callback) {
        final OAuthDataHolder holder = OAuthInformationHolder.createDataHolder(activity);
        if (holder.getAnonymousAccessToken().isEmpty()) {
            OAuthManager.initWithCallbacks(() -> {
                login(activity, email, password, trustDevice, callback);
                return Unit.INSTANCE;
            }, () -> {
                // If set-up fails, the attempt ends with UNKNOWN_ERROR and no message.
                callback.onAuthError(ErrorCodeDescriptionMapper.Error.UNKNOWN_ERROR.code, null);
                return Unit.INSTANCE;
            });
            return;
        }
        LoginListener listener = new LoginListener(email, callback);
        // No captcha token and no trusted-token listener are passed, unlike the sign-in screen's
        // login.
        new OAuthController(holder).login(email, password, null, trustDevice, null, DeviceNetworkInfo.isTablet(activity),
                listener, listener, null);
    }

    private static final class LoginListener implements AuthenticationListener, UserCreationListener {
        private final String email;
        private final AuthCallback callback;

        LoginListener(String email, AuthCallback callback) {
            this.email = email;
            this.callback = callback;
        }

        @Override
        public void onAuthSuccess() {
            User user = new User();
            user.setEmail(email);
            callback.onAuthSuccess(user);
        }

        @Override
        public void onAuthError(VolleyError error) {
            // Index 2 of the details is read as the code and index 1 as the message, so the list
            // must hold at least three entries.
            List<String> details = OAuthManager.parseErrorDetails(error);
            int code;
            if ("invalid_credentials".equals(details.get(2))) {
                code = ErrorCodeDescriptionMapper.Error.INVALID_LOGIN_PASSWORD.code;
            } else if (details.get(2).matches("\\d+")) {
                code = Integer.parseInt(details.get(2));
            } else {
                code = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
            }
            callback.onAuthError(code, details.get(1));
        }

        @Override
        public void onUserCreationSuccess(JSONObject response) {
        }

        @Override
        public void onUserCreationError(VolleyError error) {
            // A null error is replaced by an empty VolleyError, which has no network response, so
            // it reports 0 unless the details carry a code.
            onAuthError(error == null ? new VolleyError() : error);
        }
    }
}
