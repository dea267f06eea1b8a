/*
 * UpgradeResultsActivity.start builds an intent from a success flag and a description. The test
 * takes that intent from the caller and builds the screen with it, so the extras round-trip
 * exactly.
 */
package com.brarilia.optimizer.iab.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brarilia.optimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeResultsActivityTest {

    @Test
    public void showsTheCallersFailureTextAndCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // false selects the failure title. The description string is shown verbatim.
        UpgradeResultsActivity.start(caller, false, "The trial could not be started.");
        Intent started = shadowOf(caller).getNextStartedActivity();

        UpgradeResultsActivity screen = Robolectric.buildActivity(UpgradeResultsActivity.class, started).setup().get();
        assertEquals(screen.getString(R.string.upgrade_result_failure_title), ((TextView) screen.findViewById(R.id.pro_result_title)).getText().toString());
        assertEquals("The trial could not be started.", ((TextView) screen.findViewById(R.id.pro_result_desc)).getText().toString());
        // The go button only finishes the screen. No result intent is checked.
        screen.findViewById(R.id.pro_result_btn_go).performClick();
        assertTrue(screen.isFinishing());
    }
}
