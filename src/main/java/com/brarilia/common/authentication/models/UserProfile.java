package com.brarilia.common.authentication.models;

import android.text.TextUtils;

import com.brarilia.common.GSONModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import unnamed.Settings3;

/**
 * The signed-in user's profile as the app keeps it in the settings store.
 */
public class UserProfile implements GSONModel {
    private String email;
    private String firstName;
    private String lastName;
    private byte[] picture;

    /** The saved profile, or null when none is saved (or it no longer reads). */
    public static UserProfile load() {
        String json = Settings3.getUserProfile();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserProfile.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void save() {
        Settings3.setUserProfile(new Gson().toJson(this));
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }
}
