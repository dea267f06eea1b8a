// Stand-in for the Play Billing Library 1.x purchase-flow listener (not served; see BillingClient).
package unnamed;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
