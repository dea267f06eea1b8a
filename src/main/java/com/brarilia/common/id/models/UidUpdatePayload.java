/*
 * Gson writes the single field as {"uid": ...}, and the object cannot change after construction.
 */
package com.brarilia.common.id.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the device update: the account's hardware id for this device.
 */
public class UidUpdatePayload {
    @SerializedName("uid")
    private final String uid;

    public UidUpdatePayload(String uid) {
        this.uid = uid;
    }
}
