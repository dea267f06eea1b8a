/*
 * Holds one process-wide boolean flag, which reset sets back to false.
 */
package unnamed;

public final class SessionFlag {
    public static boolean active;

    public static void reset() {
        active = false;
    }
}
