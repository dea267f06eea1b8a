/*
 * Shows the battery level and estimated remaining time above a list of power profiles, and turns
 * taps on the buttons and list into profile creation, editing, activation or an upgrade prompt.
 * Views are bound in onCreateView and onViewCreated. onResume reloads the profiles from ProfileDao
 * on an AsyncTask, sorts them with profileOrder and swaps them into the adapter, and onPause hands
 * that task to TaskRunner.cancelTask. The remaining-time text travels from a worker thread back to
 * the main thread through EventBus as a TextEvent, so the fragment registers with EventBus in
 * onStart and unregisters in onStop. License, purchase and profile-change events only redraw the
 * list.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.batterydoctor.activities.AppsUsageActivity;
import com.brarilia.optimizer.batterydoctor.activities.EditProfileActivity;
import com.brarilia.optimizer.batterydoctor.activities.RunningAppsActivity;
import com.brarilia.optimizer.batterydoctor.model.ProfileInfo;
import com.brarilia.optimizer.batterydoctor.widgets.BatteryGauge;
import com.brarilia.optimizer.iab.activities.UpgradeBatteryActivity;
import com.brarilia.optimizer.iab.model.CheckPurchasesDoneEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import de.greenrobot.event.EventBus;

public class BatteryFragment extends Fragment implements View.OnClickListener, BatteryGauge.ViewChangeObserver, ProfileAdapter.ProfileActionListener {

    private static final String TAG = "zp";

    /**
     * Fixed once per instance from AndroidVersion.isBeforeNougat(). It chooses both the label of
     * the second button in onViewCreated and, in onClick, which screen that button opens and which
     * analytics name is sent.
     */
    private final boolean showBatteryStats = AndroidVersion.isBeforeNougat();
    private BatteryGauge batteryGauge;
    private RecyclerView recyclerView;
    /**
     * Package-visible. Its profiles list is the one backing list that onResume clears and refills
     * and that onClick appends new profiles to.
     */
    ProfileAdapter adapter;

    private LinearLayout summaryLayout;
    private LinearLayout emptyLayout;
    private TextView batteryText;
    private TextView statusText;

    private AsyncTask<Void, Void, List<ProfileInfo>> loadTask;
    /**
     * Set once in onViewCreated. onHeaderScrolled subtracts it from the scroll offset, so the
     * summary only starts to move after the header has scrolled past this amount.
     */
    private float headerOffset;
    /**
     * Raised at the end of onViewCreated. onResume checks it so that it touches the gauge only
     * after the views are bound.
     */
    private boolean viewReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery, container, false);

        // On API 14 the Bluetooth adapter is obtained here, on the main thread.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BluetoothAdapter.getDefaultAdapter();
        }

        recyclerView = rootView.findViewById(R.id.profiles_rv);
        // Tells RecyclerView that item changes don't change the list's own size, so it can skip a
        // full relayout when rows are inserted or changed.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Created here, before onViewCreated reads adapter.profiles to decide whether the empty
        // layout shows.
        adapter = new ProfileAdapter(this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        batteryGauge = view.findViewById(R.id.battery_gauge);

        summaryLayout = view.findViewById(R.id.battery_summary);
        emptyLayout = view.findViewById(R.id.empty_layout);

        batteryText = summaryLayout.findViewById(R.id.battery_text);
        statusText = summaryLayout.findViewById(R.id.status_text);
        TextView buttonRunningApps = view.findViewById(R.id.btn_see_running_apps);
        buttonRunningApps.setText(showBatteryStats ? R.string.see_battery_stats : R.string.see_running_apps);
        buttonRunningApps.setOnClickListener(this);
        view.findViewById(R.id.btn_add_profile).setOnClickListener(this);

        Resources res = AppClass.getInstance().getResources();
        headerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getDimension(R.dimen.battery_view_shadow), res.getDisplayMetrics());

        batteryGauge.setViewChangeObserver(this);
        // Shows the empty layout only when the adapter holds no profiles yet, as on first creation
        // before onResume has loaded any.
        setEmptyVisible(adapter.profiles.isEmpty());
        // Raised before refreshBattery, so a later onResume re-attaches the observer and refreshes
        // again.
        viewReady = true;
        refreshBattery();
    }

    @Override
    public final void onViewChanged() {
        refreshBattery();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewReady) {
            // Re-attached here because onPause cleared it.
            batteryGauge.setViewChangeObserver(this);
            refreshBattery();
        }

        // The previous load goes to TaskRunner.cancelTask before a new one starts, so at most the
        // newest task is held in loadTask.
        TaskRunner.cancelTask(loadTask);
        loadTask = new AsyncTask<Void, Void, List<ProfileInfo>>() {
            @Override
            protected final void onPreExecute() {
                // Runs on the main thread before the load. The empty layout stays visible while
                // loading and is hidden in onPostExecute, however many profiles came back.
                setEmptyVisible(true);
            }

            @Override
            protected final List<ProfileInfo> doInBackground(final Void[] params) {
                // Runs off the main thread. getAll leaves out rows that ProfileManager.isVisible
                // rejects, and the sort puts them in profileOrder.
                List<ProfileInfo> profileList = ProfileDao.getAll();
                Collections.sort(profileList, profileOrder);
                return profileList;
            }

            @Override
            protected final void onPostExecute(final List<ProfileInfo> profiles) {
                // The result is dropped if the fragment was detached meanwhile, so the adapter is
                // only changed while attached.
                if (isAdded()) {
                    setEmptyVisible(false);
                    // The list is refilled in place rather than replaced, because the adapter and
                    // onClick both work on this same list object.
                    adapter.profiles.clear();
                    adapter.profiles.addAll(profiles);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * The level is shown immediately. The remaining-time text is computed on a new thread and
     * comes back as a TextEvent. Each call starts another thread. The resources are taken here,
     * while the fragment is attached, since it may be detached by the time the thread runs.
     */
    private void refreshBattery() {
        int batteryLevel = BatteryUtils.getBatteryLevel();
        batteryGauge.setBatteryLevel(batteryLevel);
        // String.format fills the integer level into the battery_state_message pattern.
        batteryText.setText(String.format(getString(R.string.battery_state_message), batteryLevel));

        final Resources resources = getResources();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = BatteryUtils.getRemainingTimeText(resources);
                EventBus.getDefault().post(new TextEvent(text));
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskRunner.cancelTask(loadTask);
        // Null when onPause runs before onViewCreated has bound the views.
        if (batteryGauge != null) {
            // Detached so gauge changes do not trigger refreshBattery while paused. onResume sets
            // it again.
            batteryGauge.viewChangeObserver = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the register call in onStart. TextEvents that a refreshBattery thread posts
        // after this point reach no handler in this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls the onEventMainThread methods on the main thread, chosen by parameter type,
     * while the fragment is registered between onStart and onStop.
     */
    public void onEventMainThread(final LicenseEvent event) {
        refreshList();
    }

    public void onEventMainThread(final CheckPurchasesDoneEvent event) {
        refreshList();
    }

    private void refreshList() {
        // ProfileManager may reapply the current profile after a license or purchase change,
        // before the rows redraw.
        ProfileManager.applyCurrentProfileIfNeeded();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(final ProfileChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onHeaderScrolled(final int scrollY) {
        // Example: with headerOffset 16 and scrollY 100, offsetY is 84, and a scrollY of 10 gives
        // 0. The cap is the gauge height minus the summary height, e.g. 300 - 120 = 180. So the
        // summary follows the scroll but never slides past the bottom of the gauge.
        float offsetY = Math.max(0, scrollY - headerOffset);
        float viewHeight = batteryGauge.getHeight() - summaryLayout.getHeight();
        if (offsetY > viewHeight) {
            offsetY = viewHeight;
        }
        summaryLayout.setTranslationY(offsetY);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_add_profile:
                // Creating a custom profile needs a license. Without one the upgrade screen opens
                // and nothing is stored.
                if (LicenseManager.hasAnyLicense()) {
                    final ProfileInfo newProfile = ProfileManager.createCustomProfile(getActivity());
                    // insert writes the new row id into newProfile, so the list row and the editor
                    // both get the stored id.
                    ProfileDao.insert(newProfile);
                    adapter.profiles.add(newProfile);
                    // Appended at the end, not at its profileOrder position. The next reload in
                    // onResume sorts it into place.
                    adapter.notifyItemInserted(adapter.profiles.size() - 1);
                    Analytics.trackEventWithSection(AnalyticsEvents.buttonClick, "Custom Profile Created");
                    openEditor(newProfile);
                } else {
                    showUpgradePrompt(UpgradeBatteryActivity.Source.ADD_PROFILE_BUTTON);
                }
                break;
            case R.id.btn_see_running_apps:
                Analytics.trackEventWithSection(AnalyticsEvents.showScreen, showBatteryStats ? "Battery Stats" : "Running Apps");
                ActivityNav.launch(getActivity(), showBatteryStats ? AppsUsageActivity.class : RunningAppsActivity.class, 0);
                break;
        }
    }

    @Override
    public final void onProfileClick(final ProfileInfo profile) {
        // Profiles that isAutoApplicable accepts open the upgrade prompt instead of the editor.
        if (ProfileManager.isAutoApplicable(profile)) {
            showUpgradePrompt(UpgradeBatteryActivity.Source.CUSTOM_PROFILE_LIST_ITEM);
        } else {
            openEditor(profile);
        }
    }

    @Override
    public final void onProfileToggled(final ProfileInfo profile, final SwitchCompat toggle) {
        final boolean isActivate = toggle.isChecked();
        final BaseActivity activity = (BaseActivity) getActivity();
        // Without permission to write system settings, the permission request starts and the
        // switch is flipped back, so it shows the state before the tap.
        if (!PermissionUtils.canWriteSystemSettings(activity)) {
            PermissionUtils.requestWriteSettings(activity);
            toggle.setChecked(!isActivate);
        } else {
            // With no active profile, syncInvisibleProfile runs before the toggled profile is
            // handled.
            if (!ProfileManager.hasActiveProfile()) {
                ProfileManager.syncInvisibleProfile();
            }

            // Such profiles can't be switched on here. The switch is forced off, and the profile
            // goes to updateInvisibleProfile before the upgrade prompt opens.
            if (ProfileManager.isAutoApplicable(profile)) {
                toggle.setChecked(false);
                ProfileManager.updateInvisibleProfile(profile);
                showUpgradePrompt(UpgradeBatteryActivity.Source.CUSTOM_PROFILE_LIST_ITEM);
            } else {
                if (isActivate) {
                    ProfileManager.reportProfileActivation(profile, "Battery Fragment");
                    ProfileManager.activateProfile(profile);
                    RateMeHelper.incrementUserInteractions(getContext());
                    // The rate dialog is only shown when shouldShowRateDialog agrees and the
                    // activity is not finishing.
                    if (RateMeHelper.shouldShowRateDialog(activity) && !activity.isFinishing()) {
                        RateMeHelper.showRateDialog(activity, R.string.rate_profile_export);
                    }
                } else {
                    // Switching a profile off hands it to updateInvisibleProfile rather than
                    // removing any setting directly.
                    ProfileManager.updateInvisibleProfile(profile);
                }
                // Refreshed after either change, so the level and remaining-time text reflect the
                // settings now applied.
                refreshBattery();
            }
        }
    }

    private void showUpgradePrompt(final UpgradeBatteryActivity.Source source) {
        startActivity(UpgradeBatteryActivity.createIntent(getActivity(), source));
    }

    private void setEmptyVisible(final boolean visible) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void openEditor(final ProfileInfo profile) {
        final Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        // EditProfileActivity reads the profile under this key. putExtra with an object compiles
        // only if ProfileInfo is Parcelable or Serializable.
        intent.putExtra("extras_selected_profile", profile);
        startActivity(intent);
    }

    /**
     * Two custom profiles sort by id, lower first. Any other pair sorts by getSortOrder of the
     * type: EVERYDAY_MODE 1, EMERGENCY_MODE 2, BATTERY_SAVER 3, any other mode 4. Example:
     * EVERYDAY_MODE against BATTERY_SAVER gives 1 - 3 = -2, so the everyday profile comes first.
     */
    static final Comparator<ProfileInfo> profileOrder = new Comparator<ProfileInfo>() {

        @Override
        public final int compare(final ProfileInfo lhs, final ProfileInfo rhs) {
            if (lhs.isCustom() && rhs.isCustom()) {
                return lhs.getId() - rhs.getId();
            }

            return getSortOrder(lhs.type) - getSortOrder(rhs.type);
        }

        private int getSortOrder(final PowerMode type) {
            switch (type) {
                case EVERYDAY_MODE:
                    return 1;
                case EMERGENCY_MODE:
                    return 2;
                case BATTERY_SAVER:
                    return 3;
                default:
                    return 4;
            }
        }
    };

    /**
     * Receives the text posted by refreshBattery's worker thread. EventBus delivers it on the main
     * thread, so statusText can be set directly.
     */
    public void onEventMainThread(TextEvent event) {
        statusText.setText(String.format(getString(R.string.remaining_time_message), event.text));
    }
}
