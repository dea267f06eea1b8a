/*
 * Feeds a two-level expandable list in which each AppGroup in groups is a section and each
 * AmApplicationInfo in its apps list is one app row. The checked state is kept on the
 * AmApplicationInfo objects, not on the views: row checkboxes write it, setAllChecked overwrites
 * it for every app, and getCheckedPackageNames reads it back. Group and row views are recycled
 * through holders stored as view tags, so every bind call resets each view it touches. Tapping
 * anywhere on an app row passes that app's package name to the listener given at construction.
 */
package com.brarilia.optimizer.batterydoctor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.model.AmApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppGroup;
import unnamed.PackageUtils;
import unnamed.SettingsHelper;

/**
 * This represents a model where each group is a section and each of its children is an app
 * listed under that particular section.
 *
 * Example:
 * -------
 * Section (group)
 *      app 1 (child)
 *      app 2 (child)
 *      ...
 * Other section (group)
 *      app 3 (child)
 *      app 4 (child)
 *
 *
 * This adapter is responsible in keeping track of all apps that are checked by user
 * from the UI. Call {@link #getCheckedPackageNames(boolean)} to get them.
 */
public final class RunningAppsAdapter extends BaseExpandableListAdapter {

    /**
     * Receives the package name of the app whose row was tapped.
     */
    public interface OnAppClickListener {
        void onAppClick(String packageName);
    }

    /**
     * Callers fill or replace this list directly, and the list only redraws after
     * notifyDataSetChanged.
     */
    public List<AppGroup> groups = new ArrayList<>();

    /**
     * May be null, in which case row taps do nothing.
     */
    private OnAppClickListener clickListener;

    public RunningAppsAdapter(OnAppClickListener onAppClickListener) {
        clickListener = onAppClickListener;
    }

    public final void setAllChecked(boolean checked) {
        for (AppGroup appGroup : groups) {
            for (AmApplicationInfo info : appGroup.apps) {
                info.checked = checked;
            }
        }

        // The checked flags live on the model, so the visible rows are rebound to show the new
        // state.
        notifyDataSetChanged();
    }

    /**
     * Collects checked package names in group order, then row order, and returns an empty list
     * when nothing is checked. Example: if user app A and system app B are both checked, passing
     * true returns only A and passing false returns A and B.
     */
    public final List<String> getCheckedPackageNames(boolean skipSystemApps) {
        List<String> checkedPkgNames = new ArrayList<>();

        for (AppGroup group : groups) {
            for (AmApplicationInfo info : group.apps) {
                if (!info.checked) {
                    continue;
                }

                String pkgName = info.packageName;
                if (skipSystemApps && SettingsHelper.isSystemApp(pkgName)) {
                    continue;
                }

                checkedPkgNames.add(pkgName);
            }
        }

        return checkedPkgNames;
    }

    @Override
    public final int getGroupCount() {
        // A null groups list is treated as having no sections.
        if (groups == null) {
            return 0;
        }

        return groups.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        if (groups != null) {
            // An out-of-range groupPosition throws rather than returning 0.
            return groups.get(groupPosition).apps.size();
        }

        return 0;
    }

    /**
     * Returns null only when groups is null; an out-of-range index throws.
     */
    private AppGroup getGroupInfo(int groupIndex) {
        if (groups == null) {
            return null;
        }

        return groups.get(groupIndex);
    }

    public final AmApplicationInfo getChildInfo(int groupIndex, int childIndex) {
        if (groups != null) {
            return groups.get(groupIndex).apps.get(childIndex);
        }

        return null;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupInfo(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return getChildInfo(groupPosition, childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds reports false, so an id does not follow a
     * particular group or app across data changes.
     */
    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        ViewHolderGroup holder;

        // A new view gets its holder stored as the tag, and a recycled view reuses the holder
        // found there.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.app_manager_list_item_group_bd, null);
            holder = new ViewHolderGroup(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolderGroup) view.getTag();
        }

        AppGroup group = getGroupInfo(groupPosition);

        // Copied into a final local so the click listener created below can show it.
        final String description = group.description;
        boolean hasChildren = getChildrenCount(groupPosition) > 0;

        holder.sectionName.setText(group.title);
        // The empty-section text shows only for groups with zero apps.
        holder.emptySectionText.setVisibility(hasChildren ? View.GONE : View.VISIBLE);
        // The info icon shows only when there is a description for its toast.
        holder.infoIcon.setVisibility(description != null ? View.VISIBLE : View.GONE);
        // Each bind sets a new listener, replacing the one left by an earlier bind of this
        // recycled view.
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), description, Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ViewHolderChild holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.app_manager_list_item_bd, null);
            holder = new ViewHolderChild(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolderChild) view.getTag();
        }

        AmApplicationInfo app = getChildInfo(groupPosition, childPosition);
        final String packageName = app.packageName;

        holder.appNameText.setText(app.appName);
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(packageName));

        // System apps get the stopped label and neither control. Other apps show exactly one of
        // the close button or the checkbox, chosen by accessibility support. Example: a user app
        // with accessibility supported shows the checkbox and hides the close button.
        boolean isSystemApp = SettingsHelper.isSystemApp(packageName);

        holder.appStoppedText.setVisibility(isSystemApp ? View.VISIBLE : View.GONE);
        if (isSystemApp) {
            holder.appStoppedText.setText(R.string.app_stopped);
        }

        boolean accessibilitySupported = SettingsHelper.isAccessibilitySupported();
        holder.appCloseButton.setVisibility(!isSystemApp && !accessibilitySupported ? View.VISIBLE : View.GONE);
        holder.appCheckbox.setVisibility(!isSystemApp && accessibilitySupported ? View.VISIBLE : View.GONE);

        // The positions are stored on the checkbox itself, and the listener finds its app through
        // these tags.
        holder.appCheckbox.setTag(R.id.app_items_id, groupPosition);
        holder.appCheckbox.setTag(R.id.app_items_id2, childPosition);
        // setChecked runs before the new listener is attached, so on a recycled view the previous
        // listener may fire. Because the tags were already updated above, it writes this row's own
        // value onto this row's app, not onto the app the view showed before.
        holder.appCheckbox.setChecked(app.checked);
        holder.appCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int groupPos = (int) buttonView.getTag(R.id.app_items_id);
                int childPos = (int) buttonView.getTag(R.id.app_items_id2);

                AmApplicationInfo appInfo = getChildInfo(groupPos, childPos);
                // Only the model is updated, because the checkbox already shows the new state.
                appInfo.checked = isChecked;
            }
        });

        // Set on the whole row with this row's package name captured, replacing any listener from
        // an earlier bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify the listener when user clicks anywhere on the item
                if (clickListener != null) {
                    clickListener.onAppClick(packageName);
                }
            }
        });

        return view;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every app row reports itself as selectable.
        return true;
    }

    /**
     * Holds one app row's views, filled from the row by ButterKnife.bind.
     */
    class ViewHolderChild {
        @BindView(R.id.cls_icon) ImageView appIcon;
        @BindView(R.id.cls_app_name) TextView appNameText;
        @BindView(R.id.cls_stopped) TextView appStoppedText;
        @BindView(R.id.cls_checkbox) CheckBox appCheckbox;
        @BindView(R.id.cls_close) Button appCloseButton;

        ViewHolderChild(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds one section header's views, filled the same way as the app row holder.
     */
    class ViewHolderGroup {
        @BindView(R.id.cls_section_name) TextView sectionName;
        @BindView(R.id.cls_info_section) ImageView infoIcon;
        @BindView(R.id.cls_empty_section_text) TextView emptySectionText;

        ViewHolderGroup(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
