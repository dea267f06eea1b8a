/*
 * Holds one non-final static flag, so code can switch debugging on or off at run time.
 */
package unnamed;

/**
 * Debug switches; off in this build.
 */
public final class DebugConfig {
    public static boolean enabled = false;
}
