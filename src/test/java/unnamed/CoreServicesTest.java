/*
 * Robolectric tests for the app's shared services. They cover the encrypted settings store
 * (SecureDatabase and AccountSettings), its migration from LegacyDatabase, analytics forwarding to
 * a MixpanelAPI client, the profile-picture event, remote-config fallbacks and the cached hardware
 * identifier. Several tests open the store's SQLite file directly through openStore, so they check
 * what is actually on disk and not only what the accessors return. All tests share one application
 * instance and the app's static singletons, so what one test writes can still be present in the
 * next.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brarilia.common.authentication.models.UserProfile;
import com.brarilia.optimizer.base.AppClass;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    /**
     * Opens the settings database file by name in read-write mode, alongside the app's own
     * connection. Callers close it with try-with-resources so the extra handle never outlives the
     * test.
     */
    private SQLiteDatabase openStore(Context context) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("MobileSecurity.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void settingsStoreIsReadyFromTheStartAndKeepsNamesHashedAndValuesEncrypted() {
        Context app = RuntimeEnvironment.getApplication();
        // The application itself must set up the singleton and the secure store before any test
        // body runs. Only the migration test calls SecureDatabase.init explicitly.
        assertSame(app, AppClass.getInstance());
        assertTrue(SecureDatabase.isInitialized());

        AccountSettings.setDeviceId("device-42");
        assertEquals("device-42", AccountSettings.getDeviceId());

        try (SQLiteDatabase db = openStore(app);
             Cursor rows = db.query("settings", new String[]{"settingName", "settingValue"}, null, null, null, null, null)) {
            // 30 decoy rows and the device id (and the key blob, unless an earlier test made the key)
            assertTrue(rows.getCount() > 30);
            boolean found = false;
            while (rows.moveToNext()) {
                // Column 0 holds the setting name. The plain key must never be stored there, only
                // its hash.
                assertFalse("settingRegisteredServerDeviceId".equals(rows.getString(0)));
                // Decoding the value blob as ISO-8859-1 maps every byte to exactly one char. Any
                // plaintext copy of the device id would therefore show up as a substring.
                assertFalse(new String(rows.getBlob(1), StandardCharsets.ISO_8859_1).contains("device-42"));
                // found becomes true once any row's name equals the SHA-512 hash of the key. This
                // proves the value was written under the hashed name.
                found |= HashUtils.hashSha512("settingRegisteredServerDeviceId").equals(rows.getString(0));
            }
            assertTrue(found);
        }
    }

    @Test
    public void aValueThatNoLongerDecryptsReadsAsNullAndAsksForAReset() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> resets = new ArrayList<>();
        // Collects RESET_APP broadcasts sent through LocalBroadcastManager. The list is final so
        // the anonymous receiver can add to it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets.add(intent);
            }
        }, new IntentFilter("com.brarilia.common.RESET_APP"));
        AccountSettings.setUserProfile("profile");
        try (SQLiteDatabase db = openStore(app)) {
            ContentValues tampered = new ContentValues();
            // Overwrites the stored profile with a 20-byte blob the store did not encrypt itself.
            // The row is found by the hashed name, as the store keeps it.
            tampered.put("settingValue", new byte[20]);
            db.update("settings", tampered, "settingName=?", new String[]{HashUtils.hashSha512("settingUserProfile")});
        }
        // The getter returns null instead of throwing when decryption fails.
        assertNull(AccountSettings.getUserProfile());
        // Local broadcasts are delivered through the main looper, so it must be idled before
        // counting. Exactly one reset request is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, resets.size());
    }

    @Test
    public void initMigratesTheLegacyStoreOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Writes one value through the old store so the legacy database file exists before
        // migration runs.
        LegacyDatabase.initDefault(app);
        LegacyDatabase.getInstance().setValue("settingsUserId", "user-7", AccountSettings.SETTINGS_TABLE);
        assertTrue(LegacyDatabase.databaseExists(app));

        // Running init with a legacy file present must copy its values into the secure store and
        // then delete the legacy file; the next two assertions check both effects.
        SecureDatabase.init(app);

        assertEquals("user-7", AccountSettings.getSetting("settingsUserId", ""));
        assertFalse(LegacyDatabase.databaseExists(app));
    }

    @Test
    public void analyticsCallsReachTheMixpanelClient() throws Exception {
        MixpanelAPI client = mock(MixpanelAPI.class);
        // Swaps the tracker's client field for a mock, so no real request is made and the call can
        // be verified.
        MixpanelTracker.getInstance().client = client;

        Analytics.trackScreenShown("Battery", "Drawer");

        ArgumentCaptor<JSONObject> props = ArgumentCaptor.forClass(JSONObject.class);
        // Captures the properties sent with the "Show Screen" event. The two arguments of
        // trackScreenShown map to the "Section" and "Source" keys.
        verify(client).track(eq("Show Screen"), props.capture());
        assertEquals("Battery", props.getValue().getString("Section"));
        assertEquals("Drawer", props.getValue().getString("Source"));
    }

    /**
     * The greenrobot EventBus finds onEvent methods by name and parameter type through reflection.
     * That is why the class and method are public.
     */
    public static class PictureSubscriber {
        int updates;

        public void onEvent(ProfilePictureUpdatedEvent event) {
            updates++;
        }
    }

    @Test
    public void aProfilePictureIsStoredAndAnnouncedOnTheOneEventBus() {
        Context app = RuntimeEnvironment.getApplication();
        PictureSubscriber subscriber = new PictureSubscriber();
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
        // Unregistering in finally keeps this subscriber off the default bus, so it cannot count
        // events from later tests.
        try {
            new ProfilePictureCallback<Object>(new UserProfile(), app)
                    .onResponse(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
        }
        // Exactly one event shows the callback posted once, on the default bus the test subscribed
        // to.
        assertEquals(1, subscriber.updates);
        // The 2x2 bitmap must be saved into the stored profile as non-empty picture bytes.
        assertTrue(UserProfile.load().getPicture().length > 0);
    }

    @Test
    public void aFailedRemoteConfigFetchKeepsTheDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the stored purchase-availability value before the fetch. Any non-default result
        // would then have to come from the fetch itself.
        PreferenceUtils.putString(app, RemoteConfigManager.ITEM_AVAILABLE_FOR_PURCHASE, "");
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        // With the fetch failing, the getter must fall back to the built-in default.
        assertEquals(RemoteConfigManager.getDefaultAvailableForPurchase(), RemoteConfigManager.getAvailableForPurchase());
        assertTrue(PackageUtils.isAppWhitelisted("com.brarilia.vpn"));
    }

    @Test
    public void hardwareIdIsComputedOnceAndKept() {
        Context app = RuntimeEnvironment.getApplication();
        // The identifier is produced on the first call.
        String first = HardwareIds.getIdentifier(app, HardwareIds.IdType.BRARILIA);
        assertEquals(40, first.length());
        // A second call must return the same value instead of computing a new one.
        assertEquals(first, HardwareIds.getIdentifier(app, HardwareIds.IdType.BRARILIA));
        // The value is cached in preferences under "brariliaId", which is what keeps it stable
        // across calls.
        assertEquals(first, PreferenceUtils.getStringOrDefault(app, "brariliaId", ""));
    }
}
