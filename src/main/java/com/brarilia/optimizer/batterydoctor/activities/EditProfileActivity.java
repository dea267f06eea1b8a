/*
 * Binds the layout's views with ButterKnife, loads the profile by id, and keeps the screen and the
 * store in step, along with the device when this is the current profile. Every edit follows one
 * order: change the field on the in-memory profile, write the same value through ProfileDao,
 * redraw with showProfile, then call applyIfCurrent. Clicks arrive in butterKnifeOnClick, switches
 * in onCheckedChanged and the brightness bar in onProgressChanged. The showing flag and the
 * fromUser check stop a redraw from being taken as a fresh edit. Wi-Fi and battery activation also
 * switch the background monitoring that turns a profile on by itself.
 */
package com.brarilia.optimizer.batterydoctor.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.customui.CustomEditText;
import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;
import com.brarilia.optimizer.batterydoctor.services.WifiMonitoringService;
import com.brarilia.optimizer.pocketdetection.activities.PocketSettingsActivity;

import java.util.Arrays;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import unnamed.BaseActivity;
import unnamed.BatteryUtils;
import unnamed.OptimizationPreferences;
import unnamed.PermissionUtils;
import unnamed.ProfileDao;
import unnamed.ProfileManager;
import unnamed.SingleChoiceAdapter;
import unnamed.SystemSettings;

/**
 * Edits one stored profile (intent extra "extras_selected_profile"): its name, the settings it applies, and when it
 * switches on by itself (low battery, a Wi-Fi network). Each change is saved at once; while the profile is the
 * current one it is also applied.
 */
