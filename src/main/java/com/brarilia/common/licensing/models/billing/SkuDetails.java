/*
 * Like Purchase, this parses the product JSON once in the constructor and keeps the raw text for
 * toString. Missing keys give "" through optString, or 0 through optLong.
 */
package com.brarilia.common.licensing.models.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Play's details of one product: its type ("inapp" or "subs"), the price as shown and as an amount, the currency.
 */
public class SkuDetails {
    private final String json;
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String currencyCode;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        // Amounts are in micros, where one currency unit equals 1,000,000.
        priceAmountMicros = object.optLong("price_amount_micros");
        currencyCode = object.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /** The price as the store shows it, with its currency sign. */
    public String getPrice() {
        return price;
    }

    /** The price as a plain decimal number, e.g. "19.99". */
    public String getPriceValue() {
        // With scale 6, 19990000 micros becomes 19.990000, and stripping the trailing zeros leaves
        // "19.99". 20000000 strips to 2E+1, which toPlainString prints as "20".
        return BigDecimal.valueOf(priceAmountMicros, 6).stripTrailingZeros().toPlainString();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
