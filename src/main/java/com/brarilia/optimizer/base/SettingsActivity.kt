/*
 * Shows the preference screen from R.xml.settings and reacts to one switch while the screen is
 * visible. The change listener is registered in onResume and removed in onPause, so changes made
 * while the screen is paused are not seen here.
 */
package com.brarilia.optimizer.base

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceActivity
import com.brarilia.optimizer.R
import unnamed.OptimizationPreferences
import unnamed.PreferenceDefaults

/**
 * The settings: what the widget and the boost on sleep clean, the private data to clean, the optimization
 * notification, and the privacy notice (the GDPR screen). The choices are the keys PreferenceDefaults reads.
 */
class SettingsActivity : PreferenceActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // the boost on sleep runs in its own service while it is switched on
        if (key == "pref_onsleep_clean_enabled") {
            // The new value is read through PreferenceDefaults rather than from the passed
            // preferences; any other key, or a null key, is ignored.
            OptimizationPreferences.updateAutomaticOptimizerStatus(this, PreferenceDefaults.getPreference(this, key))
        }
    }
}
