/*
 * Tests for the start-up path: splash routing, the GDPR consent screen and the ads consent screen.
 * Each test starts a LocalBackend, points the app at it before running, and stops it afterwards,
 * so the anonymous set-up's network calls reach a local server. Consent and intro flags are
 * written through AppPreferences before a screen is built, because the screens read them during
 * setup.
 */
package com.brarilia.optimizer.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.brarilia.backend.LocalBackend;
import com.brarilia.optimizer.R;
import com.brarilia.optimizer.ads.AdsConsentActivity;
import com.brarilia.optimizer.base.activities.SplashActivity;
import com.brarilia.optimizer.iab.activities.UpgradeBatteryActivity;
import com.brarilia.optimizer.iab.services.CheckPurchaseJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;
import unnamed.BackendTestSupport;
import unnamed.OAuthInformationHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's routing, the GDPR consent and the ads consent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new backend is created for every test and is never shared between tests.
     */
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        // start() returns the backend, which lets the call chain. pointAppHere() runs only after
        // the server has started.
        backend = new LocalBackend().start();
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        // @After runs even when a test fails, so no server outlives its test.
        backend.stop();
    }

    /**
     * Consumes one queued intent per call. If nothing was started, the call fails on the null
     * intent rather than on an assertion.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSplashAsksForConsentFirstThenOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored consent, the splash routes to the GDPR screen and finishes itself.
        assertEquals(GdprInfoActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        AppPreferences.markGdprConsentGiven(app);
        // as written every user has a licence (the trial), so the ads consent is passed by
        assertEquals(MainActivity.class.getName(), nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void theConsentButtonStoresConsentStartsTheSetUpAndThePurchaseCheckAndRoutesOn() throws Exception {
        // Clearing the saved OAuth data empties the anonymous token, so the wait at the end proves
        // the consent click produced a new one.
        OAuthInformationHolder.clearSavedData(app);
        GdprInfoActivity gdpr = Robolectric.buildActivity(GdprInfoActivity.class).setup().get();
        Button button = gdpr.findViewById(R.id.gdprAction);
        // This first-run wording contrasts with the plain "continue" label shown once the pocket
        // intro is done.
        assertEquals(gdpr.getString(R.string.gdpr_accept_continue), button.getText().toString());

        button.performClick();
        assertTrue(AppPreferences.isGdprConsentComplete(app));
        // The consent click also starts the purchase check as a service.
        assertEquals(CheckPurchaseJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextScreen(gdpr));
        assertTrue(gdpr.isFinishing());
        // the anonymous set-up completes against the backend replacement
        BackendTestSupport.waitFor(() -> !OAuthInformationHolder.createDataHolder(app).getAnonymousAccessToken().isEmpty());
    }

    @Test
    public void afterThePocketIntroTheGdprScreenHasItsSettingsWording() {
        // Marking the pocket intro complete before the screen is built selects the plain continue
        // wording.
        AppPreferences.setPocketFtuCompleted(app);
        GdprInfoActivity gdpr = Robolectric.buildActivity(GdprInfoActivity.class).setup().get();
        assertEquals(gdpr.getString(R.string.gdpr_continue), ((Button) gdpr.findViewById(R.id.gdprAction)).getText().toString());
    }

    @Test
    public void theAdsConsentStoresTheChoiceOrOpensTheUpgrade() {
        AppPreferences.markGdprConsentGiven(app);
        AdsConsentActivity consent = Robolectric.buildActivity(AdsConsentActivity.class).setup().get();
        // The upgrade button starts UpgradeBatteryActivity for a result, so it is read from the
        // for-result queue.
        consent.findViewById(unnamed.R.id.upgrade_btn).performClick();
        Intent upgrade = shadowOf(consent).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeBatteryActivity.class.getName(), upgrade.getComponent().getClassName());

        consent.findViewById(unnamed.R.id.personalized_ads_btn).performClick();
        // The stored choice is a boxed Boolean. Comparing with Boolean.TRUE would fail on an unset
        // null.
        assertEquals(Boolean.TRUE, AppPreferences.getTargetedAdsAllowed(app));
        assertEquals(MainActivity.class.getName(), nextScreen(consent));
        assertTrue(consent.isFinishing());
    }
}
