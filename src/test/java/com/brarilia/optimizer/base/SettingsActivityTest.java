/*
 * Ticking the boost-on-sleep checkbox in the settings screen must write the preference and start
 * BoostOnSleepService. The test also checks that the GDPR entry targets GdprInfoActivity.
 */
package com.brarilia.optimizer.base;

import android.app.Application;
import android.preference.CheckBoxPreference;

import com.brarilia.optimizer.base.services.BoostOnSleepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceDefaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchingOnTheBoostOnSleepStoresItAndStartsTheService() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("pref_onsleep_clean_enabled")).setChecked(true);

        // setChecked persists under the preference key, so PreferenceDefaults reads the same key
        // back.
        assertTrue(PreferenceDefaults.getPreference(app, "pref_onsleep_clean_enabled"));
        assertEquals(BoostOnSleepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the target class of the entry's explicit intent is checked. No click is performed.
        assertEquals(GdprInfoActivity.class.getName(), settings.findPreference("gdpr_settings").getIntent().getComponent().getClassName());
    }
}
