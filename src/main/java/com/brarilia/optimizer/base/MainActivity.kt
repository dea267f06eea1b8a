/*
 * Builds the app's home screen and keeps it in step with the account. onCreate wires the boost
 * button to BoostService, the six dashboard tiles to onClick and the drawer items to
 * onDrawerClick. It then handles the changelog, the pocket-intro reminder and the cross-promo
 * screen. onResume refreshes the drawer's account area and, for a signed-in user, starts a user
 * fetch. The fetch's results arrive as EventBus events, which are delivered only while the screen
 * is between onStart and onStop.
 */
package com.brarilia.optimizer.base

import android.app.AlarmManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brarilia.common.authentication.models.UserProfile
import com.brarilia.optimizer.R
import com.brarilia.optimizer.appmanager.AppManagerActivity
import com.brarilia.optimizer.authentication.activities.AskToConfirmRegisteredEmailActivity
import com.brarilia.optimizer.authentication.activities.NativeOAuthActivity
import com.brarilia.optimizer.authentication.activities.RegisterAgainActivity
import com.brarilia.optimizer.authentication.activities.ReminderToConfirmRegisteredEmailActivity
import com.brarilia.optimizer.authentication.services.FetchAndUpdateUserIntentService
import com.brarilia.optimizer.base.activities.CrossPromoActivity
import com.brarilia.optimizer.base.services.BoostService
import com.brarilia.optimizer.batterydoctor.activities.BatteryActivity
import com.brarilia.optimizer.iab.activities.UpgradeBatteryActivity
import com.brarilia.optimizer.junk.JunkFilesActivity
import com.brarilia.optimizer.memory.OptimizeMemoryActivity
import com.brarilia.optimizer.pm.PrivacyManagerActivity
import com.brarilia.optimizer.pocketdetection.activities.PocketFtuActivity
import com.brarilia.optimizer.pocketdetection.activities.PocketSettingsActivity
import com.brarilia.optimizer.support.PremiumSupportActivity
import com.brarilia.optimizer.support.SupportActivity
import de.greenrobot.event.EventBus
import unnamed.AppPreferences
import unnamed.BaseActivity
import unnamed.ChangelogDialog
import unnamed.LicenseManager
import unnamed.NavigationDrawer
import unnamed.OAuthInformationHolder
import unnamed.PocketDetection
import unnamed.PreferenceUtils
import unnamed.ProfilePictureUpdatedEvent
import unnamed.StoreLinker

/**
 * The main screen: the boost button, the dashboard menu that opens the tools, and the navigation drawer.
 */
class MainActivity : BaseActivity(), View.OnClickListener, NavigationDrawer.DrawerClickListener {

