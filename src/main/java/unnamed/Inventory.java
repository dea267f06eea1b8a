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

    public final SkuDetails getSkuDetails(String str) {
        // Lookups for "aobd0" read the "aao10" entry instead.
        if ("aobd0".equals(str)) {
            str = "aao10";
        }
        return (SkuDetails) this.skuDetails.get(str);
    }

    /**
     * Returns the SKUs of purchases with the given item type, in unspecified HashMap order.
     */
    public final List<String> getPurchasedSkus(String str) {
        ArrayList arrayList = new ArrayList();
        for (Purchase purchase : this.purchases.values()) {
            if (purchase.getItemType().equals(str)) {
                arrayList.add(purchase.getSku());
            }
        }
        return arrayList;
    }

    public final List<Purchase> getAllPurchases() {
        // Returns a copy, so changes to it do not reach the inventory.
        return new ArrayList(this.purchases.values());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("\n%d Purchases", new Object[]{Integer.valueOf(this.purchases.size())}));
        for (Purchase append : this.purchases.values()) {
            sb.append(append);
            sb.append(",\n");
        }
        sb.append(String.format("\n%d SKU Details", new Object[]{Integer.valueOf(this.skuDetails.size())}));
        for (SkuDetails append2 : this.skuDetails.values()) {
            sb.append(append2);
            sb.append(',');
        }
        return sb.toString();
    }
}
