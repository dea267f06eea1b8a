/*
 * Event describing a license check outcome: a success flag, an optional error type and licenses,
 * plus a public accepted flag that LicenseCheckTask sets from the sync's change status.
 */
package unnamed;

import com.brarilia.common.licensing.models.restful.License;

import java.util.List;

public final class LicenseEvent {
    public boolean accepted = false;
    private ErrorType errorType;
    private List<License> licenses = null;
    private boolean success;

    /**
     * Each error type carries a snake_case message string.
     */
    public enum ErrorType {
        IAB("iab_error"),
        UNKNOWN("unknown"),
        INVALID_OAUTH_TOKEN("invalid_oauth_token"),
        BACKEND_QUERY_LICENSES("backend_query_licenses_error"),
        BACKEND_PROCESS_PURCHASE("backend_process_purchase_error"),
        BACKEND_EXPIRED_LICENSE("backend_expired_licenses"),
        BACKEND_INVALID_PURCHASE("backend_invalid_purchase"),
        ASSOCIATED_OTHER_EMAIL("associated_other_email");
        
        private String message;

        private ErrorType(String message) {
            this.message = message;
        }
    }

    /**
     * The single-argument form leaves errorType and licenses null.
     */
    public LicenseEvent(boolean success) {
        this.success = success;
    }

    public LicenseEvent(boolean success, ErrorType errorType, List<License> licenses) {
        this.licenses = licenses;
        this.success = success;
        this.errorType = errorType;
    }
}
