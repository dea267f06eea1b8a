/*
 * Writes handled throwables and messages to the system log at error level, breadcrumbs at info and
 * logged exceptions at warning, all under one fixed tag.
 */
package unnamed;

import android.util.Log;

/**
 * Reports handled errors and breadcrumbs. There is no crash-reporting service here: everything goes to the system log.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    /**
     * Private, so the class is only used through its static methods.
     */
    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
