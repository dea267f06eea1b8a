/*
 * Keeps the app's licenses in AccountSettings and answers trial and license queries from them. It
 * also builds the purchase developer payload, maps SKUs to product types through a shared
 * PurchaseConfig cache, verifies purchase signatures and starts license re-checks. Each write
 * reads the whole stored list fresh, appends to it and writes it back, so licenses are never
 * removed here. A license check goes to a scheduled purchase-check job for anonymous users and to
 * a server check keyed by email for signed-in users.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brarilia.common.authentication.models.UserProfile;
import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.common.licensing.utils.ProductType;
import com.brarilia.common.licensing.utils.SubscriptionType;
import com.brarilia.optimizer.base.AppClass;
import com.brarilia.common.licensing.models.PurchaseExtraInfo;
import com.brarilia.optimizer.iab.services.CheckPurchaseJobService;
import com.brarilia.optimizer.iab.services.CheckUserLicensesTask;
import com.brarilia.optimizer.iab.utilities.Security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;

public class LicenseManager {
    public static final ProductType PRODUCTS = new ProductType("products", new SubscriptionType(12 * 20));

    /**
     * SUBSCRIPTIONS is the fallback that getProductForSku returns for any SKU missing from the
     * cache.
     */
    public static final ProductType SUBSCRIPTIONS = new ProductType("subscriptions", new SubscriptionType(12));
    private static final String TAG = "aaa";
    /**
     * Holds 7, 1 and -1. It is compared with getTrialDaysRemaining, which also returns -1 when no
     * trial license exists.
     */
    private static final HashSet<Integer> REMINDER_DAY_VALUES = new HashSet<>(Arrays.asList(7, 1, 0 - 1));
    private static final long PROMPT_DELAY = TimeUnit.MINUTES.toMillis(4L);
    private static final long LICENSE_CHECK_INTERVAL = TimeUnit.HOURS.toMillis(12L);
    private static final long MIN_RETRY_DELAY = TimeUnit.MINUTES.toMillis(2L);
    private static final long MAX_RANDOM_DELAY = TimeUnit.HOURS.toMillis(4L);
    /**
     * Mutable copies of the constants, and these are what checkLicensesIfDue reads.
     */
    private static long randomDelayMax = MAX_RANDOM_DELAY;
    private static long checkIntervalMillis = LICENSE_CHECK_INTERVAL;
    /**
     * Shared SKU-to-id and SKU-to-product cache, replaced whole by resetSkuCache and filled lazily
     * by checkUserLicenses.
     */
    private static PurchaseConfig skuCache = new PurchaseConfig();

    public static boolean hasAnyLicense() {
        return isTrialAvailable() || hasTrialLicense();
    }

    public static boolean hasTrialLicense() {
        return findLicense("eval") != null;
    }

    /**
     * TimeUnit conversion truncates toward zero. 36 hours left gives 1, and 20 hours left gives 0.
     * With no current "eval" license the result is -1.
     */
    public static int getTrialDaysRemaining() {
        int daysLeft = -1;
        License eval = findLicense("eval");
        if (eval != null) {
            Date currentDate = new Date();
            long diff = eval.getExpirationDate().getTime() - currentDate.getTime();
            daysLeft = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        }

        return daysLeft;
    }

    /**
     * Returns the first stored license whose product acronym is either the cached id for
     * "optimizer_yearly" or an optimizer acronym, whose type equals productType, and whose
     * expiration date is null or not before now. Expired matches are skipped, and null means none
     * qualifies.
     */
    private static License findLicense(String productType) {
        List<License> licenses = getStoredLicenses();
        String yearlySku = LicenseManager.skuCache.getIdForSku("optimizer_yearly");
        Iterator iterator = licenses.iterator();
        License license;
        Date currentDate;
        Date expirationDate;
        do {
            do {
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    license = (License) iterator.next();
                } while (!license.getProductAcronym().equals(yearlySku) && !isOptimizerProduct(license.getProductAcronym()));
            } while (!license.getLicenseType().equals(productType));

            currentDate = new Date();
            expirationDate = license.getExpirationDate();
            if (expirationDate != null) {
                expirationDate = new Date(license.getExpirationDate().getTime());
            }

            if (expirationDate == null) {
                break;
            }
        } while (expirationDate.compareTo(currentDate) < 0);

        return license;
    }

    private static boolean isOptimizerProduct(String productAcronym) {
        if (TextUtils.isEmpty(productAcronym)) {
            return false;
        }
        switch (productAcronym) {
            case "aobd0":
            case "AO001":
            case "aps10":
            case "aps20":
                return true;
            default:
                return false;
        }
    }

    public static void generateLocalLicense(String sku) {
        new StringBuilder("generateLocalLicense sku ").append(sku).append(", isTrial false");
        List<License> licenses = getStoredLicenses();
        // The license is created from the cached id for the SKU, not the SKU itself, so an empty
        // cache affects what is stored. The LicenseEvent(true) posted afterwards tells EventBus
        // subscribers that licenses changed.
        License license = LicenseApi.createLicense(LicenseManager.skuCache.getIdForSku(sku));
        license.adjustExpirationDate();
        licenses.add(license);
        AccountSettings.setLicenses(licenses);
        EventBus.getDefault().post(new LicenseEvent(true));
    }

    public static boolean isTrialTried(Context context) {
        return SharedPrefsHelper.getBooleanPref(context, "key_trial_tried", false);
    }

    public static void setLastShownReminderDay(Context context, int daysRemaining) {
        SharedPrefsHelper.setIntPref(context, "key_trial_last_shown_reminder_day", daysRemaining);
    }

    public static boolean isTrialAvailable() {
        return true;
    }

    public static boolean shouldShowTrialReminder(Context context) {
        boolean show = false;
        if (SharedPrefsHelper.getBooleanPref(context, "key_trial_tried", false) && !isTrialAvailable()) {
            int daysRemaining = getTrialDaysRemaining();
            boolean isReminderDay = REMINDER_DAY_VALUES.contains(daysRemaining);
            // With nothing stored the default is -2, which is not a reminder day, so any reminder
            // day counts as not yet shown. Saving the day through setLastShownReminderDay stops a
            // second reminder for that same day.
            boolean alreadyShown = SharedPrefsHelper.getIntPref(context, "key_trial_last_shown_reminder_day", -2) == daysRemaining;
            show = isReminderDay && !alreadyShown;
        }
        return show;
    }

    public static String buildDeveloperPayload(String googleEmail) {
        // JSON of a PurchaseExtraInfo holding the profile email and the Google email, with a null
        // of either replaced by "". The text is Base64-encoded with flag 0 (DEFAULT), so long
        // payloads contain line breaks.
        UserProfile userProfile = UserProfile.load();
        PurchaseExtraInfo purchaseExtraInfo =
                new PurchaseExtraInfo(userProfile != null ? userProfile.getEmail() : "",
                        googleEmail != null ? googleEmail : "");
        return Base64.encodeToString(new Gson().toJson(purchaseExtraInfo).getBytes(), 0);
    }

    public static String getProductName(Context context, String sku) {
        String productName = "";

        // Only "optimizer_yearly" has a display name, and every other SKU yields "".
        if (sku.equals("optimizer_yearly")) {
            productName = context.getString(R.string.pro_bundle_title);
        }

        return productName;
    }

    public static void resetSkuCache() {
        LicenseManager.skuCache = new PurchaseConfig();
    }

    public static ProductType getProductForSku(String sku) {
        ProductType normal;
        HashMap<String, ProductType> skuToProductTypeMap = LicenseManager.skuCache.getSkuToProductTypeMap();
        // A missing map or an unknown SKU falls back to SUBSCRIPTIONS, and an
        // IllegalStateException is logged noting whether the map was null or empty. The method
        // never returns null.
        ProductType productType = skuToProductTypeMap != null ? skuToProductTypeMap.get(sku) : null;

        if (productType != null) {
            normal = productType;
        } else {
            normal = SUBSCRIPTIONS;
            StringBuilder stringBuilder = new StringBuilder("getProduct failed for sku: ").append(sku).append(", skuToProductMap empty? ");
            String str = skuToProductTypeMap == null ? "null" : String.valueOf(skuToProductTypeMap.isEmpty());
            ErrorReporter.logException(new IllegalStateException(stringBuilder.append(str).toString()));
        }

        return normal;
    }

    public static boolean verifyPurchase(Context context, Purchase purchase) {
        boolean isValid;

        try {
            // An IOException while verifying is treated as an invalid purchase, so onPurchased
            // shows the failure screen.
            isValid = Security.verifyPurchase(BillingManager.getLicenseKey(context), purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            isValid = false;
        }

        return isValid;
    }


    public static void checkLicensesIfDue() {
        long lastCheck = SharedPrefsHelper.getLongPref(AppClass.getInstance(), "check_licenses_key");
        boolean shouldCheck = true;
        // A stored time of 0 means no earlier check, so the check runs at once. Otherwise a random
        // delay of up to four hours is added to the last check time, and the check runs only once
        // more than twelve hours have passed since that. For example, a last check at 0 with a
        // random 3 h delay checks only after 15 h.
        if (lastCheck != 0L) {
            long randomDelay = (long) (Math.random() * LicenseManager.randomDelayMax);
            if (System.currentTimeMillis() - (lastCheck + randomDelay) <= LicenseManager.checkIntervalMillis) {
                shouldCheck = false;
            }
        }

        if (shouldCheck) {
            // The time is saved before the check starts, so a check that fails is not retried
            // until the interval passes again.
            SharedPrefsHelper.setLongPref(AppClass.getInstance(), "check_licenses_key", System.currentTimeMillis());
            startLicenseCheck();
        }
    }

    public static void startLicenseCheck() {
        // Anonymous users have no account to query, so only the purchase-check job runs for them.
        if (AppPreferences.isAnonymousUser(AppClass.getInstance())) {
            startPurchaseCheckJob();
        } else {
            checkUserLicenses();
        }
    }

    public static void startPurchaseCheckJob() {
        CheckPurchaseJobService.schedulePurchaseCheck(AppClass.getInstance());
    }

    public static void checkUserLicenses() {
        AppClass appClass = AppClass.getInstance();
        String userEmail = "";
        boolean isLoggedIn = !AppPreferences.isAnonymousUser(appClass);
        UserProfile userProfile = UserProfile.load();

        // The email is passed only for a signed-in user whose profile has one, and it is ""
        // otherwise.
        if (isLoggedIn && userProfile != null && userProfile.getEmail() != null) {
            userEmail = userProfile.getEmail();
        }

        PurchaseConfig purchaseConfig = LicenseManager.skuCache;
        // The configs load only while the SKU-to-id map is empty, so a filled cache is reused
        // until resetSkuCache replaces it.
        if (purchaseConfig.skuToId.isEmpty()) {
            purchaseConfig.loadConfigs();
        }

        HashMap<String, String> skus = purchaseConfig.skuToId;
        if (skus == null) {
            skus = new HashMap<>();
        }

        HashMap<String, ProductType> products = LicenseManager.skuCache.getSkuToProductTypeMap();
        CheckUserLicensesTask.checkUserLicenses(appClass, skus, products, "aobd0", getProductForSku("optimizer_yearly"), userEmail);
    }

    /**
     * Clears the time of the last license check.
     */
    public static void clearLicenseCheckTime() {
        SharedPrefsHelper.removePref(AppClass.getInstance(), "check_licenses_key");
    }

    public static String getYearlySku() {
        return "optimizer_yearly";
    }

    /**
     * Appends to the stored list without removing duplicates, so saving the same license twice
     * stores it twice.
     */
    public static void saveLicenses(List<License> licenses) {
        new StringBuilder("saveLicenses ").append(licenses);
        List<License> oldLicenses = getStoredLicenses();
        oldLicenses.addAll(licenses);
        AccountSettings.setLicenses(oldLicenses);
    }

    private static List<License> getStoredLicenses() {
        // A missing list becomes a new empty ArrayList, so callers can add to the result and write
        // it back.
        List<License> licenses = AccountSettings.getLicenses();
        if (licenses == null) {
            licenses = new ArrayList<>();
        }

        return licenses;
    }
}
