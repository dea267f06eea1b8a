/*
 * Maps numeric backend error codes to enum constants, and each constant carries the string
 * resource id of its user-facing description. A static initializer fills a code-keyed map from
 * every constant once, when the class loads. fromCode then looks codes up in that map and falls
 * back to UNKNOWN_ERROR for any code not listed.
 */
package com.brarilia.common.backend;

import java.util.HashMap;

import unnamed.R;

public class ErrorCodeDescriptionMapper {
    private static final String LOG_TAG = ErrorCodeDescriptionMapper.class.getSimpleName();
    /**
     * Filled only by the static block below and keyed by code; because values() runs in
     * declaration order, a repeated code would keep the later constant.
     */
    private static final HashMap<Integer, Error> errorsByCode = new HashMap<Integer, Error>();

    public static enum Error {
        /**
         * Several constants share one description resource, so only the numeric code tells them
         * apart.
         */
        NO_COMMAND(R.string.web_error_no_command, 901),
        UNKNOWN_ERROR(R.string.web_error_unknown_error, 902),
        REGISTRATION_FAILED(R.string.web_error_login_invalid_password, 903),
        REGISTRATION_DEVICE_INCOMPATIBLE(R.string.web_error_reg_device_incompatible, 904),
        REGISTRATION_MAX_DEVICE_REACHED(R.string.web_error_max_device, 905),
        REGISTRATION_FAILED_C2DM_ID(R.string.web_error_reg_fail, 906),
        INVALID_REQUEST(R.string.web_error_invalid_request, 907),
        INVALID_DEVICE(R.string.web_error_invalid_device, 908),
        INVALID_LOGIN_PASSWORD(R.string.web_error_login_invalid_password, 910),
        UNLINK_INVALID_IMEI_DEVICEID(R.string.web_error_unlinked, 912),
        UNLINK_DEVICE_ID_NOT_FOUND(R.string.web_error_unlinked, 915),
        UNLINK_IMEI_NOT_FOUND(R.string.web_error_unlinked, 916),
        UNLINK_REGISTERED_EMAIL_NOT_FOUND(R.string.web_error_unlinked, 919),
        REGISTRATION_ACCOUNT_EXIST(R.string.web_error_existing_account, 923);

        public int code;
        private int descriptionResId;

        Error(int errorDescription, int errorCode) {
            this.descriptionResId = errorDescription;
            this.code = errorCode;
        }

        public final int getCode() {
            return this.code;
        }

        public final int getDescriptionResId() {
            return this.descriptionResId;
        }
    }

    static {
        // Runs once at class load, after all enum constants exist, so fromCode always sees the
        // full map.
        for (Error error : Error.values()) {
            errorsByCode.put(error.code, error);
        }
    }

    public static Error fromCode(int errorCode) {
        Error error = errorsByCode.get(errorCode);
        // For example, fromCode(909) finds no entry and returns UNKNOWN_ERROR, the same constant
        // as code 902.
        if(error != null)
            return error;
        else
            return Error.UNKNOWN_ERROR;
    }
}