public class EditProfileActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by ButterKnife.bind in onCreate; the views are used only between that call and unbind in
     * onDestroy.
     */
    TextView mProfileNameText;
    CustomEditText mProfileNameEditText;
    ImageView mEditNameIcon;
    TextView mWifiSsidNameText;
    TextView mWifiActivationOnText;
    TextView mWifiActivationOffText;
    ViewGroup mPocketToggleView;
    ViewGroup mBoostToggleView;
    TextView mBoostToggleText;
    TextView mRotateToggleText;
    TextView mWifiToggleText;
    TextView mDataToggleText;
    TextView mBluetoothToggleText;
    LinearLayout mBrightnessLayout;
    TextView mBrightnessText;
    SwitchCompat mBrightnessSwitch;
    SeekBar mBrightnessSeekbar;
    LinearLayout mScreenSleepLayout;
    TextView mScreenSleepValueText;
    LinearLayout mRingerVibrationLayout;
    TextView mRingerVibrationText;
    SwitchCompat mRingerVibrationSwitch;
    TextView mActivateViaBatteryPercentText;
    SwitchCompat mActivateViaBatteryPercentSwitch;
    TextView mResetDefault;
    TextView mDeleteProfile;

    /**
     * Reloaded from ProfileDao, so edits start from the stored row; every handler changes this
     * object and writes the same value to the store.
     */
    private ProfileInfo profile;
    private Unbinder unbinder;
    /** True while the views are being filled, so the switches' listeners do not save. */
    private boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        unbinder = ButterKnife.bind(this);

        ProfileInfo selected = getIntent().getParcelableExtra("extras_selected_profile");
        // Only the id of the passed profile is used, and its other fields may be older than the
        // store.
        profile = ProfileDao.findById(selected.getId());

        mBrightnessSeekbar.setOnSeekBarChangeListener(this);
        mScreenSleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenSleepPicker();
            }
        });
        // Without a light sensor the auto-brightness switch is hidden, leaving only the bar.
        mBrightnessSwitch.setVisibility(SystemSettings.hasLightSensor(getApplicationContext()) ? View.VISIBLE : View.GONE);
        // The threshold is read once, when the screen opens.
        mActivateViaBatteryPercentText.setText(getString(R.string.edit_profile_battery_activation, BatteryUtils.getLowBatteryThreshold()));
        // Only custom profiles can be deleted.
        mDeleteProfile.setVisibility(profile.isCustom() ? View.VISIBLE : View.GONE);
        showProfile();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    private void showProfile() {
        // The flag stays raised for the whole redraw because setChecked below calls
        // onCheckedChanged; without it, each redraw would save the shown values again and apply
        // them.
        showing = true;
        mProfileNameText.setText(profile.name);
        mWifiToggleText.setSelected(profile.wifiEnabled);
        mDataToggleText.setSelected(profile.dataEnabled);
        mBluetoothToggleText.setSelected(profile.bluetoothEnabled);
        mBoostToggleView.setSelected(profile.boostEnabled);
        mRotateToggleText.setSelected(profile.autoRotateEnabled);
        mBrightnessSwitch.setChecked(profile.isBrightnessModeAuto());
        mBrightnessSeekbar.setEnabled(!profile.isBrightnessModeAuto());
        // setProgress reports fromUser as false, so onProgressChanged does not save it.
        mBrightnessSeekbar.setProgress(profile.brightness);
        // Values and labels are paired by position: a timeout found at index 2 shows the third
        // label, and one not in the list shows an empty text.
        int timeoutIndex = indexOf(getResources().getIntArray(R.array.screen_sleep_values), profile.screenSleepMs);
        mScreenSleepValueText.setText(timeoutIndex < 0 ? "" : getResources().getStringArray(R.array.screen_sleep_labels)[timeoutIndex]);
        mRingerVibrationSwitch.setChecked(profile.vibrationEnabled);
        mActivateViaBatteryPercentSwitch.setChecked(profile.batteryActivationEnabled);
        mWifiActivationOnText.setSelected(profile.wifiActivationEnabled);
        mWifiActivationOffText.setSelected(!profile.wifiActivationEnabled);
        // With Wi-Fi activation off, the stored network name is not shown.
        mWifiSsidNameText.setText(profile.wifiActivationEnabled ? profile.wifiActivationTarget : null);
        showing = false;
    }

    void butterKnifeOnClick(View view) {
        // Every case that breaks ends in showProfile and applyIfCurrent; the cases that return
        // skip both.
        int id = profile.getId();
        switch (view.getId()) {
            case R.id.editname_icon:
                // A refused name returns at once, leaving the editor open and nothing redrawn.
                if (!rename()) {
                    return;
                }
                break;
            case R.id.wifi_toggle:
            case R.id.wifi_toggle_text:
                profile.wifiEnabled = !profile.wifiEnabled;
                ProfileDao.setWifiEnabled(id, profile.wifiEnabled);
                break;
            case R.id.data_toggle_text:
                profile.dataEnabled = !profile.dataEnabled;
                ProfileDao.setMobileDataEnabled(id, profile.dataEnabled);
                // From Lollipop on, a dialog about system-settings access is shown after the
                // change is saved.
                if (!SystemSettings.isPreLollipop()) {
                    ProfileManager.showSystemSettingsPermissionDialog(this, R.string.edit_profile_mobile_data_settings);
                }
                break;
            case R.id.bluetooth_toggle_text:
                profile.bluetoothEnabled = !profile.bluetoothEnabled;
                ProfileDao.setBluetoothEnabled(id, profile.bluetoothEnabled);
                break;
            case R.id.boost_button:
            case R.id.boost_toggle_button:
                profile.boostEnabled = !profile.boostEnabled;
                ProfileDao.setBoostEnabled(id, profile.boostEnabled);
                break;
            case R.id.rotate_toggle:
                profile.autoRotateEnabled = !profile.autoRotateEnabled;
                ProfileDao.setScreenAutoRotate(id, profile.autoRotateEnabled);
                break;
            case R.id.profile_screen_pocket:
                // pocket detection has its own settings screen (no longer per profile)
                startActivity(new Intent(this, PocketSettingsActivity.class));
                return;
            case R.id.wifi_activation_on:
                showSsidPicker();
                return;
            case R.id.wifi_activation_off:
                profile.wifiActivationEnabled = false;
                ProfileDao.setActivateViaWifi(id, false);
                // Monitoring stays on while any other profile still activates by Wi-Fi.
                updateWifiMonitoring(ProfileDao.hasWifiActivation());
                break;
            case R.id.reset_default:
                // Only these nine fields take the defaults for the profile's type; the name and
                // both activation rules are kept, and all nine are saved in one update.
                ProfileInfo defaults = ProfileManager.getDefaultProfile(profile.type);
                profile.boostEnabled = defaults.boostEnabled;
                profile.wifiEnabled = defaults.wifiEnabled;
                profile.dataEnabled = defaults.dataEnabled;
                profile.bluetoothEnabled = defaults.bluetoothEnabled;
                profile.brightnessMode = defaults.brightnessMode;
                profile.brightness = defaults.brightness;
                profile.screenSleepMs = defaults.screenSleepMs;
                profile.autoRotateEnabled = defaults.autoRotateEnabled;
                profile.vibrationEnabled = defaults.vibrationEnabled;
                ProfileDao.update(id, profile);
                break;
            case R.id.delete_profile:
                // The screen closes at once, so nothing is redrawn or applied for the deleted
                // profile.
                ProfileDao.deleteById(id);
                finish();
                return;
        }
        showProfile();
        applyIfCurrent();
    }

    /**
     * The first tap opens the name for editing, the second saves it. Returns false while a name that another
     * profile has (the name column is unique) is refused.
     */
    private boolean rename() {
        // The edit field's visibility is the state: hidden means this is the first tap, shown
        // means this is the save tap.
        if (mProfileNameEditText.getVisibility() != View.VISIBLE) {
            mProfileNameEditText.setText(profile.name);
            mProfileNameEditText.setVisibility(View.VISIBLE);
            mProfileNameText.setVisibility(View.GONE);
            return true;
        }
        // Surrounding spaces are dropped, so " Work " is checked and saved as "Work".
        String name = mProfileNameEditText.getText().toString().trim();
        // An empty or unchanged name just closes the editor without a write.
        if (!name.isEmpty() && !name.equals(profile.name)) {
            if (ProfileDao.findByName(name) != null) {
                Toast.makeText(this, R.string.edit_profile_name_taken, Toast.LENGTH_SHORT).show();
                return false;
            }
            ProfileDao.setName(profile.getId(), name);
            profile.name = name;
        }
        mProfileNameEditText.setVisibility(View.GONE);
        mProfileNameText.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Ignores the calls caused by showProfile setting the switches.
        if (showing) {
            return;
        }
        int id = profile.getId();
        switch (button.getId()) {
            case R.id.brightness_switch:
                // Turning auto on also disables the bar, and turning it off enables the bar again.
                profile.brightnessMode = checked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                ProfileDao.setBrightnessMode(id, profile.brightnessMode);
                mBrightnessSeekbar.setEnabled(!checked);
                break;
            case R.id.ringervibration_switch:
                profile.vibrationEnabled = checked;
                ProfileDao.setRingerVibrationEnabled(id, checked);
                break;
            case R.id.activate_via_battery_percent_switch:
                profile.batteryActivationEnabled = checked;
                // The clear runs before this profile's flag is written, so the write that follows
                // is not undone by it.
                if (checked) {
                    ProfileDao.clearBatteryActivation();
                }
                ProfileDao.setActivateViaBatteryPercent(id, checked);
                // Monitoring follows whether any profile still activates on battery. The method
                // returns without applyIfCurrent because this rule changes no device setting.
                OptimizationPreferences.updateBatteryProfileSettings(this, ProfileDao.hasBatteryActivation());
                return;
        }
        applyIfCurrent();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are skipped; every step of a drag saves the level and, for the
        // current profile, applies it.
        if (fromUser) {
            profile.brightness = progress;
            ProfileDao.setManualBrightnessLevel(profile.getId(), progress);
            applyIfCurrent();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showScreenSleepPicker() {
        final int[] values = getResources().getIntArray(R.array.screen_sleep_values);
        final List<String> labels = Arrays.asList(getResources().getStringArray(R.array.screen_sleep_labels));
        int current = indexOf(values, profile.screenSleepMs);
        // A timeout not in the list opens the picker with nothing selected.
        showPicker(labels, current < 0 ? null : labels.get(current), new SingleChoiceAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                // The chosen label's position picks the value, so the two arrays must have the
                // same length and order.
                profile.screenSleepMs = values[labels.indexOf(item)];
                ProfileDao.setScreenSleepMs(profile.getId(), profile.screenSleepMs);
                showProfile();
                applyIfCurrent();
            }
        });
    }

    /**
     * The networks in range and the saved ones; reading them needs the location permission, asked for first.
     */
    private void showSsidPicker() {
        // Without the permission only the request is made, and nothing reopens the picker, so the
        // user taps again after granting it.
        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.edit_profile_location_rationale));
            return;
        }
        SystemSettings.startWifiScan(this);
        List<String> ssids = SystemSettings.getWifiSsidList();
        // With no network to offer, a toast is shown and activation stays as it was.
        if (ssids.isEmpty()) {
            Toast.makeText(this, R.string.edit_profile_no_wifi_networks, Toast.LENGTH_SHORT).show();
            return;
        }
        showPicker(ssids, profile.wifiActivationTarget, new SingleChoiceAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String ssid) {
                // Picking a network turns activation on, stores the network and starts monitoring;
                // applyIfCurrent is not called because no device setting changes.
                profile.wifiActivationEnabled = true;
                profile.wifiActivationTarget = ssid;
                ProfileDao.setActivateViaWifi(profile.getId(), true);
                ProfileDao.setWifiSsidToActivate(profile.getId(), ssid);
                updateWifiMonitoring(true);
                showProfile();
            }
        });
    }

    private void showPicker(List<String> items, String selected, final SingleChoiceAdapter.OnItemSelectedListener listener) {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The dialog is created before the adapter so the item listener can dismiss it; the
        // listener dismisses first, then passes the item on.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(list).create();
        list.setAdapter(new SingleChoiceAdapter(items, selected, new SingleChoiceAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                dialog.dismiss();
                listener.onItemSelected(item);
            }
        }));
        dialog.show();
    }

    /**
     * Network callbacks exist from Lollipop on; older systems get the connectivity broadcast service.
     */
    private void updateWifiMonitoring(boolean enabled) {
        // On older systems, passing false stops the monitoring service; on newer systems the flag
        // goes to OptimizationPreferences.
        if (!SystemSettings.isPreLollipop()) {
            OptimizationPreferences.updateWifiProfileSettings(this, enabled);
        } else if (enabled) {
            startService(new Intent(this, WifiMonitoringService.class));
        } else {
            stopService(new Intent(this, WifiMonitoringService.class));
        }
    }

    /**
     * activateProfile skips the current profile, so a change to it is applied here.
     */
    private void applyIfCurrent() {
        // Wi-Fi, data, Bluetooth, vibration, timeout and rotation are set one by one, and then the
        // whole profile is passed to applySystemSettingsOverlay.
        if (ProfileManager.isCurrentProfile(profile)) {
            SystemSettings.setWifiEnabled(profile.wifiEnabled);
            SystemSettings.setMobileDataEnabled(profile.dataEnabled);
            SystemSettings.setBluetoothEnabled(profile.bluetoothEnabled);
            SystemSettings.setRingerVibration(profile.vibrationEnabled);
            SystemSettings.setScreenTimeout(profile.screenSleepMs);
            SystemSettings.setAutoRotation(profile.autoRotateEnabled);
            ProfileManager.applySystemSettingsOverlay(profile);
        }
    }

    /**
     * A linear search that returns the first match, or -1 when the value is absent; callers turn
     * -1 into an empty label or no selection.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
