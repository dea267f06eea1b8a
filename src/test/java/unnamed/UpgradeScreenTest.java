/*
 * Drives UpgradeBatteryActivity under Robolectric with canned store answers, then checks what it
 * shows and which screen it starts next. Each test first sets its answers on IabHelper. It then
 * builds the screen, and openUpgradeScreenAndBuy clicks buy, running the main looper both after
 * setup and after the click. Results are read from the intent started for UpgradeResultsActivity
 * and from the licences in AccountSettings. The @After hook clears the IabHelper answers and the
 * BillingClient purchases, so one test's setup never reaches the next.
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
import com.brarilia.optimizer.authentication.activities.NativeOAuthActivity;
import com.brarilia.optimizer.iab.activities.UpgradeBatteryActivity;
import com.brarilia.optimizer.iab.activities.UpgradeResultsActivity;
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
import org.robolectric.shadows.ShadowActivity;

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

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {

    @After
    public void backToTheUnpaidStore() {
        IabHelper.clearTestAnswers();
        BillingClient.clearOwnedPurchases();
    }

    /**
     * Setup, click and both idles happen in this order so the price is in place before the buy and
     * the purchase outcome is handled before the caller reads the started intent.
     */
    private static UpgradeBatteryActivity openUpgradeScreenAndBuy() {
        UpgradeBatteryActivity screen = Robolectric.buildActivity(UpgradeBatteryActivity.class).setup().get();
        // Runs what the screen queued while it was set up, such as showing the price, before the
        // buy button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bd_pro_buy_button).performClick();
        // Lets the purchase answer be handled so the results intent has been started when the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void upgradeScreenShowsThePriceAndABuyComesBackCancelled() throws Exception {
        // Only the price details are set and no purchase answer is, so the buy that follows ends
        // in failure.
        IabHelper.putSkuDetails(new SkuDetails("{\"productId\":\"optimizer_yearly\",\"type\":\"subs\",\"price\":\"€19.99\","
                + "\"price_amount_micros\":19990000,\"price_currency_code\":\"EUR\"}"));
        UpgradeBatteryActivity screen = openUpgradeScreenAndBuy();

        // The shown text is the SKU's price string followed by " per year", e.g. "€19.99" gives
        // "€19.99 per year".
        assertEquals("€19.99 per year", ((TextView) screen.findViewById(R.id.bd_pro_price_value)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.bd_pro_price_loading_bar).getVisibility());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeResultsActivity.class.getName(), result.getComponent().getClassName());
        // The default of true means this passes only if the screen set the extra to false
        // explicitly.
        assertFalse(result.getBooleanExtra("extra_success", true));
        assertEquals(screen.getString(R.string.purchase_failed), result.getStringExtra("extra_message"));
        // A failed buy must leave no licence behind.
        assertTrue(AccountSettings.getLicenses().isEmpty());
    }

    @Test
    public void aPurchaseSignedWithAnotherKeyIsRefusedOnTheUpgradeScreen() throws Exception {
        String[] signed = LicensingTest.purchaseSignedElsewhere();
        // The store reports a success, so any refusal must come from the screen's own check of the
        // signed purchase data in signed[0] and signed[1].
        IabHelper.setNextPurchaseAnswer(new IabResult(0, "Success"), new Purchase("subs", signed[0], signed[1]));
        UpgradeBatteryActivity screen = openUpgradeScreenAndBuy();

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertFalse(result.getBooleanExtra("extra_success", true));
        assertEquals(screen.getString(R.string.purchase_invalid), result.getStringExtra("extra_message"));
        assertTrue(AccountSettings.getLicenses().isEmpty());
        // After refusing the purchase, the upgrade screen stays open rather than finishing.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theTrialButtonOfAnAnonymousUserOpensSignInFirst() {
        UpgradeBatteryActivity screen = Robolectric.buildActivity(UpgradeBatteryActivity.class).setup().get();
        // No user is signed in, so the trial button must first send the user to sign in.
        screen.findViewById(R.id.bd_pro_trial_button).performClick();

        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(NativeOAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The sign-in screen is started for a result with this request code, so the activity can
        // tell that result apart when it returns.
        assertEquals(7, signIn.requestCode);
    }
}