    /**
     * Set in onCreate before any listener that uses it can fire; onDrawerClick closes it after
     * every drawer tap.
     */
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Built in onCreate; onResume, and so showAccount with its hideProfileName call, always runs
     * after it is set.
     */
    private lateinit var drawer: NavigationDrawer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Apart from the on-sleep action, every action makes BoostService read the widget
        // settings, so this boost cleans what the widget settings name.
        findViewById<View>(R.id.btn_boost).setOnClickListener { BoostService.start(this, BoostService.ACTION_BOOST_IN_APP) }
        // All six tiles share onClick, which picks the screen by view id; layout_manual_clean_apps
        // has no case there and falls to the else branch.
        for (id in intArrayOf(R.id.layout_clean_memory, R.id.layout_clean_storage, R.id.layout_manage_apps, R.id.layout_manual_clean_apps, R.id.layout_lock_with_gestures, R.id.layout_boost_battery)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        drawerLayout = findViewById(R.id.drawer)
        // Each addItem pairs an icon and label with a view id that onDrawerClick matches on.
        drawer = NavigationDrawer(this)
                .setAppName(getString(R.string.app_name))
                .addItem(R.drawable.settings_icon, R.string.drawer_menu_item_settings, R.id.layout_drawer_settings)
                .addItem(R.drawable.ic_drawer_support, R.string.drawer_menu_item_support, R.id.layout_drawer_support)
                .addItem(R.drawable.ic_drawer_more_apps, R.string.drawer_menu_item_more_apps, R.id.layout_drawer_more_brarilia)
        findViewById<ViewGroup>(R.id.drawer_container).addView(drawer.drawerView)
        findViewById<View>(R.id.features_toolbar_menu_btn).setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        // after an update, what changed is shown once
        val versionCode = StoreLinker.getVersionCode(this)
        // The stored code defaults to the current one, so a first install with nothing stored
        // shows no changelog, while stored 41 and current 42 enables it. The check must run before
        // putInt overwrites the stored code, or an update would never be seen.
        if (PreferenceUtils.getIntOrDefault(this, "pref_last_version_code", versionCode) != versionCode) {
            ChangelogDialog.enableChangelog(this)
        }
        PreferenceUtils.putInt(this, "pref_last_version_code", versionCode)
        // Runs on every create, after the enable step, so an app that was just updated is already
        // marked when it runs.
        ChangelogDialog.showChangelog(this)

        // the pocket-intro reminder's tap opens the intro; until the intro is done, a reminder is due in a day
        if (intent.getBooleanExtra("extra_source_pocket_reminder_notif", false)) {
            // A tap on the reminder is tracked and goes straight to the intro, and no new reminder
            // is scheduled on that path.
            PocketDetection.trackReminderAction(true)
            startActivity(Intent(this, PocketFtuActivity::class.java))
        } else if (!AppPreferences.isPocketFtuCompleted(this)) {
            PocketDetection(this).scheduleFtuReminderNotification(AlarmManager.INTERVAL_DAY)
        }
        // Null only on a fresh start, so a rotation or other recreation does not open the
        // cross-promo screen again.
        if (savedInstanceState == null) {
            CrossPromoActivity.startIfNotDismissed(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop limits event delivery to the visible
        // screen; the fetch started in onResume reports back through these events.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        // Runs on every stop, so the first run counts as done once the screen has been left the
        // first time.
        AppPreferences.markFirstRunDone(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        showAccount()
        LicenseManager.checkLicensesIfDue()
        // An anonymous user has no account to fetch, so only signed-in users refresh it on each
        // resume.
        if (!AppPreferences.isAnonymousUser(this)) {
            FetchAndUpdateUserIntentService.startFetchUser(this)
        }
    }

    /**
     * The fetched user has not confirmed the e-mail yet: asked the first time, reminded afterwards.
     */
    fun onEventMainThread(event: FetchAndUpdateUserIntentService.ShowConfirmEmailEvent) {
        // A deleted user is sent to register again, and the confirm prompts are skipped.
        if (event.userWasDeleted) {
            startActivity(Intent(this, RegisterAgainActivity::class.java))
        } else if (event.shouldShow) {
            // The asked flag is set before the first screen opens, so every later fetch that still
            // needs confirming gets the reminder instead.
            if (OAuthInformationHolder.hasAskedToConfirmRegisteredEmail(this)) {
                startActivity(Intent(this, ReminderToConfirmRegisteredEmailActivity::class.java))
            } else {
                OAuthInformationHolder.markAskedToConfirmRegisteredEmail(this)
                startActivity(Intent(this, AskToConfirmRegisteredEmailActivity::class.java))
            }
        }
    }

    /**
     * A new picture only changes the drawer header, so the header is redrawn from the stored
     * profile.
     */
    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: ProfilePictureUpdatedEvent) {
        showAccount()
    }

    /**
     * The drawer shows a signed-in user's name and picture (the stored profile) and no sign-in button; an anonymous
     * user gets the button.
     */
    private fun showAccount() {
        val signedIn = !AppPreferences.isAnonymousUser(this)
        // Loaded even for an anonymous user; its picture then only feeds a view that is hidden.
        val profile = UserProfile.load()
        val picture = profile.picture
        findViewById<View>(R.id.auth_button).visibility = if (signedIn) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.profile_pic).apply {
            // The picture bytes are decoded on every call; a null picture clears the image view.
            setImageBitmap(picture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
            visibility = if (signedIn && picture != null) View.VISIBLE else View.GONE
        }
        if (signedIn) {
            findViewById<TextView>(R.id.profile_name).apply {
                // Missing parts become empty and the leftover space is trimmed, so a first name
                // alone shows just that name and neither part shows an empty text.
                text = "${profile.firstName.orEmpty()} ${profile.lastName.orEmpty()}".trim()
                visibility = View.VISIBLE
            }
        } else {
            // The signed-in branch shows the name view itself, while hiding it goes through the
            // drawer.
            drawer.hideProfileName()
        }
    }

    override fun onClick(view: View) {
        val tool = when (view.id) {
            R.id.layout_clean_memory -> OptimizeMemoryActivity::class.java
            R.id.layout_clean_storage -> JunkFilesActivity::class.java
            R.id.layout_manage_apps -> AppManagerActivity::class.java
            // The gesture tile opens the pocket intro until the intro is completed, and its
            // settings afterwards.
            R.id.layout_lock_with_gestures -> if (AppPreferences.isPocketFtuCompleted(this)) PocketSettingsActivity::class.java else PocketFtuActivity::class.java
            R.id.layout_boost_battery -> BatteryActivity::class.java
            else -> PrivacyManagerActivity::class.java
        }
        startActivity(Intent(this, tool))
    }

    override fun onDrawerClick(view: View) {
        when (view.id) {
            R.id.restore_button -> LicenseManager.startLicenseCheck()
            R.id.layout_drawer_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.layout_drawer_support -> startActivity(Intent(this,
                    if (LicenseManager.hasAnyLicense()) PremiumSupportActivity::class.java else SupportActivity::class.java))
            R.id.layout_drawer_more_brarilia -> startActivity(Intent(this, MoreBrariliaAppsActivity::class.java))
            R.id.upgrade_button -> startActivity(Intent(this, UpgradeBatteryActivity::class.java))
            R.id.auth_button -> startActivity(NativeOAuthActivity.createIntent(this, "Navigation Drawer"))
        }
        // The drawer closes after every tap, including ids that have no case above.
        drawerLayout.closeDrawer(GravityCompat.START)
    }
}
