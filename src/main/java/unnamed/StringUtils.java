/*
 * Case-insensitive equality that tolerates nulls: a null first argument gives false, even when the
 * second is null too.
 */
package unnamed;

/**
 * String comparisons.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when both strings are equal, ignoring case (a language name may start in upper or lower case).
     */
    public static boolean isSameString(String first, String second) {
        return first != null && first.equalsIgnoreCase(second);
    }
}
