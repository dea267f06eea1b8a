/*
 * onCreate stores the singleton first, so getInstance, getContext and getDbHelper work from then
 * on. Before that, instance is null and getContext and getDbHelper would dereference it. The
 * set-up order matters: the environment is set before the other services start, and push
 * registration is configured last. getToken supplies AuthTokenHelper with the current OAuth token.
 * logout clears account state and broadcasts so that other screens close.
 */
package com.brarilia.optimizer.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.brarilia.common.licensing.models.restful.License;
import com.brarilia.optimizer.R;

import java.util.ArrayList;

import unnamed.AuthTokenHelper;
import unnamed.AppPreferences;
import unnamed.ManualCleaningDbHelper;
import unnamed.GcmRegistration;
import unnamed.MixpanelTracker;
import unnamed.OAuthInformationHolder;
import unnamed.OAuthManager;
import unnamed.AccountSettings;
import unnamed.SecureDatabase;
import unnamed.ServerConfig;

/**
 * The application: start-time set-up that nothing else does, and the app-wide context.
 */
public class AppClass extends Application implements AuthTokenHelper.TokenProvider {
    /**
     * Set once in onCreate and shared across the process.
     */
    private static AppClass instance;
    private ManualCleaningDbHelper dbHelper;

    public static AppClass getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The manual-cleaning database, opened (and filled from the bundled list) on first use.
     */
    public static synchronized ManualCleaningDbHelper getDbHelper() {
        // The static synchronized method locks on AppClass.class, so two threads cannot create two
        // helpers.
        if (instance.dbHelper == null) {
            instance.dbHelper = new ManualCleaningDbHelper(instance);
        }
        return instance.dbHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the set-up calls, so any code they run can already use getInstance.
        instance = this;
        // before the first request queue is built, which reads the pinned hashes once
        ServerConfig.setEnvironment("prod");
        SecureDatabase.init(this);
        // The tracker token comes from the app's string resources.
        MixpanelTracker.initialize(this, getString(R.string.mixpanel_token));
        // the app-instance fetch registers for push through it
        GcmRegistration.init(getString(R.string.gcm_sender_id));
    }

    /**
     * The token of the signed-in user, or of the anonymous one.
     */
    @Override
    public String getToken() {
        String token = OAuthManager.getAccessToken(this);
        // A null token becomes "", so this method never returns null.
        return token != null ? token : "";
    }

    /**
     * The backend no longer knows the user: forget the account and its licences; the app goes on anonymous, and the
     * open account and purchase screens close.
     */
    public void logout() {
        OAuthInformationHolder.clearSavedData(this);
        AppPreferences.setAnonymousUser(this, true);
        // The licences are set to an empty list rather than null, so they read back as none.
        AccountSettings.setLicenses(new ArrayList<License>());
        // The receivers must register for this exact action string to be closed.
        sendBroadcast(new Intent("com.brarilia.android.action.APPLICATION_TERMINATION"));
    }

    /**
     * The app ships no font of its own.
     */
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * Delegates to getTypeface, so overriding that method changes both.
     */
    public Typeface getAppTypeface() {
        return getTypeface();
    }
}
