/*
 * Keeps one process-wide referrer string, empty until setReferrer replaces it.
 */
package unnamed;

/**
 * Holds the referrer information.
 */
public final class ReferrerHolder {
    private static String referrer = "";

    public static void setReferrer(String referrer) {
        ReferrerHolder.referrer = referrer;
    }
}
