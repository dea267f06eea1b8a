// Stand-in for Google Play services' com.google.android.gms.common.api.Status (Play services are not on the
// class path here): the status code of a Google API call.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
