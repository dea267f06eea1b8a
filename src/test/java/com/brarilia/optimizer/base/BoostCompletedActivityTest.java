/*
 * Launches the results screen with nonzero counts for memory (2048 bytes) and call logs (3) only.
 * It then checks which result rows show and that Done reports success.
 */
package com.brarilia.optimizer.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brarilia.optimizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoostCompletedActivityTest {

    @Test
    public void onlyTheRowsWithSomethingCleanedAreShownAndDoneReturnsOk() {
        // The storage, clipboard and browser-history extras are left out, and their rows are
        // expected to be hidden as nothing cleaned.
        Intent boost = new Intent(RuntimeEnvironment.getApplication(), BoostCompletedActivity.class)
                .putExtra("extra_memory_cleaned_bytes", 2048L)
                .putExtra("extra_call_logs_cleared_count", 3);
        BoostCompletedActivity results = Robolectric.buildActivity(BoostCompletedActivity.class, boost).setup().get();

        assertEquals(View.VISIBLE, results.findViewById(R.id.layoutMemoryCleaned).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.layoutCallLogsRemoved).getVisibility());
        // Each absent count must remove its row entirely (GONE), not just make it invisible.
        for (int row : new int[]{R.id.layoutStorageCleaned, R.id.layoutClipboardEmptied, R.id.layoutBrowserHistoryDeleted}) {
            assertEquals(View.GONE, results.findViewById(row).getVisibility());
        }
        results.findViewById(R.id.buttonDone).performClick();
        // Only the result code is checked, not whether the screen finished.
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
    }
}
