/*
 * Robolectric tests of the support screen's three ways of getting its text, checked through the
 * HTML last loaded into its WebView. Anonymous users get bundled text in the device language, and
 * their spinner choice survives a new instance of the screen. Signed-in users get the text the
 * local backend serves. Signed-in users with no network get a dialog, or the HTML cached in
 * preferences if a language was chosen earlier. A fresh LocalBackend is started and the app
 * pointed at it before each test; the backend is stopped and the default locale restored after.
 */
package com.brarilia.optimizer.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.brarilia.backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import unnamed.AlertDialogFragment;
import unnamed.AppPreferences;
import unnamed.BackendTestSupport;
import unnamed.R;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
    /**
     * The field initialisers run once per test instance, so locale holds the default from before
     * the test changes it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets its own backend, and pointAppHere directs the app's calls to it.
        backend = new LocalBackend().start();
        backend.pointAppHere();
    }

    @After
    public void stop() {
        backend.stop();
        Locale.setDefault(locale);
    }

    private static String shownHtml(SupportActivity activity) {
        // Returns the data of the last loadDataWithBaseURL call on the support WebView, or null if
        // the screen has not loaded any page yet.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webViewSupportNumber)).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    @Test
    public void anonymousUserGetsBundledTextInDeviceLanguageAndTheChoiceIsKept() {
        Locale.setDefault(Locale.GERMANY);
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
        SupportActivity activity = controller.get();
        // Running the looper lets posted work such as the spinner's selection callback fill the
        // WebView.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(R.id.spinnerLanguage);
        // With the locale set to Germany, the spinner starts at position 2 and the German text is
        // shown.
        assertEquals(2, spinner.getSelectedItemPosition());
        assertTrue(shownHtml(activity).contains("Telefonsupport"));

        // Choosing position 3 loads the Italian text, and the choice must outlive the destroyed
        // activity so a new one starts at 3.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownHtml(activity).contains("supporto telefonico"));
        controller.pause().stop().destroy();

        SupportActivity again = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
    }

    @Test
    public void signedInUserGetsTheTextFromTheSupportService() throws Exception {
        AppPreferences.setAnonymousUser(app, false);
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The text arrives over the network, so the test waits until some page has been loaded.
        BackendTestSupport.waitFor(() -> shownHtml(activity) != null);
        assertEquals(backend.supportText("en"), shownHtml(activity));
    }

    @Test
    public void signedInUserOfflineGetsTheNetworkPromptOrTheCachedText() {
        AppPreferences.setAnonymousUser(app, false);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SupportActivity first = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no connection and nothing cached, the first fragment is the network dialog.
        assertTrue(first.getSupportFragmentManager().getFragments().get(0) instanceof AlertDialogFragment);

        // A stored language index together with cached HTML lets the offline screen show the cache
        // instead of the dialog.
        SharedPrefsHelper.setIntPref(app, "SELECTED_SUPPORT_LANGUAGE", 0);
        SharedPrefsHelper.setStringPref(app, "support_html", "<p>cached</p>");
        SupportActivity second = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<p>cached</p>", shownHtml(second));
    }
}
