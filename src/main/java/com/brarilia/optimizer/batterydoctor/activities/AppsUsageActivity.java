package com.brarilia.optimizer.batterydoctor.activities;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.brarilia.optimizer.batterydoctor.model.AppUsageInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUsageAdapter;
import unnamed.BatteryUsageTracker;
import unnamed.BatteryUtils;
import unnamed.SettingsHelper;
import unnamed.TaskRunner;
import com.brarilia.optimizer.R;

/**
 * Lists per-app usage and lets the user pick apps. The selection lives in the adapter's
 * checkedPositions, keyed by list position rather than by package, and each reload clears it.
 */
@Deprecated
public class AppsUsageActivity extends StoppableAppsActivity implements AppUsageAdapter.OnAppSelectedListener {

    LinearLayout emptyView;

    AppUsageAdapter adapter;

    private RecyclerView recyclerView;
    private AsyncTask<Void, Void, List<AppUsageInfo>> loadTask;

    @Override
    protected final void setupViews() {
        super.setupViews();

        mTitle.setText(R.string.amp_up_scanner_title);

        View view = getLayoutInflater().inflate(R.layout.amp_up_bd_content, null);
        mContentLayout.addView(view);

        emptyView = mContentLayout.findViewById(R.id.empty_view);

        recyclerView = mContentLayout.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppUsageAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels a load left over from an earlier resume, so two results cannot both reach the
        // adapter.
        TaskRunner.cancelTask(loadTask);

        loadTask = new AsyncTask<Void, Void, List<AppUsageInfo>>() {

            @Override
            protected List<AppUsageInfo> doInBackground(Void[] voids) {
                return BatteryUsageTracker.getAppUsageList();
            }

            @Override
            protected void onPostExecute(List<AppUsageInfo> list) {
                // The empty view follows only the charging state. The list is refilled with the
                // result either way.
                if (BatteryUtils.isCharging()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Replaces the items instead of merging them, so each resume shows a fresh
                // snapshot. The position-keyed selection would point at other apps in it, so it
                // is cleared too.
                adapter.apps.clear();
                adapter.checkedPositions.clear();
                adapter.apps.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        TaskRunner.cancelTask(loadTask);
    }

    @Override
    public final void onAppSelected(AppUsageInfo appUsageInfo) {
        SettingsHelper.openAppDetails(this, appUsageInfo.getPackageName());
    }

    @Override
    public final void selectAllApps() {
        // Marks only the positions present now. Rows added by a later load start unmarked.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            adapter.checkedPositions.put(position, true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void deselectAllApps() {
        // Removes every entry, checked or not.
        adapter.checkedPositions.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean hasSelectedApps() {
        // An entry can hold false once its app is unchecked, so only a true one counts.
        return adapter.checkedPositions.indexOfValue(true) >= 0;
    }

    @Override
    public final List<String> getSelectedPackages(boolean skipSystemApps) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.checkedPositions.size(); i++) {
            // An entry can hold false, so the value is checked and not just the key.
            boolean checked = adapter.checkedPositions.valueAt(i);
            int position = adapter.checkedPositions.keyAt(i);
            if (checked) {
                AppUsageInfo info = adapter.getItemAt(position);
                // With skipSystemApps false, every checked app is returned. With true, system apps
                // are left out.
                if (!skipSystemApps || !SettingsHelper.isSystemApp(info.getPackageName())) {
                    packages.add(info.getPackageName());
                }
            }
        }
        return packages;
    }
}
