package com.brarilia.optimizer.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.brarilia.optimizer.R;

import unnamed.ManualCleaningDbHelper;
import unnamed.MixpanelTracker;
import unnamed.SecureDatabase;
import unnamed.ServerConfig;

/**
 * The application: start-time set-up that nothing else does, and the app-wide context.
 */
public class AppClass extends Application {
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
        if (instance.dbHelper == null) {
            instance.dbHelper = new ManualCleaningDbHelper(instance);
        }
        return instance.dbHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // before the first request queue is built, which reads the pinned hashes once
        ServerConfig.setEnvironment("prod");
        SecureDatabase.init(this);
        MixpanelTracker.initialize(this, getString(R.string.mixpanel_token));
    }

    /**
     * The app ships no font of its own.
     */
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getAppTypeface() {
        return getTypeface();
    }
}
