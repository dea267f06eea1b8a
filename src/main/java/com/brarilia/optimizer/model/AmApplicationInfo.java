/*
 * Mutable record of one app used by the cleaning lists, sortable by app name and Serializable.
 */
package com.brarilia.optimizer.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One app as the cleaning tools list it: package data, its running process (if any), sizes and the list selection.
 */
public class AmApplicationInfo implements Comparable<AmApplicationInfo>, Serializable {
    /**
     * Transient, so the icon is not serialized and is null after deserialization.
     */
    public transient Drawable icon;
    public String label;
    public String appName;
    public String packageName;
    public String versionName;
    public String sourceDir;
    public String nativeLibraryDir;
    public String processName;
    public int pid;
    public long memorySize;
    public Long cacheSize;
    public long dataSize;
    public boolean selected;
    public boolean checked;

    /**
     * By app name, ignoring case; a null name sorts first.
     */
    @Override
    public int compareTo(AmApplicationInfo other) {
        if (appName == null || other.appName == null) {
            // Two null names compare as equal, and a null name comes before any non-null one: null
            // against "a" gives -1.
            return appName == null ? (other.appName == null ? 0 : -1) : 1;
        }
        return appName.compareToIgnoreCase(other.appName);
    }
}
