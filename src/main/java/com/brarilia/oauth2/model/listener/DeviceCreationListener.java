/*
 * Success carries nothing. Failure gets the Volley error, whose networkResponse is null when no
 * answer arrived.
 */
package com.brarilia.oauth2.model.listener;

import com.android.volley.VolleyError;

/**
 * Result of registering the device.
 */
public interface DeviceCreationListener {
    void onDeviceCreationSuccess();

    void onDeviceCreationError(VolleyError error);
}
