/*
 * Drives the battery screens, profile services and profile database through Robolectric and checks
 * the system settings, current profile and stored rows they leave behind. Each test builds
 * activities or services with Robolectric, sets shadow state such as battery level, active network
 * or the started-service queue, and then drains the main looper with idle or
 * BackendTestSupport.waitFor before asserting on ProfileManager and ProfileDao. Helpers share the
 * application field set in setUp, and the battery level is reset to 40 % before every test. Row
 * positions follow the list order everyday, emergency, battery saver, custom.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.base.MainActivity;
import com.brarilia.optimizer.base.services.BoostService;
import com.brarilia.optimizer.batterydoctor.activities.BatteryActivity;
import com.brarilia.optimizer.batterydoctor.activities.EditProfileActivity;
import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;
import com.brarilia.optimizer.batterydoctor.services.BatteryLevelActivationService;
import com.brarilia.optimizer.batterydoctor.services.WifiMonitoringService;
import com.brarilia.optimizer.batterydoctor.services.WifiProfileActivationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;


import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The battery doctor: the battery screen, profile switching and editing, automatic switching at low battery and on a
 * Wi-Fi network, the remaining time and the database upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp") // room for the gauge and all four profile rows
public class BatteryDoctorTest {
    /**
     * Set in setUp; the helpers use it to reach system services and the shadow queues of started
     * activities and services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts at 40 %, which the first test expects to read back as "40%".
        setBatteryLevel(40);
    }

    private void setBatteryLevel(int percent) {
        // Only the faked capacity changes and no broadcast is sent, so a screen following battery
        // changes sees a new level only after ACTION_BATTERY_CHANGED is sent as well.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted UI updates and broadcast
        // deliveries finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BatteryActivity openBatteryScreen() throws Exception {
        final BatteryActivity screen = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.profiles_rv);
        // Waits for four adapter items and four laid-out child views, because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the tall
        // screen qualifier is what lets all four fit.
        BackendTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        return screen;
    }

    private static SwitchCompat rowSwitch(BatteryActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.profiles_rv);
        // Position picks the row in list order: 1 is emergency, 2 battery saver and 3 custom, as
        // the tests rely on.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_battery_profile);
    }

    private EditProfileActivity openEditor(BatteryActivity screen, int position) {
        ((RecyclerView) screen.findViewById(R.id.profiles_rv)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity also removes the intent from the shadow queue, so each row click
        // yields one editor built from the exact intent the screen sent, extras included.
        return Robolectric.buildActivity(EditProfileActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private java.util.List<String> startedServices() {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Drains the shadow started-service queue, so one call both returns and forgets every
        // service started since the last drain; an empty list means none was started.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(started.getComponent().getClassName());
        }
        return names;
    }

    private static int systemInt(Context context, String name) throws Exception {
        // Settings.System.getInt without a default throws SettingNotFoundException when the
        // setting was never written, so a profile that skips a setting fails the test instead of
        // reading 0.
        return Settings.System.getInt(context.getContentResolver(), name);
    }

    @Test
    public void theMainScreenOpensTheBatteryScreenWithLevelRemainingTimeAndProfiles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_boost_battery).performClick();
        // Only the started intent's class is checked; the battery screen below is built fresh, not
        // from that intent.
        assertEquals(BatteryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        final BatteryActivity screen = openBatteryScreen();
        assertEquals("40%", ((TextView) screen.findViewById(R.id.battery_text)).getText().toString());
        final TextView status = screen.findViewById(R.id.status_text);
        // The remaining-time text is filled in later, so the test waits for its "About " prefix
        // rather than reading it at once.
        BackendTestSupport.waitFor(() -> status.getText().toString().startsWith("About "));
        assertEquals("See running apps", ((TextView) screen.findViewById(R.id.btn_see_running_apps)).getText().toString());
        assertEquals("Everyday mode", ((TextView) ((RecyclerView) screen.findViewById(R.id.profiles_rv)).getChildAt(0).findViewById(R.id.text_battery_profile_name)).getText().toString());
    }

    @Test
    public void aRecreatedBatteryScreenHoldsOneBatteryFragment() {
        ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class).setup();
        // recreate destroys and rebuilds the activity with its saved state; a fragment added again
        // on every onCreate would show up here as a count of two.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void afterAPauseTheBatteryScreenFollowsBatteryChangesAgain() {
        ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class).setup();
        // The level change is sent only after pause and resume, so it reaches the screen only if a
        // battery receiver is in place after onResume.
        controller.pause().resume();
        setBatteryLevel(70);
        // The intent carries no level extra, so the "70%" shown must come from the faked
        // BatteryManager capacity.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        idle();
        assertEquals("70%", ((TextView) controller.get().findViewById(R.id.battery_text)).getText().toString());
    }

    @Test
    public void switchingAProfileOnAppliesItsSettingsAndTheSwitchesFollow() throws Exception {
        BatteryActivity screen = openBatteryScreen();
        rowSwitch(screen, 2).performClick(); // battery saver
        idle();

        ProfileInfo saver = ProfileDao.findByType(PowerMode.BATTERY_SAVER);
        assertEquals(saver.getId(), ProfileManager.getCurrentProfileId());
        // The saver profile is expected to write a 30 000 ms screen timeout and brightness mode 1,
        // the value of SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
        assertEquals(30_000, systemInt(app, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, systemInt(app, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(rowSwitch(screen, 2).isChecked());

        rowSwitch(screen, 1).performClick(); // emergency: manual brightness 10 %
        idle();
        // 10 % of the 0 to 255 brightness range is 25.5, expected in the setting as 25 with the
        // fraction dropped.
        assertEquals(25, systemInt(app, Settings.System.SCREEN_BRIGHTNESS));
        // Only one profile switch is on at a time: turning emergency on must turn the saver row
        // off.
        assertTrue(!rowSwitch(screen, 2).isChecked() && rowSwitch(screen, 1).isChecked());
    }

    @Test
    public void onceTheFirstRunsMainScreenIsLeftAProfileWithBoostOnBoosts() throws Exception {
        // Leaves a main screen once by pausing and stopping it, the condition the test name sets
        // for a boost to start.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        BatteryActivity screen = openBatteryScreen();
        startedServices(); // drops what the screens started
        rowSwitch(screen, 2).performClick(); // battery saver boosts
        idle();
        // Matched by class name among the services started after the drain above, so services
        // started while opening the screens do not count.
        assertTrue(startedServices().contains(BoostService.class.getName()));
    }

    @Test
    public void theEditorsTogglesLookDifferentOnAndOff() throws Exception {
        EditProfileActivity editor = openEditor(openBatteryScreen(), 1);
        TextView bluetooth = editor.findViewById(R.id.bluetooth_toggle_text);
        ImageView boost = editor.findViewById(R.id.boost_toggle_button);
        int colour = bluetooth.getCurrentTextColor();
        // getCurrent returns the drawable for the view's present state, so a state or level change
        // shows up as a different object.
        Drawable icon = boost.getDrawable().getCurrent();
        bluetooth.performClick();
        idle();
        boost.performClick();
        idle();
        // Colour is compared by value and the icon by identity: each toggle must change how it
        // looks, not merely be redrawn.
        assertNotEquals(colour, bluetooth.getCurrentTextColor());
        assertNotSame(icon, boost.getDrawable().getCurrent());
    }

    @Test
    public void aNewCustomProfileOpensInTheEditorWhichSavesEachChange() throws Exception {
        BatteryActivity screen = openBatteryScreen();
        // The add button is expected to insert the CUSTOM row before the editor opens, since the
        // id in extras_selected_profile already resolves through ProfileDao.
        screen.findViewById(R.id.btn_add_profile).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        ProfileInfo created = edit.getParcelableExtra("extras_selected_profile");
        assertEquals(PowerMode.CUSTOM, ProfileDao.findById(created.getId()).type);

        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        // The reads at the end go straight to ProfileDao with no save step, so each change must be
        // stored as it is made.
        editor.findViewById(R.id.bluetooth_toggle_text).performClick();
        idle();
        // The first click on the name icon starts editing and the second commits the typed name,
        // so the text is set between the two clicks.
        editor.findViewById(R.id.editname_icon).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.profile_name_edittext)).setText("Work");
        editor.findViewById(R.id.editname_icon).performClick();
        idle();
        ((SwitchCompat) editor.findViewById(R.id.activate_via_battery_percent_switch)).setChecked(true);

        // No idle after setChecked: its change listener runs synchronously, so the stored flag and
        // the service start must already be done.
        ProfileInfo saved = ProfileDao.findById(created.getId());
        // Compared with the negated created value, so the test holds whatever Bluetooth default a
        // new profile gets.
        assertEquals(!created.bluetoothEnabled, saved.bluetoothEnabled);
        assertEquals("Work", saved.name);
        assertTrue(saved.batteryActivationEnabled);
        assertTrue(startedServices().contains(BatteryLevelActivationService.class.getName()));

        // Deleting must remove the row, so findById then gives null, and finish the editor.
        editor.findViewById(R.id.delete_profile).performClick();
        assertNull(ProfileDao.findById(created.getId()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void lowBatterySwitchesToTheProfileSetForItAndOkayBatterySwitchesBack() {
        ProfileInfo everyday = ProfileDao.findByType(PowerMode.EVERYDAY_MODE);
        // Activated first so the okay broadcast has a previous profile to return to.
        ProfileManager.activateProfile(everyday);
        // the emergency profile is set to switch on at the low-battery level
        ProfileInfo emergency = ProfileDao.findByType(PowerMode.EMERGENCY_MODE);

        // startCommand passes flags 0 and start id 1; the service is expected to go into the
        // foreground with notification id 21.
        BatteryLevelActivationService service = Robolectric.buildService(BatteryLevelActivationService.class).create().startCommand(0, 1).get();
        assertEquals(21, shadowOf(service).getLastForegroundNotificationId());

        // Neither broadcast carries a level, so the switch and the switch back follow the action
        // alone.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertEquals(emergency.getId(), ProfileManager.getCurrentProfileId());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        idle();
        assertEquals(everyday.getId(), ProfileManager.getCurrentProfileId());
    }

    @Test
    public void lowBatterySwitchesOnTheCustomProfileTheEditorSetForIt() throws Exception {
        EditProfileActivity editor = openEditor(openBatteryScreen(), 3);
        ((SwitchCompat) editor.findViewById(R.id.activate_via_battery_percent_switch)).setChecked(true);
        // The service is started after the editor marked the custom profile, and low battery must
        // then pick the custom one over the emergency profile set by default.
        Robolectric.buildService(BatteryLevelActivationService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertEquals(ProfileDao.findByType(PowerMode.CUSTOM).getId(), ProfileManager.getCurrentProfileId());
    }

    /**
     * Stores the Wi-Fi trigger and the SSID Home on the saver profile, then fakes a connected
     * Wi-Fi network with that name; the test returns the saver so callers can compare ids.
     */
    private ProfileInfo setUpHomeWifiProfile() {
        ProfileInfo saver = ProfileDao.findByType(PowerMode.BATTERY_SAVER);
        ProfileDao.setActivateViaWifi(saver.getId(), true);
        ProfileDao.setWifiSsidToActivate(saver.getId(), "Home");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in quotes because WifiInfo reports a UTF-8 network name that way, so
        // the service has to strip them to match Home.
        shadowOf(wifiInfo).setSSID("\"Home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        return saver;
    }

    @Test
    public void joiningTheWifiNetworkSetForAProfileSwitchesToIt() {
        ProfileInfo saver = setUpHomeWifiProfile();
        // The service is expected to register a ConnectivityManager.NetworkCallback; the loop
        // below invokes each registered callback directly.
        Robolectric.buildService(WifiProfileActivationService.class).create().startCommand(0, 1);
        idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1)); // the first one after registering is skipped
            // The second call is the one expected to read the SSID, match Home and switch to the
            // saver.
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
        assertEquals(saver.getId(), ProfileManager.getCurrentProfileId());
    }

    @Test
    public void theLegacyMonitorSkipsTheBroadcastOfItsRegistrationThenSwitchesOnTheSsid() {
        ProfileInfo saver = setUpHomeWifiProfile();
        Robolectric.buildService(WifiMonitoringService.class).create().startCommand(0, 1);
        // This first CONNECTIVITY_ACTION stands for the sticky broadcast delivered at registration
        // and must not switch, even though Home is already connected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(ProfileManager.getCurrentProfileId() != saver.getId());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(saver.getId(), ProfileManager.getCurrentProfileId());
    }

    @Test
    public void aCustomProfileStaysAppliedOnALicenceEventWhileALicenceIsHeld() throws Exception {
        BatteryActivity screen = openBatteryScreen();
        rowSwitch(screen, 3).performClick(); // the custom profile
        idle();
        int custom = ProfileDao.findByType(PowerMode.CUSTOM).getId();
        assertEquals(custom, ProfileManager.getCurrentProfileId());

        // A LicenseEvent built with true stands for a held licence, as the test name states; the
        // current profile must stay the custom one afterwards.
        EventBus.getDefault().post(new LicenseEvent(true));
        idle();
        assertEquals(custom, ProfileManager.getCurrentProfileId());
    }

    @Test
    public void theRemainingTimeWeighsTheLevelAndRoundsToHalfHours() {
        setBatteryLevel(0);
        // A level of 0 gives an empty string rather than a zero duration.
        assertEquals("", BatteryUtils.getRemainingTimeText(app.getResources()));
        setBatteryLevel(100);
        assertEquals("16 hours", BatteryUtils.getRemainingTimeText(app.getResources()));
        // A full charge is estimated at 16 hours; 47 % weighs to 35.1 % of that, and 16 × 0.351 =
        // 5.616 hours, which is shown on the half-hour step as 5 hours 30 minutes.
        setBatteryLevel(47); // weighted to 35.1 % of the full charge's estimate
        assertEquals("5 hours 30 minutes", BatteryUtils.getRemainingTimeText(app.getResources()));
    }

    private SQLiteDatabase createVersion2Profiles() {
        // Builds the version-2 profiles table by hand in the battery_doctor file, which ProfileDao
        // has to open for the upgrade tests to see these rows.
        SQLiteDatabase db = app.openOrCreateDatabase("battery_doctor", 0, null);
        db.execSQL("CREATE TABLE profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, desc TEXT, "
                + "disabled_icon_id INTEGER, activate_via_wifi INTEGER NOT NULL, wifi_ssid_to_activate TEXT, wifi_enabled INTEGER NOT NULL, "
                + "mobile_data_enabled INTEGER NOT NULL, bluetooth_enabled INTEGER NOT NULL, brightness_mode INTEGER NOT NULL, "
                + "manual_brightness_level INTEGER NOT NULL, screen_sleep_ms INTEGER NOT NULL, screen_auto_rotate INTEGER NOT NULL, "
                + "ringer_vibration_enabled INTEGER NOT NULL, activate_via_battery_percent INTEGER NOT NULL, battery_percent_to_activate INTEGER NOT NULL)");
        // Rows get ids 1 to 4 in array order through AUTOINCREMENT; every NOT NULL column gets 0
        // and disabled_icon_id gets 7, so each insert meets the constraints and the unique names.
        for (String name : new String[]{"Emergency", "Saver", "Mine", "Hidden"}) {
            ContentValues row = new ContentValues();
            row.put("name", name);
            row.put("disabled_icon_id", 7);
            for (String column : new String[]{"activate_via_wifi", "wifi_enabled", "mobile_data_enabled", "bluetooth_enabled", "brightness_mode",
                    "manual_brightness_level", "screen_sleep_ms", "screen_auto_rotate", "ringer_vibration_enabled", "activate_via_battery_percent",
                    "battery_percent_to_activate"}) {
                row.put(column, 0);
            }
            db.insert("profiles", null, row);
        }
        return db;
    }

    @Test
    public void anOldDatabaseIsUpgradedWithTypesAndTheLowBatteryLevel() {
        SQLiteDatabase db = createVersion2Profiles();
        // Setting version 2 and closing hands the file over, so the next ProfileDao call opens it
        // and runs the upgrade from version 2.
        db.setVersion(2);
        db.close();

        // Types follow the old ids: 1 emergency, 2 battery saver, 3 custom and 4 invisible.
        assertEquals(PowerMode.EMERGENCY_MODE, ProfileDao.findById(1).type);
        assertEquals(PowerMode.BATTERY_SAVER, ProfileDao.findById(2).type);
        assertEquals(PowerMode.CUSTOM, ProfileDao.findById(3).type);
        assertEquals(PowerMode.INVISIBLE, ProfileDao.findById(4).type);
        assertTrue(ProfileDao.findById(3).boostEnabled);
        assertEquals(BatteryUtils.getLowBatteryThreshold(), ProfileDao.findById(3).batteryActivationLevel);
        // getAll returns 3 of the 4 rows, so the invisible profile is left out of the list.
        assertEquals(3, ProfileDao.getAll().size());
    }

    @Test
    public void anUpgradeKeepsEachProfileUnderItsId() {
        SQLiteDatabase db = createVersion2Profiles();
        db.delete("profiles", "id = ?", new String[]{"3"}); // a deleted custom profile leaves a gap
        db.setVersion(2);
        db.close();

        // The gap at id 3 stays empty and row 4 keeps the invisible type, so types are assigned by
        // id, not by row position.
        assertNull(ProfileDao.findById(3));
        assertEquals(PowerMode.INVISIBLE, ProfileDao.findById(4).type);
    }
}
