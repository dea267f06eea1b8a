/*
 * The constructor parses the purchase JSON once and keeps both the raw string and the fields taken
 * from it; the getters only return stored values. The raw JSON and the signature are kept
 * unchanged because a signature check needs the exact signed text, not a re-serialized copy.
 */
package com.brarilia.common.licensing.models.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play purchase: the purchase data JSON as Play signed it, its signature, and the fields read from the JSON.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        // Throws JSONException when originalJson is not a JSON object, so no Purchase exists for
        // malformed data.
        JSONObject json = new JSONObject(originalJson);
        // optString returns "" for a missing key, so absent fields become empty strings and are
        // never null.
        orderId = json.optString("orderId");
        packageName = json.optString("packageName");
        // The sku comes from the "productId" key.
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Prints the full raw JSON, which includes the purchase token.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
