/*
 * Shows installed apps in an expandable list and tracks which ones the user checks. It reports
 * their package names through the StoppableAppsActivity methods. On each resume it does one of two
 * things: on a pre-Oreo Lollipop-or-later device without usage-stats permission, it swaps the
 * content for a UsageAccessFragment; otherwise it starts a LoadAppsTask. The task builds AppGroup
 * lists in the background. Its onPostExecute attaches the list view, carries checked state over by
 * package name, replaces the adapter's groups and expands every group. Before each new load and in
 * onPause, the previous task is passed to TaskRunner.cancelTask.
 */
package com.brarilia.optimizer.batterydoctor.activities;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;

import com.brarilia.optimizer.batterydoctor.adapters.RunningAppsAdapter;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AndroidVersion;
import unnamed.AppGroup;
import unnamed.PackageUtils;
import unnamed.SettingsHelper;
import unnamed.TaskRunner;
import unnamed.UsageAccessFragment;
import android.support.v4.content.ContextCompat;
import com.brarilia.optimizer.R;

public class RunningAppsActivity extends StoppableAppsActivity implements RunningAppsAdapter.OnAppClickListener {

    /**
     * Created along with the activity, with the activity as its click listener. The adapter holds
     * the groups and the checked state, and LoadAppsTask writes to it through activity.adapter.
     */
    private RunningAppsAdapter adapter = new RunningAppsAdapter(this);
    private AsyncTask<Void, Void, List<AppGroup>> loadTask;
    /**
     * Built in setupViews but not placed in mContentLayout until the first load result arrives.
     */
    private ExpandableListView listView;

    @Override
    protected final void setupViews() {
        super.setupViews();

        mTitle.setText(R.string.running_apps);

        listView = new ExpandableListView(this);
        // onPostExecute looks this tag up in mContentLayout to tell whether the list is already
        // attached.
        listView.setTag("tag_list_view");
        listView.setAdapter(adapter);
        listView.setChildDivider(ContextCompat.getDrawable(this, R.color.am_color_bg));
        listView.setGroupIndicator(null);
        // Prevent collapsing
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The permission matters only on pre-Oreo Lollipop-or-later devices, the case that builds
        // a running group. From Oreo on, the load lists installed apps only and needs no usage
        // stats.
        boolean lollipopUsageDetection =
                AndroidVersion.isBeforeOreo()
                        && PackageUtils.isLollipopOrLater()
                        && !PackageUtils.hasUsageStatsPermission(this);

        if (lollipopUsageDetection) {
            // Removes the list if it was attached. After permission is granted, the next onResume
            // loads again, and onPostExecute re-adds the list because the tag is no longer found.
            mContentLayout.removeAllViews();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.am_activity_content, new UsageAccessFragment())
                    .commit();
        } else {
            TaskRunner.cancelTask(loadTask);
            loadTask = new LoadAppsTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        TaskRunner.cancelTask(loadTask);
    }

    @Override
    public final void selectAllApps() {
        adapter.setAllChecked(true);
    }

    @Override
    public final void deselectAllApps() {
        adapter.setAllChecked(false);
    }

    @Override
    public final boolean hasSelectedApps() {
        // Passes true, so a selection made up only of system apps counts as no selection here.
        return !getSelectedPackages(true).isEmpty();
    }

    @Override
    public final List<String> getSelectedPackages(boolean skipSystemApps) {
        return adapter.getCheckedPackageNames(skipSystemApps);
    }

    @Override
    public final void onAppClick(String packageName) {
        SettingsHelper.openAppDetails(this, packageName);
    }

    static final class LoadAppsTask extends AsyncTask<Void, Void, List<AppGroup>> {

        /**
         * A weak reference, so a pending task does not keep the activity alive. Both callbacks
         * re-check for null and for isFinishing before touching it.
         */
        private WeakReference<RunningAppsActivity> activityRef;

