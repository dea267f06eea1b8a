package com.brarilia.optimizer.support;

import android.os.Looper;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumSupportActivityTest {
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
        long end = System.currentTimeMillis() + 15_000;
        while (content.getText().length() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AutoCompleteTextView chosen = activity.findViewById(R.id.chosenLanguage);
        assertEquals("DE", chosen.getText().toString());
        assertTrue(content.getText().toString().contains("Telefonsupport"));

        @SuppressWarnings("unchecked") int english = ((ArrayAdapter<String>) chosen.getAdapter()).getPosition("EN");
        chosen.getOnItemClickListener().onItemClick(null, null, english, english);
        assertTrue(content.getText().toString().startsWith("Our telephone support"));
    }
}
