package com.brarilia.common.licensing.models.restful;

import com.google.gson.annotations.SerializedName;

/**
 * One licence resource of the backend: {"type":"licenses","id":..,"attributes":{..},"relationships":{"app":..,"user":..}}.
 */
public class License {
    @SerializedName("type")
    String type = "licenses";
    @SerializedName("id")
    String id;
    @SerializedName("attributes")
    Attributes attributes;
    @SerializedName("relationships")
    Relationships relationships;

    static class Attributes {
        @SerializedName("type")
        String licenseType;
        @SerializedName("expiration_date")
        String expirationDate;
        @SerializedName("key")
        String key;
        @SerializedName("runtime")
        int runtime;
        @SerializedName("runtime_unit")
        String runtimeUnit;
        @SerializedName("devices_limit")
        int devicesLimit;
    }

    static class Relationships {
        @SerializedName("app")
        Link app;
        @SerializedName("user")
        Link user;
    }

    static class Link {
        @SerializedName("data")
        Reference data;
    }

    static class Reference {
        @SerializedName("type")
        String type;
        @SerializedName("id")
        String id;
    }
}
