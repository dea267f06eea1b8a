/*
 * Robolectric tests of the main screen. open() builds a resumed MainActivity and records its
 * controller, and close() pauses, stops and destroys every recorded one after each test, so
 * several screens can be opened in one test. Tests drive the screen through clicks, stored
 * preferences and events posted on the default EventBus. They check what it started through the
 * Robolectric shadows.
 */
package com.brarilia.optimizer.base;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilia.common.authentication.models.UserProfile;
import com.brarilia.optimizer.R;
import com.brarilia.optimizer.appmanager.AppManagerActivity;
import com.brarilia.optimizer.authentication.activities.AskToConfirmRegisteredEmailActivity;
import com.brarilia.optimizer.authentication.activities.ReminderToConfirmRegisteredEmailActivity;
import com.brarilia.optimizer.authentication.services.FetchAndUpdateUserIntentService;
import com.brarilia.optimizer.base.services.BoostService;
import com.brarilia.optimizer.junk.JunkFilesActivity;
import com.brarilia.optimizer.memory.OptimizeMemoryActivity;
import com.brarilia.optimizer.pm.PrivacyManagerActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.PreferenceUtils;
import unnamed.ProfilePictureUpdatedEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Preferences stored through it before open() are what a newly built screen reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    private MainActivity open() {
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void close() {
        // a stopped main screen leaves the event bus
        for (ActivityController<MainActivity> controller : opened) {
            // Without this, a screen from one test could stay subscribed on the default EventBus
            // and handle the next test's events.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theDashboardBoostsAndOpensEachTool() {
        MainActivity main = open();
        int[] rows = {R.id.layout_clean_memory, R.id.layout_clean_storage, R.id.layout_manage_apps, R.id.layout_manual_clean_apps};
        Class<?>[] tools = {OptimizeMemoryActivity.class, JunkFilesActivity.class, AppManagerActivity.class, PrivacyManagerActivity.class};
        // Rows and expected tools pair by index, so the two arrays must keep the same order, and
        // tools needs at least as many entries.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against the start it caused.
            assertEquals(tools[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Services started while opening are discarded so that the next one read is the boost
        // button's.
        shadowOf(main).clearStartedServices();
        main.findViewById(R.id.btn_boost).performClick();
        assertEquals(BoostService.ACTION_BOOST_IN_APP, shadowOf(main).getNextStartedService().getAction());
    }

    @Test
    public void theDrawerOpensTheSettings() {
        MainActivity main = open();
        main.findViewById(R.id.layout_drawer_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChangelogShowsOnceAfterAnUpdateButNotOnAFirstStart() {
        MainActivity first = open();
        // On a first start no last version is stored, so no changelog fragment is expected.
        assertTrue(first.getSupportFragmentManager().getFragments().isEmpty());

        // A stored last version of 0 makes the next open look like the first one after an update.
        PreferenceUtils.putInt(app, "pref_last_version_code", 0);
        MainActivity updated = open();
        assertTrue(updated.getSupportFragmentManager().getFragments().get(0) instanceof DialogFragment);
        // The pref_should_show key is expected to be gone once the changelog has been shown.
        assertFalse(PreferenceUtils.hasKey(app, "pref_should_show"));
    }

    @Test
    public void aRegisteredUserIsFetchedAndAskedThenRemindedToConfirmTheEmail() {
        AppPreferences.setAnonymousUser(app, false);
        MainActivity main = open();
        List<String> services = new ArrayList<>();
        // Drains every service the application started, since only membership is asserted and not
        // order.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(FetchAndUpdateUserIntentService.class.getName()));

        // The same event posted twice is expected to open two different screens, so the main
        // screen must remember that it has already asked.
        EventBus.getDefault().post(new FetchAndUpdateUserIntentService.ShowConfirmEmailEvent(true, false));
        assertEquals(AskToConfirmRegisteredEmailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(new FetchAndUpdateUserIntentService.ShowConfirmEmailEvent(true, false));
        assertEquals(ReminderToConfirmRegisteredEmailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUsersDrawerShowsTheNameAndPictureAndNoSignIn() {
        AppPreferences.setAnonymousUser(app, false);
        UserProfile profile = new UserProfile();
        profile.setFirstName("Ann");
        profile.setLastName("Lee");
        // Saved before open() so the drawer can read the name while the screen is created.
        profile.save();
        MainActivity main = open();
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.auth_button).getVisibility());

        // the picture arrives later (a 1x1 PNG)
        profile.setPicture(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", Base64.DEFAULT));
        profile.save();
        // Only the event is posted, without reopening the screen, so the drawer must reload the
        // picture when it arrives.
        EventBus.getDefault().post(new ProfilePictureUpdatedEvent());
        assertNotNull(((ImageView) main.findViewById(R.id.profile_pic)).getDrawable());
    }
}
