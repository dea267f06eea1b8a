/*
 * Model read from JSON that holds the list of resources found under the "data" key.
 */
package com.brarilia.common.licensing.models.restful;

import com.brarilia.common.GSONModel;

import java.util.List;

import unnamed.JsonName;

/**
 * Container object for apps data
 */
public class AppsDataContainer implements GSONModel {
    @JsonName("data")
    public List<Resource> data;

    public List<Resource> getData() {
        return data;
    }
}
