/*
 * Checks that a screen built on TerminationAwareActivity is finishing once AppClass logs the user
 * out and the main looper has run what the logout queued.
 */
package unnamed;

import android.os.Looper;

import com.brarilia.optimizer.base.AppClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminationAwareActivityTest {

    /**
     * An empty subclass gives Robolectric a concrete activity to build that has only the base
     * class's behaviour.
     */
    public static class Screen extends TerminationAwareActivity {
    }

    @Test
    public void aLogoutClosesTheOpenScreens() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        AppClass.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
