/*
 * Gson writes this as {"brarilia_email": ..., "google_email": ...}. By default Gson leaves out any
 * key whose value is null.
 */
package com.brarilia.common.licensing.models;

import com.google.gson.annotations.SerializedName;

/**
 * Who bought: the account e-mail and the Google account e-mail, sent with a purchase as its developer payload.
 */
public class PurchaseExtraInfo {
    @SerializedName("brarilia_email")
    public String brariliaEmail;
    @SerializedName("google_email")
    public String googleEmail;

    public PurchaseExtraInfo(String brariliaEmail, String googleEmail) {
        this.brariliaEmail = brariliaEmail;
        this.googleEmail = googleEmail;
    }
}
