/*
 * onCreateView inflates the list, builds an adapter whose rows show icon, name, version and size,
 * and starts loadApps. loadApps shows the spinner and gathers the installed apps and their total
 * sizes in an AsyncTask. It then hands the list to the adapter on the main thread. The uninstall
 * button opens the system delete screen for a result. When that screen closes, the list is loaded
 * again so that removed apps disappear.
 */
package com.brarilia.optimizer.appmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.util.List;

import unnamed.AppListAdapter;
import unnamed.AppStorageUtils;
import unnamed.FormatUtils;
import unnamed.PackageUtils;
import unnamed.SettingsHelper;
import unnamed.TaskRunner;

/**
 * Apps manager: lists the installed apps with their sizes; a row opens the app's system details, its button asks the
 * system to uninstall the app.
 */
public class AppManagerFragment extends Fragment {
    /**
     * onActivityResult checks for this code before it reloads the list.
     */
    private static final int REQUEST_UNINSTALL = 1;
    private AppListAdapter adapter;
    private View progressBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_manager, container, false);
        progressBar = v.findViewById(R.id.progress_bar);
        // The anonymous adapter overrides getView so that rows reuse the cleaning-row layout.
        adapter = new AppListAdapter(getContext()) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled rows skip inflation. The checkbox is hidden once, when the row is
                // inflated, and stays hidden on every reuse.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_cleaning_row, parent, false);
                    view.findViewById(R.id.app_checkbox).setVisibility(View.GONE);
                }
                // app is final because the click listener captures it.
                final AmApplicationInfo app = getItem(position);
                ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
                ((TextView) view.findViewById(R.id.app_name)).setText(app.appName);
                ((TextView) view.findViewById(R.id.text_group_name)).setText(app.versionName);
                ((TextView) view.findViewById(R.id.text_app_size)).setText(FormatUtils.formatSize(app.dataSize));
                // The listener is replaced on every bind, so a recycled row's button uninstalls
                // the app it shows now, not the one it showed first.
                view.findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        // The "package:" URI names the app for the system uninstall screen.
                        // Because the fragment's own startActivityForResult is used, the result
                        // comes back to this fragment's onActivityResult.
                        startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)), REQUEST_UNINSTALL);
                    }
                });
                return view;
            }
        };
        ListView list = v.findViewById(R.id.apps_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsHelper.openAppDetails(getActivity(), adapter.getItem(position).packageName);
            }
        });
        loadApps();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the list reloads whether or not the app was actually
        // removed.
        if (requestCode == REQUEST_UNINSTALL) {
            loadApps();
        }
    }

    /**
     * The sizes are measured off the main thread: each one may wait for the package manager.
     */
    private void loadApps() {
        // The spinner is hidden again only in onPostExecute.
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.executeTask(new AsyncTask<Object, Void, List<AmApplicationInfo>>() {
            @Override
            protected List<AmApplicationInfo> doInBackground(Object... params) {
                // This runs on a worker thread, which takes the package manager calls off the main
                // thread.
                List<AmApplicationInfo> apps = PackageUtils.getInstalledApps();
                for (AmApplicationInfo app : apps) {
                    // Each size is filled into its object before the list leaves the worker
                    // thread.
                    app.dataSize = AppStorageUtils.getTotalSize(app);
                }
                return apps;
            }

            @Override
            protected void onPostExecute(List<AmApplicationInfo> apps) {
                // If the fragment was detached while the task ran, the result is dropped and the
                // views are left as they are.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(apps, false);
                }
            }
        });
    }
}
