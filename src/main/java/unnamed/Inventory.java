/*
 * Holds purchases and SKU details keyed by SKU and answers lookups and listings over them.
 */
package unnamed;

import com.brarilia.common.licensing.models.billing.Purchase;
import com.brarilia.common.licensing.models.billing.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {
    public Map<String, SkuDetails> skuDetails = new HashMap();
    public Map<String, Purchase> purchases = new HashMap();

    public final SkuDetails getSkuDetails(String sku) {
        // A lookup for "aobd0" is answered with the details stored under "aao10"; other SKUs are
        // looked up as given, and an absent one returns null.
        if ("aobd0".equals(sku)) {
            sku = "aao10";
        }
        return this.skuDetails.get(sku);
    }

    /**
     * Collects the SKUs of purchases whose item type equals itemType, in the map's iteration
     * order; when none match, the list is empty.
     */
    public final List<String> getPurchasedSkus(String itemType) {
        ArrayList skus = new ArrayList();
        for (Purchase purchase : this.purchases.values()) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }

    public final List<Purchase> getAllPurchases() {
        // Returns a new list, so adding to or removing from it leaves the purchases map unchanged.
        return new ArrayList(this.purchases.values());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("\n%d Purchases", new Object[]{Integer.valueOf(this.purchases.size())}));
        for (Purchase purchase : this.purchases.values()) {
            sb.append(purchase);
            sb.append(",\n");
        }
        sb.append(String.format("\n%d SKU Details", new Object[]{Integer.valueOf(this.skuDetails.size())}));
        for (SkuDetails details : this.skuDetails.values()) {
            sb.append(details);
            sb.append(',');
        }
        return sb.toString();
    }
}
