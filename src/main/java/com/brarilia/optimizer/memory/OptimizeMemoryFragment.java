/*
 * Memory booster fragment. It shows used versus total memory, loads the app list off the main
 * thread with ignored packages removed, and kills the checked apps' processes on request. Loading
 * and killing each run as an AsyncTask through TaskRunner using the application context. Their
 * onPostExecute touches the views only while the fragment is added.
 */
package com.brarilia.optimizer.memory;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.util.Iterator;
import java.util.List;

import unnamed.AppListAdapter;
import unnamed.AppPreferences;
import unnamed.FormatUtils;
import unnamed.MemoryInfoUtils;
import unnamed.PackageUtils;
import unnamed.TaskRunner;

/**
 * Clean memory: shows the RAM gauge, lists the running apps (from Android 8 the installed non-system apps) except
 * those on the ignore list, and kills the selected ones.
 */
public class OptimizeMemoryFragment extends Fragment {
    private AppListAdapter adapter;
    private ProgressBar meter;
    private TextView statusText;
    private View progressBar;
    private Button boostButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_optimize_memory, container, false);
        meter = v.findViewById(R.id.used_meter);
        statusText = v.findViewById(R.id.text_progress_status);
        progressBar = v.findViewById(R.id.progress_bar);
        boostButton = v.findViewById(R.id.btn_boost);
        adapter = new AppListAdapter(getContext()) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = inflater.inflate(R.layout.item_cleaning_row, parent, false);
                    view.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
                }
                AmApplicationInfo app = getItem(position);
                CheckBox checkBox = view.findViewById(R.id.app_checkbox);
                // The listener is detached while the box is set from app.selected, so that a
                // recycled row does not report this value for its previous position. checkListener
                // comes from AppListAdapter.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(app.selected);
                checkBox.setTag(position);
                checkBox.setOnCheckedChangeListener(checkListener);
                ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
                ((TextView) view.findViewById(R.id.app_name)).setText(app.appName);
                ((TextView) view.findViewById(R.id.text_app_size)).setText(app.memorySize > 0 ? FormatUtils.formatSize(app.memorySize) : null);
                return view;
            }
        };
        ((ListView) v.findViewById(R.id.apps_list)).setAdapter(adapter);
        v.findViewById(R.id.text_select_all).setOnClickListener(new SelectClick(true));
        v.findViewById(R.id.text_select_none).setOnClickListener(new SelectClick(false));
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boost();
            }
        });
        showMemory();
        loadApps();
        return v;
    }

    private void showMemory() {
        long total = MemoryInfoUtils.getTotalMemory();
        long used = total - MemoryInfoUtils.getAvailableMemory();
        // Percentage of memory used, computed in long before the cast; a zero total gives 0
        // instead of dividing by zero. For example, a total of 4000 with 1000 available gives 3000
        // used and a reading of 75.
        meter.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
        statusText.setText(getString(R.string.memory_used, FormatUtils.formatSize(used), FormatUtils.formatSize(total)));
    }

    private void loadApps() {
        // The application context is taken here on the main thread, so the background work does
        // not depend on the fragment staying attached.
        final Context context = getContext().getApplicationContext();
        TaskRunner.executeTask(new AsyncTask<Object, Void, List<AmApplicationInfo>>() {
            @Override
            protected List<AmApplicationInfo> doInBackground(Object... params) {
                List<AmApplicationInfo> apps = MemoryInfoUtils.getInstalledApps();
                // Any app whose package name is on the stored ignore list is dropped before the
                // list reaches the adapter.
                List<String> ignored = AppPreferences.getStringList(context, AppPreferences.PrefsFile.IGNORE_LIST,
                        "key_ignore_list_package_names");
                for (Iterator<AmApplicationInfo> it = apps.iterator(); it.hasNext(); ) {
                    if (ignored.contains(it.next().packageName)) {
                        it.remove();
                    }
                }
                return apps;
            }

            @Override
            protected void onPostExecute(List<AmApplicationInfo> apps) {
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(apps, true);
                    boostButton.setEnabled(true);
                }
            }
        });
    }

    private void boost() {
        boostButton.setEnabled(false);
        final Context context = getContext().getApplicationContext();
        // The checked items are captured before the task starts, and these same objects are later
        // removed from adapter.items.
        final List<AmApplicationInfo> selected = adapter.getCheckedItems();
        TaskRunner.executeTask(new AsyncTask<Object, Void, Long>() {
            @Override
            protected Long doInBackground(Object... params) {
                // The returned Long is shown as the freed size once the task finishes.
                return PackageUtils.killProcesses(context, selected);
            }

            @Override
            protected void onPostExecute(Long freed) {
                if (isAdded()) {
                    adapter.items.removeAll(selected);
                    adapter.notifyDataSetChanged();
                    // showMemory writes the status text first and it is then replaced by the freed
                    // size, while the meter keeps the new reading.
                    showMemory();
                    statusText.setText(getString(R.string.cleaned_total, FormatUtils.formatSize(freed)));
                    boostButton.setEnabled(true);
                }
            }
        });
    }

    private final class SelectClick implements View.OnClickListener {
        private final boolean select;

        SelectClick(boolean select) {
            this.select = select;
        }

        @Override
        public void onClick(View view) {
            // Sets selected on every item currently in the adapter, then redraws all rows once.
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.getItem(i).selected = select;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
