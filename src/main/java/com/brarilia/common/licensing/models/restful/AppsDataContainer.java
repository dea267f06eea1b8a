package com.brarilia.common.licensing.models.restful;

import com.brarilia.common.GSONModel;

import java.util.List;
import com.google.gson.annotations.SerializedName;


/**
 * Container object for apps data
 */
public class AppsDataContainer implements GSONModel {
    @SerializedName("data")
    public List<Resource> data;

    /**
     * Returns the field itself, not a copy; it may be null.
     */
    public List<Resource> getData() {
        return data;
    }
}
