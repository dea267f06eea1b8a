/*
 * Robolectric tests for the background purchase restore and the licence rules in LicenseManager.
 * LicenseManager.startPurchaseCheckJob starts CheckPurchaseJobService, which reads the owned
 * purchases from BillingClient, replaces the licences stored in AccountSettings with what those
 * purchases yield, and posts CheckPurchasesDoneEvent on the EventBus. Licence fixtures are JSON
 * strings parsed by Gson into License objects, with expiry dates relative to the current time. The
 * @After hook resets the static billing test state so every test starts with nothing bought.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.models.billing.SkuDetails;
import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.utils.IabHelper;
import com.brarilia.optimizer.R;
import com.brarilia.optimizer.iab.model.CheckPurchasesDoneEvent;
import com.brarilia.optimizer.iab.services.CheckPurchaseJobService;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background purchase restore and the licence rules (the upgrade screen's tests are in UpgradeScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LicensingTest {

    /**
     * Counts CheckPurchasesDoneEvent deliveries. It is public with an onEvent method so the
     * EventBus can find it by reflection.
     */
    public static class DoneCounter {
        int count;

        public void onEvent(CheckPurchasesDoneEvent event) {
            count++;
        }
    }

    @After
    public void backToTheUnpaidStore() {
        // IabHelper and BillingClient keep their test answers in static state. Without this reset,
        // owned purchases would carry over into later tests in the same JVM.
        IabHelper.clearTestAnswers();
        BillingClient.clearOwnedPurchases();
    }

    /**
     * Builds a licence in the JSON:API shape that Gson maps onto License. type is a string such as
     * "paid" or "eval", and app is the id in relationships. A negative expiresInMillis makes the
     * licence already expired; for example, minus one day sets the expiry to this time yesterday.
     */
    private static License license(String app, String type, long expiresInMillis) {
        String expiry = License.iso8601format.format(new Date(System.currentTimeMillis() + expiresInMillis));
        return new Gson().fromJson("{\"type\":\"licenses\",\"id\":\"1\",\"attributes\":{\"type\":\"" + type + "\",\"expiration_date\":\""
                + expiry + "\"},\"relationships\":{\"app\":{\"data\":{\"type\":\"apps\",\"id\":\"" + app + "\"}}}}", License.class);
    }

    /** Purchase data for the yearly subscription, as the upgrade screen expects it back, signed with a key that is not the app's. */
    static String[] purchaseSignedElsewhere() throws Exception {
        // The developer payload comes from LicenseManager.buildDeveloperPayload(null), so the data
        // matches what the app builds itself and only the signature can fail.
        String json = new JSONObject().put("orderId", "GPA.1").put("packageName", "com.brarilia.optimizer")
                .put("productId", "optimizer_yearly").put("purchaseToken", "token")
                .put("developerPayload", LicenseManager.buildDeveloperPayload(null)).toString();
        // Generates a fresh 2048-bit RSA key pair on every call. The app's own public key
        // therefore cannot verify the signature.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PrivateKey otherKey = generator.generateKeyPair().getPrivate();
        // Signs the UTF-8 bytes of the JSON with SHA1withRSA and returns them Base64-encoded with
        // NO_WRAP. The data is well-formed and only the signing key is wrong.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
    }

    @Test
    public void backgroundRestoreMakesNoLicenceFromAPurchaseThatDoesNotVerify() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] signed = purchaseSignedElsewhere();
        // This Purchase is the one in the test package, not the billing model class imported
        // above.
        BillingClient.addOwnedPurchase(new unnamed.Purchase(signed[0], signed[1]));
        // A paid licence stored beforehand. The job is expected to replace it, not merely add
        // nothing.
        AccountSettings.setLicenses(Collections.singletonList(license("aobd0", "paid", TimeUnit.DAYS.toMillis(30))));
        DoneCounter done = new DoneCounter();
        EventBus.getDefault().register(done);
        try {
            LicenseManager.startPurchaseCheckJob();
            // Under Robolectric the job start is only recorded. The test then builds and runs the
            // recorded service itself.
            Intent job = shadowOf(app).getNextStartedService();
            assertEquals(CheckPurchaseJobService.class.getName(), job.getComponent().getClassName());
            Robolectric.buildService(CheckPurchaseJobService.class, job).create().startCommand(0, 1);
            // Runs work the service posted to the main looper, which includes delivering the done
            // event.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(done);
        }
        assertTrue(done.count > 0);
        // The unverifiable purchase yields no licence, and the earlier paid licence is gone too.
        assertTrue(AccountSettings.getLicenses().isEmpty());
    }

    @Test
    public void theLicenceCheckIsDueTwelveHoursPlusAtMostFourAfterTheLastOne() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Last check 11 hours ago, which is under the 12-hour minimum, so no service may start.
        SharedPrefsHelper.setLongPref(app, "check_licenses_key", now - TimeUnit.HOURS.toMillis(11));
        LicenseManager.checkLicensesIfDue();
        assertNull(shadowOf(app).getNextStartedService());

        // Last check 16 hours and 1 minute ago, beyond 12 hours plus the largest 4-hour addition.
        // The check is due whatever extra delay was picked.
        SharedPrefsHelper.setLongPref(app, "check_licenses_key", now - TimeUnit.HOURS.toMillis(16) - TimeUnit.MINUTES.toMillis(1));
        LicenseManager.checkLicensesIfDue();
        assertEquals(CheckPurchaseJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A due check moves the stored timestamp to the time of the check.
        assertTrue(SharedPrefsHelper.getLongPref(app, "check_licenses_key") >= now);
    }

    @Test
    public void anExpiredTrialLicenceDoesNotCount() {
        // An eval licence that expired a day ago is not a trial, and the remaining-day count
        // reports -1.
        AccountSettings.setLicenses(Collections.singletonList(license("aobd0", "eval", -TimeUnit.DAYS.toMillis(1))));
        assertFalse(LicenseManager.hasTrialLicense());
        assertEquals(-1, LicenseManager.getTrialDaysRemaining());

        // The extra minute keeps the remaining time above ten whole days while the test runs. That
        // lets the count read exactly 10 instead of 9.
        AccountSettings.setLicenses(Collections.singletonList(license("aobd0", "eval", TimeUnit.DAYS.toMillis(10) + 60_000)));
        assertTrue(LicenseManager.hasTrialLicense());
        assertEquals(10, LicenseManager.getTrialDaysRemaining());
    }

    @Test
    public void onlyTrialLicencesOfThisAppsProductsCountAsATrial() {
        // An eval licence for "xyz10" and a paid one for "aobd0" together still give no trial.
        // Only eval licences for this app's products count.
        AccountSettings.setLicenses(Arrays.asList(license("xyz10", "eval", TimeUnit.DAYS.toMillis(10)), license("aobd0", "paid", TimeUnit.DAYS.toMillis(10))));
        assertFalse(LicenseManager.hasTrialLicense());

        // An eval licence for "aps20" alone does count as a trial.
        AccountSettings.setLicenses(Collections.singletonList(license("aps20", "eval", TimeUnit.DAYS.toMillis(10))));
        assertTrue(LicenseManager.hasTrialLicense());
    }
}
