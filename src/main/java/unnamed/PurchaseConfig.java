/*
 * Builds lookups from SKU to an id string and to a product type by parsing a JSON array of SKU
 * entries that RemoteConfigManager supplies. If the remote array has fewer entries than the
 * default array, the default array is used instead and the mismatch is reported. The lookups call
 * loadConfigs themselves when their data is still empty, so callers need not load first.
 */
package unnamed;

import android.text.TextUtils;

import com.brarilia.common.licensing.utils.ProductType;

import java.util.HashMap;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class PurchaseConfig
{
    public static final String TAG = "zz";

    final HashMap<String, String> skuToId = new HashMap<>();
    final private HashMap<String, ProductType> skuToProductType = new HashMap<>();
    /**
     * Starts empty, so the first getIdForSku call triggers loading. If loading yields no entries,
     * every later call loads again.
     */
    private SkuConfig[] skuConfigs = {};

    final void loadConfigs()
    {
        RemoteConfigManager.getInstance();
        String productConfigString = RemoteConfigManager.getAvailableForPurchase();
        SkuConfig[] purchaseConfigsArrayFirebase = new Gson().fromJson(productConfigString, SkuConfig[].class);
        if(purchaseConfigsArrayFirebase == null)
            purchaseConfigsArrayFirebase = new SkuConfig[0];

        RemoteConfigManager.getInstance();
        String defaultProductConfigString = RemoteConfigManager.getDefaultAvailableForPurchase();

        SkuConfig[] purchaseConfigsArrayLocal = new Gson().fromJson(defaultProductConfigString, SkuConfig[].class);

        // For example, 2 remote entries against 3 default entries selects the default array. Equal
        // or larger remote arrays are kept.
        if(purchaseConfigsArrayFirebase.length < purchaseConfigsArrayLocal.length)
        {
            ErrorReporter.report(new IllegalArgumentException("FirebasePurchaseConfig - " +
                            "getPurchaseConfigsArray " +
                            " previous array length: " + purchaseConfigsArrayFirebase.length +
                            ". New array length: " + purchaseConfigsArrayLocal.length)
            );

            purchaseConfigsArrayFirebase = purchaseConfigsArrayLocal;
        }

        skuConfigs = purchaseConfigsArrayFirebase;
        for(SkuConfig skuConfig : skuConfigs)
        {
            // Skips a SKU that is already mapped to a non-empty id, so that earlier entry is kept
            // over later duplicates.
            if(TextUtils.isEmpty(skuToId.get(skuConfig.sku)))
            {
                skuToId.put(skuConfig.sku, skuConfig.myaId);
                // Lifetime SKUs map to one-time products, everything else to subscriptions
                skuToProductType.put(skuConfig.sku, skuConfig.productType.equals("lifetime")
                        ? LicenseManager.PRODUCTS : LicenseManager.SUBSCRIPTIONS);
            }
        }
    }

    final String getIdForSku(final String sku)
    {
        if(skuConfigs.length == 0)
            loadConfigs();

        for(SkuConfig skuConfig : skuConfigs)
            if(sku.equals(skuConfig.sku))
                return skuConfig.myaId;

        // Returns an empty string, not null, when no entry matches the SKU.
        return "";
    }

    final HashMap<String, ProductType> getSkuToProductTypeMap()
    {
        if(skuToProductType.isEmpty())
            loadConfigs();

        // The size is reported on every call, not only after loading.
        ErrorReporter.report("FirebasePurchaseConfig - getSkuToProductMap size: " + skuToProductType.size());
        return skuToProductType;
    }

    class SkuConfig
    {
        /**
         * Gson fills these fields from the JSON keys named in the annotations.
         */
        @SerializedName(value = "mya")
        public String myaId;
        @SerializedName(value = "type")
        public String productType;
        @SerializedName(value = "sku")
        public String sku;
    }

}
