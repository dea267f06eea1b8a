/*
 * Reports an e-mail login: either the signed-in user, or a numeric code with a message that may be
 * null.
 */
package unnamed;

import com.brarilia.oauth2.model.User;

/**
 * Result of a login through AuthManager.
 */
public interface AuthCallback {
    void onAuthSuccess(User user);

    void onAuthError(int errorCode, String errorMessage);
}
