/*
 * Privacy cleaner fragment with three check boxes, each persisted through PreferenceDefaults, plus
 * a list of PmEntry apps loaded by PmEntryLoadTask. Clean acts on each checked box. The clipboard
 * and the browser history are cleared directly, while the call log goes through a permission
 * request handled in onRequestPermissionsResult. showCounts refreshes the item counts after these
 * steps.
 */
package com.brarilia.optimizer.pm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.pm.model.PmEntry;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.BrowserHistory;
import unnamed.CleaningUtils;
import unnamed.FormatUtils;
import unnamed.PermissionUtils;
import unnamed.PmEntryLoadTask;
import unnamed.PmEntryState;
import unnamed.PreferenceDefaults;
import unnamed.SettingsHelper;

/**
 * Private data: clears the clipboard, the call log and (where the platform allows) the browser history, each when its
 * row is checked; lists the installed apps whose private data must be cleaned by hand.
 */
public class PrivacyManagerFragment extends Fragment {
    /**
     * Holds the loaded entries and whether any were found. entries stays null until the load
     * returns, which the adapter treats as an empty list.
     */
    private final PmEntryState state = new PmEntryState();
    private final EntryAdapter adapter = new EntryAdapter();
    private CheckBox clipboardBox;
    private CheckBox callLogBox;
    private CheckBox browserBox;
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_privacy_manager, container, false);
        clipboardBox = bindCheckBox(R.id.app_checkbox_clipboard_data, "pref_clean_clip_board");
        callLogBox = bindCheckBox(R.id.app_checkbox_call_logs, "pref_clean_call_logs");
        browserBox = bindCheckBox(R.id.app_checkbox_browser_history, "pref_clean_browser_history");
        root.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clean();
            }
        });
        ListView list = root.findViewById(R.id.layout_manual_clean_apps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsHelper.openAppDetails(getActivity(), adapter.getItem(position).getApplication().packageName);
            }
        });
        showCounts();
        new PmEntryLoadTask(getContext(), new PmEntryLoadTask.Listener() {
            @Override
            public void onResult(List<PmEntry> pmEntries) {
                state.entries = pmEntries;
                // The manual-clean heading shows only when at least one entry was found.
                state.enabled = !pmEntries.isEmpty();
                root.findViewById(R.id.text_clean_cache_manually).setVisibility(state.enabled ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        }).start();
        return root;
    }

    private CheckBox bindCheckBox(int id, final String key) {
        CheckBox box = root.findViewById(id);
        // Each box starts from its stored preference and writes every change back under the same
        // key.
        box.setChecked(PreferenceDefaults.getPreference(getContext(), key));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                PreferenceDefaults.setPreference(getContext(), key, isChecked);
            }
        });
        return box;
    }

    private void showCounts() {
        Context context = getContext();
        ((TextView) root.findViewById(R.id.text_status_number_clipboard_data))
                .setText(itemCount(CleaningUtils.getClipboardItemCount(context)));
        // Without READ_CALL_LOG, the call-log count is left as it was instead of being queried.
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
            ((TextView) root.findViewById(R.id.text_status_number_call_logs))
                    .setText(itemCount(CleaningUtils.getCallLogCount(context)));
        }
        ((TextView) root.findViewById(R.id.text_status_number_browser_history)).setText(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? itemCount(BrowserHistory.getHistoryCount(context.getContentResolver()))
                : getString(R.string.not_available));
    }

    private String itemCount(int count) {
        // The count both picks the plural form and fills the format argument.
        return getResources().getQuantityString(R.plurals.items_count, count, count);
    }

    /**
     * The call-log permission that Clean asked for (through the activity, which hands the result on): when granted,
     * the call log is deleted as Clean would have done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked and the request code is ignored. An empty result from a
        // cancelled request deletes nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CleaningUtils.deleteCallLogs(getContext());
            showCounts();
        }
    }

    private void clean() {
        if (clipboardBox.isChecked()) {
            CleaningUtils.clearClipboard(getContext());
        }
        if (browserBox.isChecked()) {
            BrowserHistory.clearBrowserHistory(getContext());
        }
        if (callLogBox.isChecked()) {
            // Casts to BaseActivity, so the hosting activity must be one. The permission result
            // that the activity passes on arrives in onRequestPermissionsResult.
            CleaningUtils.requestPermissionAndDeleteCallLogs((BaseActivity) getActivity());
        }
        // Counts refresh at once; a call-log deletion that waits on the permission refreshes them
        // again when it is granted.
        showCounts();
    }

    private final class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return state.entries == null ? 0 : state.entries.size();
        }

        @Override
        public PmEntry getItem(int position) {
            return state.entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cleaning_row, parent, false);
                // Rows here have no check box or uninstall button. They only show the app and its
                // data types joined into one text.
                view.findViewById(R.id.app_checkbox).setVisibility(View.GONE);
                view.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
            }
            PmEntry entry = getItem(position);
            ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(entry.getApplication().icon);
            ((TextView) view.findViewById(R.id.app_name)).setText(entry.getApplication().label);
            ((TextView) view.findViewById(R.id.text_group_name)).setText(FormatUtils.join(entry.getDataType()));
            return view;
        }
    }
}
