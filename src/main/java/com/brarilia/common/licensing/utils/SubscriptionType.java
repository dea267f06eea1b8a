/*
 * The constructor copies runtime into months, so the two start equal. periodName starts as
 * "months". All fields are public and can be changed separately later.
 */
package com.brarilia.common.licensing.utils;

import java.io.Serializable;

/**
 * The runtime of a product in months (a licence's runtime, runtime_unit "months").
 */
public class SubscriptionType implements Serializable {
    public int runtime;
    public int months;
    public String periodName = "months";

    public SubscriptionType(int runtime) {
        this.runtime = runtime;
        this.months = runtime;
    }
}
