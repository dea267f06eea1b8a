/*
 * Runs the upgrade screen's two routes to a license: a free trial fetched over OAuth, and a store
 * purchase checked against a backend before a local license is written. Subclasses supply the SKU,
 * the SKU list, billing setup and what to do with each SkuDetails, and the billing base class
 * calls back into onInventoryLoaded, onError, onPurchased and setLoading. The purchaseInProgress
 * flag is shared with PurchaseValidationListener and setLoading, and launchUpgrade does nothing
 * while it is set. Sign-in, add-account and permission screens return through onActivityResult and
 * onRequestPermissionsResult, which re-enter startTrial or launchUpgrade so the user's original
 * action resumes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.models.billing.SkuDetails;
import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.models.restful.SingleLicenseResponse;
import com.brarilia.common.licensing.utils.ProductType;
import com.brarilia.oauth2.model.TransactionDataHolder;
import com.brarilia.oauth2.model.listener.NetworkResultListener;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;
import com.brarilia.oauth2.model.listener.TrialListener;
import com.brarilia.optimizer.authentication.activities.NativeOAuthActivity;
import com.brarilia.optimizer.iab.activities.UpgradeResultsActivity;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import com.google.gson.Gson;

public abstract class BaseUpgradeActivity extends BillingActivity implements TrialListener {

    private static final String TAG2 = "aab";
    /**
     * Set only by onInventoryLoaded with a non-null inventory. validatePurchaseWithBackend and
     * reloadInventory read it, so they depend on inventory having loaded first.
     */
    protected Inventory inventory;
    ProgressDialogHelper progressHelper;
    /**
     * Stays false until onInventoryLoaded or onError runs. Until then launchUpgrade shows the
     * failure screen instead of starting the purchase flow.
     */
    private boolean inventoryLoaded;
    private String userEmail;
    /**
     * Package-visible so PurchaseValidationListener can clear it once backend validation answers.
     * While it is true, launchUpgrade returns without doing anything.
     */
    boolean purchaseInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inventoryLoaded = false;

        // Created before initBilling, so the dismiss calls in onPause, onDestroy and the billing
        // callbacks always find a helper.
        progressHelper = new ProgressDialogHelper(this);
        initBilling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause as well as on destroy, so a spinner is never left attached to an
        // activity that has left the screen.
        progressHelper.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressHelper.dismiss();
    }

    public abstract void initBilling();

    @Override
    public final String getDeveloperPayload() {
        new StringBuilder("getDeveloperPayload google email: ").append(this.userEmail);
        // userEmail is set only by launchUpgrade, and only below API 26. On newer devices it can
        // still be null here, and buildDeveloperPayload then uses an empty string for it.
        return LicenseManager.buildDeveloperPayload(this.userEmail);
    }

    public final void startTrial() {
        if (!ActivityUtils.isFinishingOrDestroyed(this)) {
            // Anonymous users must sign in first. Request code 7 brings the result back to
            // onActivityResult, which finishes if a license already exists and otherwise calls
            // startTrial again as a signed-in user.
            if (AppPreferences.isAnonymousUser(this)) {
                startActivityForResult(NativeOAuthActivity.createIntent(this, "Upgrade Screen Trial"), 7);
            } else {
                this.progressHelper.show(getString(R.string.configuring_trial_with_spinner_title));
                OAuthDataHolder createDataHolder = OAuthInformationHolder.createDataHolder(this);
                if (TextUtils.isEmpty(createDataHolder.getPermanentAccessToken())) {
                    UpgradeResultsActivity.start(this, false, getString(R.string.failed_trial));
                    return;
                }

                OAuthController controller = new OAuthController(createDataHolder);
                // Passing this makes the fetch task report back through onTrialSuccess or
                // onTrialError. "aobd0" is the same product acronym that isOptimizerProduct
                // accepts and that the transaction post sends.
                controller.execute(new OAuthController.FetchLicensesTask(controller, "aobd0", this));
            }
        }
    }

    @Override
    public void onTrialSuccess(JSONObject response) {
        new StringBuilder("onTrialSuccess ").append(response);
        progressHelper.dismiss();
        // Three outcomes: an unparsable or missing license shows failed_trial, an already expired
        // one shows the expiry message, and a valid one is appended to the stored licenses before
        // the success screen appears.
        final License license = parseTrialLicense(response);
        if (license == null) {
            UpgradeResultsActivity.start(this, false, getString(R.string.failed_trial));
        } else if (license.isExpired()) {
            UpgradeResultsActivity.start(this, false, getString(R.string.failed_trial_license_expired));
        } else {
            LicenseManager.saveLicenses(Collections.singletonList(license));
            boolean hasAnyLicense = LicenseManager.hasAnyLicense();
            if (hasAnyLicense) {
                UpgradeResultsActivity.start(this, true,
                        getString(R.string.succesful_trial_msg, LicenseManager.getProductName(this, getSku())));
                // finishWithSuccess sets RESULT_OK, so the activity that started this screen
                // learns the upgrade worked.
                finishWithSuccess();
            } else {
                UpgradeResultsActivity.start(this, false, getString(R.string.failed_trial));
            }
        }
    }

    @Override
    public void onTrialError(VolleyError error) {
        // The parsed details carry the status at index 1 and, only when the list has more than two
        // entries, an error code at index 2. Without one, code stays "".
        List<String> errorDetails = OAuthManager.parseErrorDetails(error);
        String code = "";
        if (errorDetails.size() > 2) {
            code = errorDetails.get(2);
        }

        new StringBuilder("onTrialError, status: ").append(errorDetails.get(1)).append(", errorCode: ").append(code);
        progressHelper.dismiss();
        UpgradeResultsActivity.start(this, false, getString(R.string.failed_trial));
    }

    /**
     * Returns null when the response is null, when its text is empty, or when Gson throws
     * JsonSyntaxException. Otherwise it returns the License wrapped inside a
     * SingleLicenseResponse.
     */
    private static License parseTrialLicense(JSONObject response) {
        String json = null;
        if (response != null) {
            json = response.toString();
        }

        License license = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                license = (new Gson()).fromJson(json, SingleLicenseResponse.class).getLicense();
            } catch (JsonSyntaxException e) {
                new StringBuilder("Failed to parse trialDataResponse: ").append(response);
            }
        }

        StringBuilder stringBuilder = new StringBuilder("getTrialLicense result: ");
        String licenseMsg = license == null ? "null" : license.toString();
        stringBuilder.append(licenseMsg);
        return license;
    }

    public final void launchUpgrade() {
        // A purchase already in progress makes repeated taps do nothing until onError, setLoading
        // or PurchaseValidationListener clears the flag.
        if (!this.purchaseInProgress) {
            // Below API 26 a Google account email is required for the developer payload. With no
            // email and the accounts permission held, a dialog offers to add an account. Request
            // code 9 then re-runs launchUpgrade, and without the permission the method simply
            // returns.
            if (Build.VERSION.SDK_INT < 26) {
                this.userEmail = AccountUtils.getGoogleAccountEmail((Context) this);
                if (TextUtils.isEmpty(this.userEmail)) {
                    if (AccountUtils.hasAccountsPermission(this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(MessageUtils.boldResource(this, 2131886846));
                        builder.setMessage(getText(2131886562));
                        OpenSettingsClickListener clickListener = new OpenSettingsClickListener(this);
                        builder.setPositiveButton(android.R.string.ok, clickListener);
                        builder.show();
                    }

                    return;
                }
            }

            boolean productNotAvailable = true;
            // The purchase flow starts only when the billing helper has finished setup and the
            // inventory query has answered. An IllegalStateException from launchPurchaseFlow is
            // handled like not being ready, so the user sees the failure screen.
            if (helper != null && helper.setupDone && inventoryLoaded) {
                try {
                    launchPurchaseFlow(getSku());
                    productNotAvailable = false;
                } catch (IllegalStateException e) {
                    new StringBuilder("Error iab, ").append(e);
                }
            }

            if (productNotAvailable) {
                UpgradeResultsActivity.start(this, false, getString(2131886808));
            }

        }
    }

    public abstract String getSku();

    @Override
    public final void onError(IabResult result) {
        // Clearing the flag and marking the inventory as loaded lets a later launchUpgrade try
        // again even when the inventory query itself failed.
        purchaseInProgress = false;
        inventoryLoaded = true;
        if (result == null) {
            // A null result becomes response -1008 with a fixed message, so the tracking and the
            // switch below always have values.
            result = new IabResult(-1008, "Unknown error, null result");
        }

        new StringBuilder("complain getResponse: ").append(result.response).append(", message: ").append(result.message);
        String sku = getSku();
        // Every error is tracked as a failed upgrade before the switch. For response 7
        // grantLicense then also tracks a success.
        trackUpgradeResult(false, sku, result.message);
        switch (result.response) {
            case -1005:
                return;
            case 3:
            case 6:
                // Responses 3 and 6 pass a null SkuDetails, so onSkuDetails implementations must
                // accept null.
                onSkuDetails((SkuDetails) null);
                return;
            case 7:
                // item already owned, grant the license
                grantLicense(sku);
                return;
            default:
                // Any other response shows a failure screen. When the device is offline the
                // activity also finishes, and the message differs from the online case.
                boolean isConnected = NetworkUtils.isNetworkConnected(this);
                UpgradeResultsActivity.start(this, false, this.getString(isConnected ? 2131886808 : 2131887090));
                if (!isConnected) {
                    this.finish();
                }

                return;
        }
    }

    public abstract void onSkuDetails(SkuDetails skuDetails);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult requestCode: ").append(requestCode).append(", resultCode: ").append(resultCode);
        // Request 7 returns from the sign-in screen opened by startTrial, and request 9 returns
        // from the add-account screen opened by OpenSettingsClickListener. Request 8 would come
        // from that listener with its flag false. A resultCode of -1 is RESULT_OK, and any other
        // result leaves the screen as it is.
        switch (requestCode) {
            case 7:
                if (-1 == resultCode) {
                    if (LicenseManager.hasAnyLicense()) {
                        finishWithSuccess();
                    } else {
                        startTrial();
                    }
                }
                break;
            case 8:
                if (-1 == resultCode) {
                    startTrial();
                }
                break;
            case 9:
                if (-1 == resultCode) {
                    launchUpgrade();
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant result of 0 is PERMISSION_GRANTED, and only the first result is checked. An
        // empty array counts as denied, so launchUpgrade is not retried.
        boolean granted = grantResults.length > 0 && grantResults[0] == 0;
        if (granted && 23 == requestCode) {
            launchUpgrade();
        }
    }

    @Override
    public final void onInventoryLoaded(Inventory inventory) {
        // The inventory is marked loaded even when it is null, and a null inventory keeps the
        // previous one. Each SKU from getSkuList is passed on, with null details when the
        // inventory lacks that SKU.
        inventoryLoaded = true;
        if (inventory == null) {
            return;
        }

        this.inventory = inventory;
        Iterator iterator = getSkuList().iterator();
        while (iterator.hasNext()) {
            String sku = (String) iterator.next();
            onSkuDetails(this.inventory.getSkuDetails(sku));
        }
    }

    public abstract List<String> getSkuList();

    @Override
    public final void setLoading(boolean loading) {
        // Lets the billing base class mark a purchase as in progress, which blocks launchUpgrade
        // the same way onPurchased does.
        this.purchaseInProgress = loading;
    }

    @Override
    public final Collection<String> getSkus() {
        return getSkuList();
    }

    @Override
    public void onPurchased(Purchase purchase) {
        final String sku = purchase.getSku();
        // The signature check comes first, and a purchase that fails it never reaches a license.
        // Anonymous users get a local license at once, without the backend.
        if (!LicenseManager.verifyPurchase(this, purchase)) {
            UpgradeResultsActivity.start(this, false, getString(2131886725));
        } else if (AppPreferences.isAnonymousUser(this)) {
            grantLicense(sku);
        } else {
            // Only backend error code "21410" shows the failure screen. Any other error, including
            // a network failure or a validation that never left the device, still grants the
            // license.
            NetworkResultListener resultListener = new NetworkResultListener() {
                @Override
                public final void executeOnSuccess(JSONObject response) {
                    String tag = BaseUpgradeActivity.TAG2;
                    new StringBuilder("executeOnSuccess response: ").append(response);
                    BaseUpgradeActivity.this.grantLicense(sku);
                }

                @Override
                public final void executeOnError(VolleyError volleyError) {
                    List<String> errorDetails = OAuthManager.parseErrorDetails(volleyError);
                    String error = "";
                    if (errorDetails.size() > 2) {
                        error = errorDetails.get(2);
                    }

                    String tag = BaseUpgradeActivity.TAG2;
                    if ("21410".equals(error)) {
                        UpgradeResultsActivity.start(BaseUpgradeActivity.this, false, getString(2131886725));
                    } else {
                        BaseUpgradeActivity.this.grantLicense(sku);
                    }
                }
            };
            progressHelper.show(getString(2131887172));
            // The spinner and the flag are set before the request. PurchaseValidationListener
            // clears both before it forwards to the handler above.
            purchaseInProgress = true;
            validatePurchaseWithBackend(purchase, new PurchaseValidationListener(this, resultListener));
        }
    }

    /**
     * A SKU missing from the inventory, or an empty access token, is reported through the same
     * error path with an empty VolleyError. Unless parseErrorDetails yields code "21410" for it,
     * the purchase is still granted.
     */
    private void validatePurchaseWithBackend(Purchase purchase, NetworkResultListener listener) {
        new StringBuilder("validatePurchaseWithBackend purchase: ").append(purchase);
        String skuId = purchase.getSku();
        SkuDetails skuDetails = inventory.getSkuDetails(skuId);
        if (skuDetails == null) {
            new StringBuilder("No sku details for ").append(skuId).append(". Purchase cannot be processed by the server.");
            listener.executeOnError(new VolleyError());
        } else {
            OAuthDataHolder oauthDataHolder = OAuthInformationHolder.createDataHolder(this);
            if (TextUtils.isEmpty(oauthDataHolder.getPermanentAccessToken())) {
                listener.executeOnError(new VolleyError());
            } else {
                String price = skuDetails.getPriceValue();
                String currency = skuDetails.getCurrencyCode();
                String skuType = skuDetails.getType();
                String packageName = purchase.getPackageName();
                String token = purchase.getToken();
                String orderId = purchase.getOrderId();
                // getProductForSku falls back to SUBSCRIPTIONS for an unknown SKU, so the period
                // fields below are never taken from a null product.
                ProductType product = LicenseManager.getProductForSku(skuId);
                String billingPeriodName = product.subscriptionType.periodName;
                int billingPeriodMonths = product.subscriptionType.months;
                // SKUs of store type "inapp" are always reported as "products", and every other
                // type uses the product's own type string. For example, a subscription SKU mapped
                // to SUBSCRIPTIONS sends "subscriptions".
                String productType = "inapp".equalsIgnoreCase(skuType) ? "products" : product.type;
                TransactionDataHolder dataHolder =
                        new TransactionDataHolder(
                                orderId,
                                price,
                                currency,
                                billingPeriodMonths,
                                billingPeriodName,
                                1,
                                productType,
                                "aobd0",
                                packageName,
                                skuId,
                                token);
                (new OAuthController(oauthDataHolder)).postTransaction(null, dataHolder, new TimeoutResultListener(listener));
            }
        }
    }

    /**
     * Writes a local license, starts a license check, tracks the success, shows the result screen
     * and finishes with RESULT_OK. Calling it twice appends two licenses.
     */
    private void grantLicense(String sku) {
        LicenseManager.generateLocalLicense(sku);
        LicenseManager.startLicenseCheck();
        trackUpgradeResult(true, sku, null);
        UpgradeResultsActivity.start(this, true, getString(2131886809, LicenseManager.getProductName(this, sku)));
        finishWithSuccess();
    }

    private static void trackUpgradeResult(boolean success, String sku, String errorMsg) {
        EventProperties event = new EventProperties();
        event.put("Section", "Upgrade Pro");
        event.put("Result", success ? "Success" : "Fail");
        event.put("Bundle Name", sku);
        // The Error property is added only for a non-empty message, so success events and
        // message-less failures carry just Section, Result and Bundle Name.
        if (!TextUtils.isEmpty(errorMsg)) {
            event.put("Error", errorMsg);
        }
        Analytics.trackEventWithParams(AnalyticsEvents.UPGRADE_RESULT, event);
    }

    public final void reloadInventory() {
        // Before any inventory has loaded there is nothing to consume, and the call does nothing.
        if (inventory != null) {
            consumePurchases(inventory.getAllPurchases());
        }
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