        LoadAppsTask(RunningAppsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<AppGroup> doInBackground(Void[] voids) {
            RunningAppsActivity activity = activityRef.get();
            // When the activity is gone or finishing, the task returns null instead of groups.
            if (activity != null && !activity.isFinishing()) {
                Comparator<AmApplicationInfo> comparator =
                        PackageUtils.getLabelComparator();
                List<AppGroup> groups = new ArrayList<AppGroup>();
                // Before Oreo there are two groups: the running apps, then the installed apps that
                // are not running. Each group is sorted by the label comparator.
                if (AndroidVersion.isBeforeOreo()) {
                    List<AmApplicationInfo> allApps =
                            PackageUtils.getInstalledApps();
                    Map<String, AmApplicationInfo> notRunningApps =
                            new HashMap<String, AmApplicationInfo>();
                    // Keyed by packageName. Apps sharing a packageName collapse to the last one, and removing a
                    // running app's packageName leaves the installed apps that are not running.
                    for (AmApplicationInfo app : allApps) {
                        notRunningApps.put(app.packageName, app);
                    }
                    List<AmApplicationInfo> runningApps =
                            PackageUtils.getRunningApps();
                    // A running entry whose packageName is not among installed apps is still listed in the
                    // running group.
                    for (AmApplicationInfo app : runningApps) {
                        notRunningApps.remove(app.packageName);
                    }
                    List<AmApplicationInfo> notRunningAppsList =
                            new ArrayList<AmApplicationInfo>(notRunningApps.values());
                    // Sorts in place, so the list returned by getRunningApps must be mutable.
                    Collections.sort(runningApps, comparator);
                    Collections.sort(notRunningAppsList, comparator);
                    String title = activity.getString(R.string.amp_up_running_apps);
                    String summary = activity.getString(R.string.running_apps_subtitle);
                    String groupTitle = activity.getString(R.string.not_running_apps);
                    groups.add(new AppGroup(title, summary, runningApps));
                    // The not-running group has a null summary.
                    groups.add(new AppGroup(groupTitle, null, notRunningAppsList));
                } else {
                    // From Oreo on there is no running split: one group holds every installed app,
                    // sorted by label.
                    List<AmApplicationInfo> allApps =
                            PackageUtils.getInstalledApps();
                    Collections.sort(allApps, comparator);
                    String groupTitle = activity.getString(R.string.am_apps);
                    groups.add(new AppGroup(groupTitle, null, allApps));
                }
                return groups;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AppGroup> groups) {
            final RunningAppsActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Adds the list only on the first result, or after the usage-access screen had
                // cleared the content.
                View custom = activity.mContentLayout.findViewWithTag("tag_list_view");
                if (custom == null) {
                    activity.mContentLayout.removeAllViews();
                    activity.mContentLayout.addView(activity.listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                RunningAppsAdapter adapter = activity.adapter;
                // Snapshots the checked names before the groups are replaced. New entries whose
                // packageName is among them get checked set to true, so a reload keeps the selection.
                Set<String> oldCheckedPackages =
                        new HashSet<String>(adapter.getCheckedPackageNames(false));
                // Keep the previous selection across reloads
                if (!oldCheckedPackages.isEmpty()) {
                    for (AppGroup group : groups) {
                        for (AmApplicationInfo app : group.apps) {
                            if (oldCheckedPackages.contains(app.packageName)) {
                                app.checked = true;
                            }
                        }
                    }
                }
                // Replaces the groups instead of merging them, so apps that disappeared since the
                // last load drop out of the list.
                adapter.groups.clear();
                if (groups != null) {
                    adapter.groups.addAll(groups);
                }
                adapter.notifyDataSetChanged();
                // Every group is expanded after each load, because group clicks are consumed and
                // the user has no other way to expand one.
                for (int i = 0; i < activity.adapter.getGroupCount(); ++i) {
                    activity.listView.expandGroup(i);
                }
            }
        }
    }
}
