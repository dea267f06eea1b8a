/*
 * Gson unwraps the "data" object into one License. getLicense returns null when the answer has no
 * data.
 */
package com.brarilia.common.licensing.models.restful;

import com.google.gson.annotations.SerializedName;

/**
 * One licence as the server sends it: {"data": {...}}.
 */
public class SingleLicenseResponse {
    @SerializedName("data")
    private License license;

    public License getLicense() {
        return license;
    }
}
