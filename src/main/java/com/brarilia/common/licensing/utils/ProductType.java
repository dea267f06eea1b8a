/*
 * Holds two public fields. The one-argument constructor leaves subscriptionType null, which is the
 * one-time case. SubscriptionType is also Serializable, so the whole object serializes.
 */
package com.brarilia.common.licensing.utils;

import java.io.Serializable;

/**
 * How a product is sold to the backend: "products" (one-time) or "subscriptions", with its runtime.
 */
public class ProductType implements Serializable {
    public String type;
    public SubscriptionType subscriptionType;

    public ProductType(String type) {
        this.type = type;
    }

    public ProductType(String type, SubscriptionType subscriptionType) {
        this.type = type;
        this.subscriptionType = subscriptionType;
    }
}
