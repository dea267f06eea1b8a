// Stand-in for the Play Billing Library 1.x client (com.android.billingclient:billing is not served; the code names
// it in this package): it answers unpaid. Setup succeeds (posted to the main looper, as the service's answer is),
// subscriptions are supported, and a purchases query finds none. Only a test's own call adds an owned purchase.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: an in-app purchase the user owns. */
    public static void addOwnedPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Test only: back to no purchases. */
    public static void clearOwnedPurchases() {
        testPurchases.clear();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            purchases.addAll(testPurchases);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * Every feature name answers OK, known or not.
     */
    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        /**
         * No listener check; the library's build throws IllegalArgumentException when setListener
         * was not called.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
