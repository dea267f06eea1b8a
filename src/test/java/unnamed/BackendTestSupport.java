/*
 * Polls a condition until it holds, failing with "timed out" after 15 000 ms, so a test can wait
 * for results that background threads hand back through the Robolectric main looper.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets Volley's worker threads talk to the local backend while the test runs the main looper that gets the answers.
 */
public final class BackendTestSupport {

    private BackendTestSupport() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs every task queued on the main looper, then sleeps 20 ms before
            // checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
