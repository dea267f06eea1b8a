/*
 * Maps a tab index to the screen that took that tab's place and starts it.
 */
package com.brarilia.optimizer.base;

import android.content.Context;
import android.content.Intent;

import com.brarilia.optimizer.appmanager.AppManagerActivity;
import com.brarilia.optimizer.junk.JunkFilesActivity;
import com.brarilia.optimizer.memory.OptimizeMemoryActivity;
import com.brarilia.optimizer.pm.PrivacyManagerActivity;

/**
 * The tools, once tabs of one screen: each tab now is its own screen.
 */
public final class TabActivity {

    /**
     * The order matches SCREENS, so a Tab's ordinal is its index there.
     */
    public enum Tab { OPTIMIZE_MEMORY, CLEAN_STORAGE, MANAGE_APPS, MANUAL_CLEAN_APPS }

    private static final Class<?>[] SCREENS = {OptimizeMemoryActivity.class, JunkFilesActivity.class,
            AppManagerActivity.class, PrivacyManagerActivity.class};

    /**
     * tabIndex must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException before a
     * screen starts.
     */
    public static void open(Context context, int tabIndex) {
        context.startActivity(new Intent(context, SCREENS[tabIndex]));
    }
}
