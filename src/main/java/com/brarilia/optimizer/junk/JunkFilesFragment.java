/*
 * Storage cleaner fragment. Once write permission is granted, it starts four scan tasks under one
 * TaskTracker. Each task reports progress into its own slot of a shared ScanProgress array and
 * adds its CacheEntry results to entries. When the tracker reports that every task has finished,
 * the list is sorted and the totals and adapter refresh. The row check boxes toggle
 * CacheEntry.selected, and clean deletes the selected entries, then drops them from the list.
 */
package com.brarilia.optimizer.junk;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilia.optimizer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ApkScanTask;
import unnamed.AppStorageUtils;
import unnamed.CacheEntry;
import unnamed.CacheCleanTask;
import unnamed.ExternalStorageScanTask;
import unnamed.FormatUtils;
import unnamed.FreeStorageTask;
import unnamed.ResultListener;
import unnamed.ScanProgress;
import unnamed.SystemCacheScanTask;
import unnamed.TaskTracker;
import unnamed.TaskTrackerListener;
import unnamed.UserCacheScanTask;

/**
 * Clean storage: scans app caches, the system cache (where the platform allows), large files and obsolete APKs,
 * lists them with their sizes and deletes the selected ones.
 */
public class JunkFilesFragment extends Fragment {
    /**
     * Shared by the scan listeners, the adapter and clean. It is cleared at the start of each scan
     * and shrinks only by the removal of cleaned entries.
     */
    private final List<CacheEntry> entries = new ArrayList<>();
    private final EntryAdapter adapter = new EntryAdapter();
    /**
     * The tracker of the latest scan, kept so that onDestroy can cancel its tasks.
     */
    private TaskTracker tracker;
    private TextView statusText;
    private TextView selectedText;
    private View progressBar;
    private Button cleanButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_junk_files, container, false);
        statusText = v.findViewById(R.id.text_progress_status);
        selectedText = v.findViewById(R.id.text_to_be_cleaned);
        progressBar = v.findViewById(R.id.progress_bar);
        cleanButton = v.findViewById(R.id.btn_clear);
        ((ListView) v.findViewById(R.id.apps_list)).setAdapter(adapter);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clean();
            }
        });
        // Scans at once when requestWriteStoragePermission returns true. Otherwise the scan waits
        // for onRequestPermissionsResult.
        if (AppStorageUtils.requestWriteStoragePermission(this, 0)) {
            scan();
        }
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is accepted and only the first result is checked. An empty result, as
        // from a cancelled request, starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tracker != null) {
            tracker.cancelAll();
        }
    }

    private void scan() {
        entries.clear();
        statusText.setText(R.string.scan_in_progress);
        progressBar.setVisibility(View.VISIBLE);
        // One slot per task, indexed 0 to 3 in the order the tasks are added below. A null slot is
        // a task that has not reported yet.
        final ScanProgress[] stages = new ScanProgress[4];
        tracker = new TaskTracker(new TaskTrackerListener() {
            @Override
            public void onAllTasksFinished() {
                // Sorting is done once, after every task has added its entries, using CacheEntry's
                // natural ordering.
                Collections.sort(entries);
                progressBar.setVisibility(View.GONE);
                showTotals();
            }
        });
        tracker.addTask(new UserCacheScanTask(new UserCacheScanTask.Listener() {
            public void onProgress(ScanProgress progress) {
                showProgress(stages, 0, progress);
            }

            public void onResult(List<CacheEntry> results) {
                addAll(results);
            }
        }));
        tracker.addTask(new SystemCacheScanTask(getContext(), new SystemCacheScanTask.Listener() {
            public void onProgress(ScanProgress progress) {
                showProgress(stages, 1, progress);
            }

            public void onEntry(CacheEntry entry) {
                // Unlike the other tasks, this one delivers single entries. A null entry, or one
                // with no groups, is left out of the list.
                if (entry != null && !entry.groups.isEmpty()) {
                    entries.add(entry);
                }
            }
        }));
        tracker.addTask(new ExternalStorageScanTask(getContext(), new ExternalStorageScanTask.Listener() {
            public void onProgress(ScanProgress progress) {
                showProgress(stages, 2, progress);
            }

            public void onResult(List<CacheEntry> items) {
                addAll(items);
            }
        }));
        tracker.addTask(new ApkScanTask(getContext(), new ApkScanTask.Listener() {
            public void onProgress(ScanProgress progress) {
                showProgress(stages, 3, progress);
            }

            public void onResult(List<CacheEntry> results) {
                addAll(results);
            }
        }));
        tracker.executeAll();
    }

    private void addAll(List<CacheEntry> results) {
        // A null result list adds nothing instead of failing.
        if (results != null) {
            entries.addAll(results);
        }
    }

    private void showProgress(ScanProgress[] stages, int index, ScanProgress progress) {
        // Each stage's latest progress replaces its slot rather than adding to it, so the text is
        // the sum of the four latest sizes. For example, slots holding 1000 and 500, with two
        // still null, show 1500.
        stages[index] = progress;
        long found = 0;
        for (ScanProgress stage : stages) {
            found += stage == null ? 0 : stage.size;
        }
        statusText.setText(getString(R.string.scan_found, FormatUtils.formatSize(found)));
    }

    /**
     * Sums every entry's size as found and only the selected entries as to be cleaned. The clean
     * button is enabled only when the selected sum is positive.
     */
    private void showTotals() {
        long found = 0;
        long selected = 0;
        for (CacheEntry entry : entries) {
            found += entry.getTotalSize();
            selected += entry.selected ? entry.getTotalSize() : 0;
        }
        statusText.setText(getString(R.string.scan_found, FormatUtils.formatSize(found)));
        selectedText.setText(getString(R.string.to_be_cleaned, FormatUtils.formatSize(selected)));
        cleanButton.setEnabled(selected > 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the files of the selected entries; a selected system-cache entry asks the platform to trim all caches.
     */
    private void clean() {
        // Disabled at once so that a second tap cannot start another clean. showTotals re-enables
        // it after the result if anything is still selected.
        cleanButton.setEnabled(false);
        // A snapshot of the selected entries, so that checks changed during cleaning do not change
        // what is removed afterwards.
        final List<CacheEntry> selected = new ArrayList<>();
        for (CacheEntry entry : entries) {
            if (entry.selected) {
                selected.add(entry);
            }
        }
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScanProgress progress) {
                // The result can arrive after the fragment has been detached, when getString and
                // the views are not usable, so it is ignored then.
                if (!isAdded()) {
                    return;
                }
                // Removes the snapshot from the list and recomputes the totals, which also
                // refreshes the adapter. The status line is then overwritten with the cleaned size
                // from the result.
                entries.removeAll(selected);
                showTotals();
                statusText.setText(getString(R.string.cleaned_total, FormatUtils.formatSize(progress.size)));
            }
        };
        for (CacheEntry entry : selected) {
            // A system-cache entry also starts a FreeStorageTask for that entry's total size, with
            // no listener. The entry still goes to CacheCleanTask below along with the rest.
            if (entry.category == CacheEntry.Category.SYSTEM_CACHE) {
                new FreeStorageTask(getContext(), entry.getTotalSize(), null).start();
            }
        }
        new CacheCleanTask(getContext(), selected, listener).start();
    }

    private final class EntryAdapter extends BaseAdapter {
        /**
         * One listener shared by all rows; the row position is read from the check box tag that
         * getView sets.
         */
        private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                getItem((Integer) button.getTag()).selected = isChecked;
                showTotals();
            }
        };

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public CacheEntry getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cleaning_row, parent, false);
                view.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
            }
            CacheEntry entry = getItem(position);
            CheckBox checkBox = view.findViewById(R.id.app_checkbox);
            // The listener is removed before setChecked. Otherwise a recycled row's box would fire
            // it with its old tag and write this state onto the previous position.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(entry.selected);
            checkBox.setTag(position);
            checkBox.setOnCheckedChangeListener(checkListener);
            ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(entry.appInfo == null ? null : entry.appInfo.icon);
            ((TextView) view.findViewById(R.id.app_name)).setText(entry.appInfo == null ? null : entry.appInfo.label);
            ((TextView) view.findViewById(R.id.text_group_name)).setText(entry.category.getLabelRes());
            ((TextView) view.findViewById(R.id.text_app_size)).setText(FormatUtils.formatSize(entry.getTotalSize()));
            return view;
        }
    }
}
