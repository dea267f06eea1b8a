// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult: here always a result
// that is already there.
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }

    /**
     * Calls back synchronously, not posted as in Play services.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
