/*
 * Replaces the stored AccountSettings licences with the server's active ones and reports the
 * outcome as a SyncResult. Success carries the new list and whether it differs from what was
 * stored. Failure carries an error type and the account e-mail, which tells a missing token apart
 * from a failed query.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.utils.ProductType;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings the stored licences of a signed-in user in line with the licence server. Blocking: runs on the task's
 * worker thread.
 */
public final class LicenseSync {
    /**
     * Status filter sent to the licence API, so only active licences come back and get stored.
     */
    private static final String STATUS_ACTIVE = "active";

    public abstract static class SyncResult {
        public static final class Success extends SyncResult {
            public final List<License> licenses;
            public final boolean hasChanges;

            Success(List<License> licenses, boolean hasChanges) {
                this.licenses = licenses;
                this.hasChanges = hasChanges;
            }
        }

        public static final class Failure extends SyncResult {
            public final LicenseEvent.ErrorType errorType;
            public final String account;

            Failure(LicenseEvent.ErrorType errorType, String account) {
                this.errorType = errorType;
                this.account = account;
            }
        }
    }

    /**
     * Fetches the user's active licences with the account's token and stores them in place of the stored ones.
     * No token, or no answer from the server, leaves the stored licences as they are.
     */
    public static SyncResult syncLicenses(Context context, HashMap<String, String> skuToMya, HashMap<String, ProductType> skuToProduct,
                                          String acronym, ProductType productType, OAuthDataHolder holder, String email) {
        String token = holder.getPermanentAccessToken();
        // isEmpty covers both null and empty, returning before any network call.
        if (TextUtils.isEmpty(token)) {
            return new SyncResult.Failure(LicenseEvent.ErrorType.INVALID_OAUTH_TOKEN, email);
        }
        Result<List<License>> result = LicenseApi.fetchLicensesByStatus(context, STATUS_ACTIVE, token);
        // Any non-Success result, whatever its kind, maps to the one query error.
        if (!(result instanceof Result.Success)) {
            return new SyncResult.Failure(LicenseEvent.ErrorType.BACKEND_QUERY_LICENSES, email);
        }
        // Copied into a new ArrayList, so the stored and returned list is separate from the one
        // inside the Result.
        List<License> licenses = new ArrayList<>(((Result.Success<List<License>>) result).getResult());
        // Compared as sets of toString texts before the store is overwritten, so order and
        // duplicates don't count: stored [A, B] against fetched [B, A] is no change, while against
        // [A] it is a change.
        boolean changed = !describe(AccountSettings.getLicenses()).equals(describe(licenses));
        // Stored even when unchanged.
        AccountSettings.setLicenses(licenses);
        return new SyncResult.Success(licenses, changed);
    }

    private static Set<String> describe(List<License> licenses) {
        Set<String> set = new HashSet<>();
        for (License license : licenses) {
            set.add(license.toString());
        }
        return set;
    }
}
