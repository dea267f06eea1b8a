/*
 * Gson fills deviceId by reflection from the "device_id" key; it stays null when the answer lacks
 * that key.
 */
package com.brarilia.common.id.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the device update: the device id the server keeps for this device.
 */
public class UidUpdateResponse {
    @SerializedName("device_id")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
