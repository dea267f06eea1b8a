/*
 * A Robolectric test that checks the premium support screen shows its text in the device language
 * and switches text when another language is picked from the dropdown.
 */
package com.brarilia.optimizer.support;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.brarilia.optimizer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import unnamed.BackendTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PremiumSupportActivityTest {
    /**
     * The default locale is JVM-wide, so the value from before the test is kept and put back after
     * each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void showsTheTextOfTheDeviceLanguageThenTheChosenOne() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        PremiumSupportActivity activity = Robolectric.buildActivity(PremiumSupportActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.content);
        // The text is filled in after setup returns, so the test polls until it is non-empty
        // before reading it.
        BackendTestSupport.waitFor(() -> content.getText().length() > 0);
        AutoCompleteTextView chosen = activity.findViewById(R.id.chosenLanguage);
        assertEquals("DE", chosen.getText().toString());
        assertTrue(content.getText().toString().contains("Telefonsupport"));

        @SuppressWarnings("unchecked") int english = ((ArrayAdapter<String>) chosen.getAdapter()).getPosition("EN");
        // The listener is called directly with the adapter position of "EN" as both position and
        // id; the null parent and view are never read on this path.
        chosen.getOnItemClickListener().onItemClick(null, null, english, english);
        assertTrue(content.getText().toString().startsWith("Our telephone support"));
    }
}
