/*
 * Robolectric tests of account set-up against a fresh LocalBackend, one per test. They cover
 * anonymous sign-in, moving a device to this hardware id, token refresh, the consent timestamp
 * format and the removal of a user the backend has dropped. They also run the background jobs that
 * fetch the app instance, send the push id, post the daily active ping and upload a legacy
 * hardware id. Tests call setUpAnonymously first and then change stored tokens, preferences or the
 * shadow clock. They start the relevant service by hand and wait until it stops itself or until
 * the backend shows the expected data. The helpers take the Intent a scheduling call issued, build
 * the service from it and call onStartCommand directly.
 */
package unnamed;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.brarilia.backend.LocalBackend;
import com.brarilia.common.backend.ActivePingJob;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;
import com.brarilia.optimizer.authentication.services.FetchAndUpdateUserIntentService;
import com.brarilia.optimizer.authentication.services.UpdateAppInstanceJob;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        // the OAuth state of an earlier test stays in memory; this app's store is new
        OAuthInformationHolder.clearSavedData(RuntimeEnvironment.getApplication());
        // Each test gets a backend with no resources; pointAppHere sends the app's calls to it.
        backend = new LocalBackend().start();
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void setUpAnonymously() throws Exception {
        // The success callback only sets the flag and returns Unit because it is a Kotlin
        // function; waitFor polls the flag until set-up has finished.
        AtomicBoolean done = new AtomicBoolean();
        OAuthManager.initWithCallbacks(() -> {
            done.set(true);
            return Unit.INSTANCE;
        }, null);
        BackendTestSupport.waitFor(done::get);
    }

    @Test
    public void anonymousSetUpStoresUserDeviceTokenAndAppInstance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpAnonymously();

        OAuthDataHolder holder = OAuthInformationHolder.createDataHolder(app);
        // A successful anonymous set-up leaves both an anonymous access token and a refresh token
        // stored.
        assertFalse(holder.getAnonymousAccessToken().isEmpty());
        assertFalse(holder.getRefreshToken().isEmpty());
        assertNotNull(backend.resource(holder.getOEuserId()));
        // The test asserts the device id starts with D and the app instance id with A.
        assertTrue(AccountSettings.getDeviceId().startsWith("D"));
        assertTrue(holder.getAppInstanceId().startsWith("A"));
    }

    @Test
    public void aRegisteredAccountWithOnlyTheOldTokenMovesItsDeviceToThisHardwareId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpAnonymously();
        String deviceId = AccountSettings.getDeviceId();
        // The device is given an old hardware id both on the backend and in local preferences, so
        // the second set-up has a difference to fix.
        backend.resource(deviceId).getAsJsonObject("attributes").addProperty("hardware_id", "old-phone");
        PreferenceUtils.putString(app, "pref_hardware_id", "old-phone");
        AppPreferences.setAnonymousUser(app, false);
        // With the user marked registered, the refresh token cleared and no token provider, the
        // next set-up must take the registered-account path.
        OAuthInformationHolder.INSTANCE.saveRefreshAccessToken("");
        AuthTokenHelper.setTokenProvider(null);

        setUpAnonymously();

        assertFalse(OAuthInformationHolder.createDataHolder(app).getPermanentAccessToken().isEmpty());
        // After that path the device resource carries this device's current hardware id.
        assertEquals(HardwareIdProvider.INSTANCE.getHardwareId(app),
                backend.resource(deviceId).getAsJsonObject("attributes").get("hardware_id").getAsString());
    }

    /** Lets the stored token expire, then runs a call through OAuthController to its start. */
    static void callAfterTheTokenExpired(OAuthDataHolder holder) throws Exception {
        // The shadow clock is moved two hours, which the tests rely on to put the stored token
        // past its expiry.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        AtomicBoolean ran = new AtomicBoolean();
        // The call is wrapped in OAuthController, which refreshes the token before running it; the
        // flag shows the wrapped call ran.
        new OAuthController(holder).execute(() -> {
            ran.set(true);
            return Unit.INSTANCE;
        });
        BackendTestSupport.waitFor(ran::get);
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheCallAndTheNewOneIsUsed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpAnonymously();
        OAuthDataHolder holder = OAuthInformationHolder.createDataHolder(app);
        String expired = holder.getAnonymousAccessToken();
        callAfterTheTokenExpired(holder);

        assertNotEquals(expired, holder.getAnonymousAccessToken());
        // The refreshed token in the holder is also the one saved under
        // settingsAnonymousPermToken.
        assertEquals(AccountSettings.getSetting("settingsAnonymousPermToken", ""), holder.getAnonymousAccessToken());
    }

    /** Starts the app-instance fetch job and runs it to its end. */
    private static void runTheAppInstanceFetch(Context app) throws Exception {
        UpdateAppInstanceJob.Companion.startOneOff(app);
        // startOneOff started a service; its Intent is taken from the shadow and used to build and
        // start the job by hand.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UpdateAppInstanceJob service = Robolectric.buildService(UpdateAppInstanceJob.class, job).create().get();
        service.onStartCommand(job, 0, 1);
        // The job is done once it stops itself, which is what the callers wait for.
        BackendTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aRefreshTheServerRefusesStillRunsTheJobsCallAndTheJobEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.markGdprConsentGiven(app);
        setUpAnonymously();
        // The stored refresh token is replaced with one the backend does not know, and the clock
        // moved past expiry, so the job's call forces a refresh the server refuses.
        OAuthInformationHolder.INSTANCE.saveRefreshAccessToken("a-refresh-token-the-server-dropped");
        ShadowSystemClock.advanceBy(Duration.ofHours(2));

        // The test passes only if the job still ends, because runTheAppInstanceFetch waits for it
        // to stop itself.
        runTheAppInstanceFetch(app);
    }

    @Test
    public void theConsentTimeIsSentWithAsciiDigitsOnAnArabicDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        // Set-up runs under an Egyptian Arabic locale, and the finally block puts the old locale
        // back even if set-up throws.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            setUpAnonymously();
        } finally {
            Locale.setDefault(before);
        }

        String userId = OAuthInformationHolder.createDataHolder(app).getOEuserId();
        String consent = backend.resource(userId).getAsJsonObject("attributes").get("gdpr_consent").getAsString();
        // Java's \d matches only 0 to 9, so a timestamp written with Arabic-Indic digits fails
        // this pattern; the message shows the value sent.
        assertTrue(consent, consent.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\+0000"));
    }

    public static class ConfirmEmailSubscriber {
        /**
         * Events are stored in arrival order; tests read the first one.
         */
        final List<FetchAndUpdateUserIntentService.ShowConfirmEmailEvent> events = new ArrayList<>();

        /**
         * This greenrobot EventBus finds handlers by the method name onEvent and the event's
         * parameter type.
         */
        public void onEvent(FetchAndUpdateUserIntentService.ShowConfirmEmailEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aUserTheBackendNoLongerKnowsIsLoggedOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.markGdprConsentGiven(app);
        setUpAnonymously();
        AppPreferences.setAnonymousUser(app, false);
        // The permanent token is replaced with one the backend rejects, as for a user it no longer
        // knows.
        OAuthInformationHolder.createDataHolder(app).savePermanentAccessToken("revoked-token");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ConfirmEmailSubscriber subscriber = new ConfirmEmailSubscriber();
        // The subscriber is registered before the service starts so no event is missed, and is
        // unregistered in finally so it never outlives the test.
        EventBus.getDefault().register(subscriber);
        try {
            FetchAndUpdateUserIntentService.Companion.startFetchUser(app);
            Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(FetchAndUpdateUserIntentService.class, fetch).create().startCommand(0, 1);
            BackendTestSupport.waitFor(() -> !subscriber.events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        // The event reports the user as deleted, and the app is back to an anonymous user with its
        // permanent token emptied.
        assertTrue(subscriber.events.get(0).getUserWasDeleted());
        assertTrue(AppPreferences.isAnonymousUser(app));
        assertEquals("", OAuthInformationHolder.createDataHolder(app).getPermanentAccessToken());
    }

    @Test
    public void theAppInstanceJobSendsThePushIdToTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.markGdprConsentGiven(app);
        setUpAnonymously();
        // The push id is stored before the job is scheduled so the job has it to send.
        AccountSettings.setGcmId("push-id-1");

        UpdateAppInstanceJob.Companion.scheduleFcmKeyUpdate(app);
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpdateAppInstanceJob.class, job).create().startCommand(0, 1);
        String instance = OAuthInformationHolder.createDataHolder(app).getAppInstanceId();
        // The test ends once the backend's app-instance resource contains the push id.
        BackendTestSupport.waitFor(() -> backend.resource(instance).toString().contains("push-id-1"));
    }

    @Test
    public void theAppInstanceFetchAfterSignInTriesThePushRegistrationAndEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.markGdprConsentGiven(app);
        setUpAnonymously();

        // Only the job's end is checked; the set-up has just run, so the fetch takes its
        // after-sign-in path.
        runTheAppInstanceFetch(app);
    }

    @Test
    public void theSetUpSchedulesTheDailyActivePingAndItsRunEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpAnonymously();
        // peekNextScheduledAlarm reads the alarm without removing it, and its one-day interval is
        // checked before it is run.
        ShadowAlarmManager.ScheduledAlarm ping = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(TimeUnit.DAYS.toMillis(1), ping.interval);

        runTheActivePing(ping);
    }

    /** Runs the scheduled active ping to its end. */
    private static void runTheActivePing(ShadowAlarmManager.ScheduledAlarm ping) throws Exception {
        // The service is built from the Intent inside the alarm's PendingIntent, so it runs as the
        // alarm would start it.
        Intent job = shadowOf(ping.operation).getSavedIntent();
        ActivePingJob service = Robolectric.buildService(ActivePingJob.class, job).create().get();
        service.onStartCommand(job, 0, 1);
        BackendTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theActivePingOfAUserWithNoPermanentTokenRunsWithTheAnonymousOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpAnonymously();
        OAuthDataHolder holder = OAuthInformationHolder.createDataHolder(app);
        // a holder that has no permanent token at all, as a user with only an anonymous token
        OAuthDataHolder anonymousOnly = (OAuthDataHolder) Proxy.newProxyInstance(OAuthDataHolder.class.getClassLoader(),
                new Class<?>[]{OAuthDataHolder.class},
                (proxy, method, args) -> method.getName().equals("getPermanentAccessToken") ? null : method.invoke(holder, args));
        // The proxy returns null only for getPermanentAccessToken and forwards every other method
        // to the real holder, so the ping is scheduled for a user holding only an anonymous token.
        assertTrue(ActivePingJob.Companion.scheduleActivePing(app, anonymousOnly));
        // the token is still valid when the ping runs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        runTheActivePing(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /** The device-id upload's alarm, or null. */
    private static ShadowAlarmManager.ScheduledAlarm uploadAlarm(Context app) {
        // Alarms are matched by the component class of the Intent each one would send; null is
        // returned when none targets DeviceIdUpdateTask.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DeviceIdUpdateTask.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the upload's alarm and runs the task it starts to its end. */
    private static void runTheUpload(Context app) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = uploadAlarm(app);
        // Firing the alarm does not run the task in this test, so the task is built from the same
        // Intent and started by hand.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        DeviceIdUpdateTask task = Robolectric.buildService(DeviceIdUpdateTask.class, start).create().get();
        task.onStartCommand(start, 0, 1);
        BackendTestSupport.waitFor(() -> shadowOf(task).isStoppedBySelf());
    }

    @Test
    public void aLegacyHardwareIdUploadIsRefusedWithoutATokenAndGoesThroughWhenRescheduledAfterSetUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpAnonymously();
        String deviceId = AccountSettings.getDeviceId();
        // a new start: no token until the set-up's init has run
        AuthTokenHelper.setTokenProvider(null);
        // A legacy hardware id and an old device_id are stored, giving the upload something to
        // send and to clear.
        PreferenceUtils.putString(app, "pref_hardware_id", "legacy-id");
        PreferenceUtils.putString(app, "device_id", "old");

        // Asking for the identifier schedules the device-id upload whose alarm runTheUpload fires.
        HardwareIds.getIdentifier(app, HardwareIds.IdType.BRARILIA);
        runTheUpload(app);
        // With no token the upload is refused: the legacy id is kept and an upload alarm is still
        // scheduled.
        assertTrue(PreferenceUtils.hasKey(app, "pref_hardware_id"));
        assertNotNull(uploadAlarm(app));

        // After a new set-up a token exists, so the second run sends the id, removes both legacy
        // preferences and keeps the same device id.
        setUpAnonymously();
        runTheUpload(app);
        assertFalse(PreferenceUtils.hasKey(app, "pref_hardware_id"));
        assertEquals(deviceId, AccountSettings.getDeviceId());
        assertFalse(PreferenceUtils.hasKey(app, "device_id"));
        assertTrue(backend.resource(deviceId).toString().contains(PreferenceUtils.getStringOrDefault(app, "brariliaId", "")));
    }
}
