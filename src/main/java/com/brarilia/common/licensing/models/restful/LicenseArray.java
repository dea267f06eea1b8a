/*
 * Gson maps "data" to the list, which is null when that key is missing. setLicenses stores the
 * caller's list itself, not a copy.
 */
package com.brarilia.common.licensing.models.restful;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of licences as the server sends it ({"data": [...]}); also the form in which the settings store keeps them.
 */
public class LicenseArray {
    @SerializedName("data")
    private List<License> licenses;

    public List<License> getLicenses() {
        return licenses;
    }

    public void setLicenses(List<License> licenses) {
        this.licenses = licenses;
    }
}
