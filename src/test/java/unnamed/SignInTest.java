/*
 * End-to-end sign-in tests that run the real screens against a LocalBackend started for each test
 * and pointed at by the app. Helpers open activities through Robolectric controllers, type into
 * fields and click buttons. BackendTestSupport.waitFor then polls until the asynchronous backend
 * exchange has finished or a view has appeared. accountExists registers an account and then signs
 * the app out, so later logins behave as on another device. The static test doubles for Google
 * Auth, Facebook LoginManager and SafetyNet, together with every opened screen, are reset after
 * each test.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilia.backend.LocalBackend;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;
import com.brarilia.common.authentication.FacebookConnectActivity;
import com.brarilia.common.authentication.GoogleConnectActivity;
import com.brarilia.common.authentication.models.UserProfile;
import com.brarilia.common.sso.nativeauth.SsoOtpActivity;
import com.brarilia.optimizer.authentication.LoginActivity;
import com.brarilia.optimizer.authentication.activities.AskToConfirmRegisteredEmailActivity;
import com.brarilia.optimizer.authentication.activities.NativeOAuthActivity;
import com.brarilia.optimizer.authentication.activities.RegisterAgainActivity;
import com.brarilia.optimizer.authentication.activities.ReminderToConfirmRegisteredEmailActivity;
import com.brarilia.optimizer.authentication.services.AutoLoginService;
import com.brarilia.optimizer.authentication.services.FetchAndUpdateUserIntentService;
import com.brarilia.optimizer.authentication.services.UpdateAppInstanceJob;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.safetynet.SafetyNet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "correct-horse";
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalBackend backend;
    /**
     * Controllers for every screen opened in the current test, kept so closeAll can take them
     * through the rest of their lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // Clears saved OAuth data before starting, so a token left by an earlier test cannot start
        // the app signed in.
        OAuthInformationHolder.clearSavedData(app);
        // A new backend is started for every test, so accounts never carry over between tests.
        backend = new LocalBackend().start();
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        // Screens are torn down while the backend is still running, and only then is it stopped.
        closeAll();
        backend.stop();
        // The provider test doubles are static. Nulling them keeps a test account from reaching
        // the next test.
        Auth.setTestAccount(null, null);
        LoginManager.setTestAccount(null, null, null);
        SafetyNet.setTestToken(null);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume. The intent may be null for
        // screens that need no extras.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Screens the test is done with leave the foreground (and EventBus). */
    private void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Moves each screen through pause, stop and destroy in lifecycle order. The list is
            // then cleared so a second call does nothing.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    private NativeOAuthActivity openSignIn() {
        return open(NativeOAuthActivity.class, NativeOAuthActivity.createIntent(app, "Test"));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String shown(Activity screen, int id) throws Exception {
        // Error text is set only once the backend replies. The helper waits for the view to become
        // visible before reading it.
        BackendTestSupport.waitFor(() -> screen.findViewById(id).getVisibility() == View.VISIBLE);
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private NativeOAuthActivity register(String email, String password) {
        NativeOAuthActivity screen = openSignIn();
        // The register form sits on a second tab, so it is selected before the fields are filled.
        screen.findViewById(R.id.registerTab).performClick();
        type(screen, R.id.registerFullNameField, "Ann");
        type(screen, R.id.registerEmailField, email);
        type(screen, R.id.registerPasswordField, password);
        screen.findViewById(R.id.registerAction).performClick();
        return screen;
    }

    private NativeOAuthActivity logIn(String email, String password) {
        NativeOAuthActivity screen = openSignIn();
        type(screen, R.id.loginEmailField, email);
        type(screen, R.id.loginPasswordField, password);
        screen.findViewById(R.id.loginAction).performClick();
        return screen;
    }

    /** An account on the server, and the app back to anonymous as on another device. */
    private void accountExists() throws Exception {
        NativeOAuthActivity screen = register(EMAIL, PASSWORD);
        // Waits until registration finishes the screen, which means the account now exists on the
        // backend.
        BackendTestSupport.waitFor(screen::isFinishing);
        closeAll();
        logOut();
    }

    private void logOut() {
        OAuthInformationHolder.clearSavedData(app);
        // Clearing tokens alone is not enough; the anonymous flag is also set again, as on a fresh
        // device.
        AppPreferences.setAnonymousUser(app, true);
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity screen) throws Exception {
        // Peeks without consuming until a start-for-result appears, then takes that same intent
        // off the queue.
        BackendTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void registerThenLogInOnAnotherDeviceFetchesRefusedLicencesAndStartsTheAppInstanceJob() throws Exception {
        accountExists();
        NativeOAuthActivity screen = logIn(EMAIL, PASSWORD);
        BackendTestSupport.waitFor(screen::isFinishing);

        // A successful login finishes the screen with RESULT_OK and a non-empty permanent token.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(AppPreferences.isAnonymousUser(app));
        assertFalse(OAuthInformationHolder.createDataHolder(app).getPermanentAccessToken().isEmpty());
        assertEquals(EMAIL, UserProfile.load().getEmail());
        // The licence list fetched at login comes back empty.
        assertTrue(AccountSettings.getLicenses().isEmpty());
        // Logging in also starts UpdateAppInstanceJob.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateAppInstanceJob.class.getName(), job.getComponent().getClassName());
    }

    @Test
    public void aSignedInUsersExpiredTokenIsRefreshedAndTheNewOneIsUsed() throws Exception {
        accountExists();
        NativeOAuthActivity screen = logIn(EMAIL, PASSWORD);
        BackendTestSupport.waitFor(screen::isFinishing);
        OAuthDataHolder holder = OAuthInformationHolder.createDataHolder(app);
        String expired = holder.getPermanentAccessToken();
        AccountSetupTest.callAfterTheTokenExpired(holder);

        // After the call the holder carries a new token, and the same token is stored under
        // settingPermToken. The refresh therefore updates both places.
        assertNotEquals(expired, holder.getPermanentAccessToken());
        assertEquals(AccountSettings.getSetting("settingPermToken", ""), holder.getPermanentAccessToken());
    }

    @Test
    public void aWrongPasswordIsShownOnTheForm() throws Exception {
        accountExists();
        NativeOAuthActivity screen = logIn(EMAIL, "wrong-password");

        // The backend's invalid-password reply is shown as the matching string resource, and the
        // screen stays open.
        assertEquals(screen.getString(R.string.web_error_login_invalid_password), shown(screen, R.id.loginError));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registrationShowsAWeakPasswordAndAnEmailAlreadyUsed() throws Exception {
        // The backend rejects a password that is too short, and the register form shows the
        // complexity message.
        NativeOAuthActivity weak = register(EMAIL, "short");
        assertEquals(weak.getString(R.string.backend_password_complexity_too_low), shown(weak, R.id.registerError));
        // Closes the first screen before accountExists opens another.
        closeAll();

        accountExists();
        NativeOAuthActivity again = register(EMAIL, PASSWORD);
        assertEquals(again.getString(R.string.web_error_existing_account), shown(again, R.id.registerError));
    }

    @Test
    public void aOneTimeCodeIsAskedForAndATrustedBrowserSkipsItNextTime() throws Exception {
        accountExists();
        // Makes the backend ask this account for a one-time code sent to the given phone number.
        backend.requireOtp(EMAIL, "+40712345678");
        NativeOAuthActivity screen = logIn(EMAIL, PASSWORD);
        ShadowActivity.IntentForResult started = startedForResult(screen);
        assertEquals(SsoOtpActivity.class.getName(), started.intent.getComponent().getClassName());
        // The code screen receives only the last four digits of the phone number.
        assertEquals("5678", started.intent.getStringExtra("extra_phone_number"));

        // The code screen is opened from a copy of the started intent with extra_device_trust
        // added.
        Intent otpIntent = new Intent(started.intent).putExtra("extra_device_trust", true);
        SsoOtpActivity otp = open(SsoOtpActivity.class, otpIntent);
        type(otp, R.id.editTextOtp, "not-the-code");
        otp.findViewById(R.id.buttonContinueOtp).performClick();
        // A wrong code shows an error on the code screen, which stays open.
        assertEquals(otp.getString(R.string.txt_otp_error_wrong_code), shown(otp, R.id.textViewOtpError));

        otp.findViewById(R.id.checkboxTrustDevice).performClick();
        // Ticks the trust option, then enters the code the backend recorded as sent.
        type(otp, R.id.editTextOtp, backend.sentOtp(EMAIL));
        otp.findViewById(R.id.buttonContinueOtp).performClick();
        BackendTestSupport.waitFor(otp::isFinishing);
        assertEquals(43, shadowOf(otp).getResultIntent().getIntExtra("extra_code", 0));
        // The two screens run as separate controllers, so the code screen's result is handed to
        // the sign-in screen by hand.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(otp).getResultIntent());
        BackendTestSupport.waitFor(screen::isFinishing);
        // A trusted login leaves a value stored under the account's email.
        assertNotNull(PersistenceUtil.INSTANCE.getString(app, EMAIL));

        closeAll();
        logOut();
        // The next login on this device finishes without asking for a code.
        NativeOAuthActivity trusted = logIn(EMAIL, PASSWORD);
        BackendTestSupport.waitFor(trusted::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trusted).getResultCode());
    }

    @Test
    public void googleSignsInWithTheAccountItVouchesFor() throws Exception {
        accountExists();
        // The Google double returns this token, and the backend accepts it as proof of the email.
        Auth.setTestAccount(EMAIL, "google-token");
        backend.vouchProviderToken("google-token", EMAIL);
        NativeOAuthActivity screen = openSignIn();
        screen.findViewById(R.id.loginGoogleLogin).performClick();
        // Clicking the Google button starts the connect screen for a result.
        ShadowActivity.IntentForResult started = startedForResult(screen);
        assertEquals(6, started.requestCode);

        GoogleConnectActivity google = open(GoogleConnectActivity.class, started.intent);
        BackendTestSupport.waitFor(google::isFinishing);
        // Forwards the connect screen's result code and data to the sign-in screen.
        shadowOf(screen).receiveResult(started.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        BackendTestSupport.waitFor(screen::isFinishing);
        assertFalse(AppPreferences.isAnonymousUser(app));
    }

    @Test
    public void facebookWithoutAnAccountComesBackCancelled() throws Exception {
        // No Facebook test account is set, so the connect screen cancels and the user stays
        // anonymous.
        NativeOAuthActivity screen = openSignIn();
        screen.findViewById(R.id.loginFacebookAction).performClick();
        ShadowActivity.IntentForResult started = startedForResult(screen);
        assertEquals(7, started.requestCode);

        FacebookConnectActivity facebook = open(FacebookConnectActivity.class, started.intent);
        BackendTestSupport.waitFor(facebook::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
        assertTrue(AppPreferences.isAnonymousUser(app));
    }

    @Test
    public void afterThreeWrongPasswordsTheLoginPassesReCaptchaFirst() throws Exception {
        accountExists();
        // Three failed logins. Each waits for its error before the screen is closed.
        for (int i = 0; i < 3; i++) {
            shown(logIn(EMAIL, "wrong-password"), R.id.loginError);
            closeAll();
        }
        // After the failures the login must pass the SafetyNet check. The double returns a token
        // so it can succeed.
        SafetyNet.setTestToken("captcha-token");
        NativeOAuthActivity screen = logIn(EMAIL, PASSWORD);
        BackendTestSupport.waitFor(screen::isFinishing);
        assertFalse(AppPreferences.isAnonymousUser(app));
    }

    @Test
    public void forgotPasswordOpensTheRecoveryPage() {
        // Registers a browser for the recovery URL, so the VIEW intent has an activity to resolve
        // to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(backend.baseUrl() + "/en/recover-password")), browser);
        NativeOAuthActivity screen = openSignIn();
        screen.findViewById(R.id.forgotPasswordAction).performClick();

        assertEquals(backend.baseUrl() + "/en/recover-password", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aReferralTokenLogsTheUserIn() throws Exception {
        accountExists();
        // Records GDPR consent and a referral token issued by the backend, then runs the
        // auto-login service directly.
        AppPreferences.markGdprConsentGiven(app);
        AppPreferences.setReferrerToken(app, backend.issueReferralToken(EMAIL));
        Robolectric.buildService(AutoLoginService.class, new Intent(app, AutoLoginService.class)).create().startCommand(0, 1);

        // The service sets the referrer token to an empty string once it is done, which is the
        // signal to stop waiting.
        BackendTestSupport.waitFor(() -> "".equals(AppPreferences.getReferrerToken(app)));
        assertFalse(AppPreferences.isAnonymousUser(app));
    }

    @Test
    public void emailConfirmationAndRegisterAgainScreens() {
        // A saved profile gives the screen the email it puts into its subtitle.
        UserProfile profile = new UserProfile();
        profile.setEmail(EMAIL);
        profile.save();
        AskToConfirmRegisteredEmailActivity ask = open(AskToConfirmRegisteredEmailActivity.class, null);
        assertTrue(((TextView) ask.findViewById(R.id.subtitleTextView)).getText().toString().contains(EMAIL));
        // Resending the confirmation starts FetchAndUpdateUserIntentService.
        ask.findViewById(R.id.subtitleResendEmail).performClick();
        assertEquals(FetchAndUpdateUserIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ReminderToConfirmRegisteredEmailActivity reminder = open(ReminderToConfirmRegisteredEmailActivity.class, null);
        // The do-not-show-again button turns the reminder off in the saved OAuth settings.
        reminder.findViewById(R.id.doNotShowAgainBtn).performClick();
        assertFalse(OAuthInformationHolder.INSTANCE.isConfirmRegisteredEmailReminderAllowed(app));

        RegisterAgainActivity again = open(RegisterAgainActivity.class, null);
        // Register again opens the sign-in screen with source "Register Again" and finishes
        // itself.
        again.findViewById(R.id.registerBtn).performClick();
        Intent signIn = shadowOf(again).getNextStartedActivity();
        assertEquals(new ComponentName(app, NativeOAuthActivity.class), signIn.getComponent());
        assertEquals("Register Again", signIn.getStringExtra("extra_source"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void theLegacyLoginScreenLogsInThroughTheSameBackend() throws Exception {
        accountExists();
        // The older login screen takes the email from its intent, so only the password is typed.
        LoginActivity screen = open(LoginActivity.class, LoginActivity.createIntent(app, EMAIL));
        type(screen, R.id.auth_password_edittext, PASSWORD);
        screen.findViewById(R.id.auth_continue_button).performClick();

        BackendTestSupport.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
