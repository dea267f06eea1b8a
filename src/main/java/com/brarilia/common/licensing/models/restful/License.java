/*
 * Gson maps the JSON:API resource into the nested Attributes, Relationships, Link and Reference
 * holders, and the getters walk them null-safely. The expiry is parsed lazily into a transient
 * Date that Gson neither writes nor reads, so a stored licence or one just parsed is re-parsed on
 * first use. isExpired and compareTo both go through getExpirationDate, which keeps expiry and
 * ordering consistent.
 */
package com.brarilia.common.licensing.models.restful;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One licence resource of the backend: {"type":"licenses","id":..,"attributes":{..},"relationships":{"app":..,"user":..}}.
 */
public class License implements Comparable<License> {
    /** The form of expiration_date, e.g. 2030-01-31T12:00:00Z. Not thread-safe: parse under its lock. */
    public static final DateFormat iso8601format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

    static {
        // When parsing, the offset comes from the XXX part of the text; the UTC zone applies to
        // any formatting done with this shared instance.
        iso8601format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @SerializedName("type")
    String type = "licenses";
    @SerializedName("id")
    String id;
    @SerializedName("attributes")
    Attributes attributes;
    @SerializedName("relationships")
    Relationships relationships;
    /** expiration_date as read by adjustExpirationDate; null until then. */
    private transient Date expiration;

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

    public String getId() {
        return id;
    }

    public String getProductAcronym() {
        // The acronym is the id of the app relationship, and it is null if any link along the way
        // is missing.
        return relationships == null || relationships.app == null || relationships.app.data == null ? null : relationships.app.data.id;
    }

    public String getLicenseType() {
        return attributes == null ? null : attributes.licenseType;
    }

    /**
     * Reads expiration_date into the date the checks use. No date means the licence never expires; a date that
     * does not parse counts as long past.
     */
    public void adjustExpirationDate() {
        String text = attributes == null ? null : attributes.expirationDate;
        // Missing attributes or empty text leave expiration null, which means the licence never
        // expires.
        if (text == null || text.isEmpty()) {
            expiration = null;
            return;
        }
        // SimpleDateFormat keeps parse state inside the instance, so every parse with the shared
        // format holds its lock.
        synchronized (iso8601format) {
            try {
                expiration = iso8601format.parse(text);
            } catch (ParseException e) {
                // Date(0) is the epoch, which is before now, so isExpired reports true.
                expiration = new Date(0L);
            }
        }
    }

    public Date getExpirationDate() {
        // Because null also means "never expires", such licences re-run adjustExpirationDate on
        // every call, which returns at once when there is no text.
        if (expiration == null) {
            adjustExpirationDate();
        }
        return expiration;
    }

    public boolean isExpired() {
        Date date = getExpirationDate();
        // A null date, meaning never expires, gives false.
        return date != null && date.before(new Date());
    }

    public void clearKey() {
        if (attributes != null) {
            // The key is set to "" rather than null, so Gson still writes "key":"".
            attributes.key = "";
        }
    }

    /**
     * The later expiry is the higher licence; one that never expires is above every other.
     */
    @Override
    public int compareTo(License other) {
        Date mine = getExpirationDate();
        Date theirs = other.getExpirationDate();
        if (mine == null || theirs == null) {
            // If mine is null and theirs is a date, the result is 1, so this licence ranks higher.
            // If mine is a date and theirs is null, the result is -1. If both are null, the result
            // is 0. An ascending sort therefore puts never-expiring licences last.
            return mine == null ? (theirs == null ? 0 : 1) : -1;
        }
        return mine.compareTo(theirs);
    }

    @Override
    public String toString() {
        // Prints the raw expiration text rather than the parsed date, and leaves out the key.
        return "License{id=" + id + ", app=" + getProductAcronym() + ", type=" + getLicenseType()
                + ", expires=" + (attributes == null ? null : attributes.expirationDate) + "}";
    }
}
