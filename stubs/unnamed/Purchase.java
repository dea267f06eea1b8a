// Stand-in for the Play Billing Library 1.x purchase (not served; see BillingClient): the purchase data JSON as Play
// signed it and its signature; PurchasesResult is a query's answer code and purchases.
package unnamed;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        // The JSON is not parsed here, so malformed data is accepted; the Play Billing Library
        // constructor parses it and throws JSONException.
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
