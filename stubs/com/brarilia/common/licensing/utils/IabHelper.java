// Stand-in for Google Play in-app billing v3 (the Play Store's billing service behind this helper is not here): it
// answers unpaid. Setup succeeds, the inventory holds no purchase, a purchase attempt comes back as the store's
// "user cancelled" answer (response 1). Answers are posted to the main looper, as the service's are. Only a test's
// own call puts product details in or sets the answer of the next purchase attempt.
package com.brarilia.common.licensing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.models.billing.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.IabResult;
import unnamed.Inventory;

public class IabHelper {
    private static final Map<String, SkuDetails> testSkuDetails = new LinkedHashMap<>();
    private static IabResult testPurchaseResult;
    private static Purchase testPurchase;

    public boolean debugLog;
    public boolean setupDone;
    private boolean disposed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context) {
    }

    /** Test only: product details the store knows. */
    public static void putSkuDetails(SkuDetails details) {
        testSkuDetails.put(details.getSku(), details);
    }

    /** Test only: the answer to the next purchase attempt (instead of "cancelled"). */
    public static void setNextPurchaseAnswer(IabResult result, Purchase purchase) {
        testPurchaseResult = result;
        testPurchase = purchase;
    }

    /** Test only: back to the unpaid store. */
    public static void clearTestAnswers() {
        testSkuDetails.clear();
        testPurchaseResult = null;
        testPurchase = null;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Always false, as no purchase screen is ever shown; Google's sample IabHelper returns true
     * for the request code of its own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Neither finished setup nor a running operation is checked, so IabAsyncInProgressException is
     * never thrown; Google's sample helper throws IllegalStateException before setup and that
     * exception while another operation runs.
     */
    public void queryInventoryAsync(final List<String> skus, final OnQueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    if (testSkuDetails.containsKey(sku)) {
                        inventory.skuDetails.put(sku, testSkuDetails.get(sku));
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, final OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        checkNotDisposed();
        final IabResult result = testPurchaseResult != null ? testPurchaseResult : new IabResult(1, "User canceled.");
        final Purchase purchase = testPurchaseResult != null ? testPurchase : null;
        testPurchaseResult = null;
        testPurchase = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * Every consume succeeds without asking the store.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(new IabResult(0, "Successful consume of sku " + purchase.getSku()));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }
}
