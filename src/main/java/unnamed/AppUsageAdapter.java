/*
 * Shows a list of app usage entries, each row with icon, label, battery share text, a selection
 * checkbox and an action button. The public apps list feeds getItemAt and getItemCount, and
 * checkedPositions holds the adapter positions whose checkbox is ticked. Row clicks go to the
 * OnAppSelectedListener given to the constructor, while checkbox changes only update
 * checkedPositions.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilia.optimizer.base.AppClass;
import com.brarilia.optimizer.batterydoctor.model.AppUsageInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppUsageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public List<AppUsageInfo> apps = new ArrayList<>();
	/**
	 * Keyed by row position, not by app, so reordering or replacing apps leaves the ticks on the
	 * old positions; only true values are stored because unchecking deletes the key.
	 */
	public SparseBooleanArray checkedPositions = new SparseBooleanArray();

	OnAppSelectedListener listener;

	final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		ImageView iconView;
		TextView labelView;
		TextView usageView;
		CheckBox checkBox;
		Button actionButton;

		public AppViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.imgIcon);
			labelView = itemView.findViewById(R.id.tvLabel);
			usageView = itemView.findViewById(R.id.tvUsage);
			checkBox = itemView.findViewById(R.id.chkSelect);
			actionButton = itemView.findViewById(R.id.btnAction);
			itemView.setOnClickListener(this);
			checkBox.setOnCheckedChangeListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
				// removed, and getItemAt(-1) would then throw from List.get.
				listener.onAppSelected(getItemAt(getAdapterPosition()));
			}
		}

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked in onBindViewHolder also fires this callback, which writes the same value
            // back for that row.
            int position = getLayoutPosition();
			if(isChecked) {
				checkedPositions.put(position, isChecked);
            } else {
				checkedPositions.delete(position);
            }
	    }
	}

	public interface OnAppSelectedListener {
		void onAppSelected(AppUsageInfo usageInfo);
	}

	public AppUsageAdapter(OnAppSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_usage_item, parent, false);
		return new AppViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AppViewHolder appViewHolder = (AppViewHolder) holder;
        AppUsageInfo appUsageInfo = getItemAt(position);
		String packageName = appUsageInfo.getPackageName();
		appViewHolder.iconView.setImageDrawable(PackageUtils.getAppIcon(packageName));
		appViewHolder.labelView.setText(appUsageInfo.getAppLabel());

        // SparseBooleanArray.get returns false for absent keys, so never-ticked rows bind
        // unchecked.
        appViewHolder.checkBox.setChecked(checkedPositions.get(position));

        // SettingsHelper.isSystemApp returns true when the package carries
        // ApplicationInfo.FLAG_STOPPED, and such rows show the "system" text instead of a
        // percentage.
        boolean isSystemApp = SettingsHelper.isSystemApp(packageName);
        if (isSystemApp) {
			appViewHolder.usageView.setText(R.string.system);
        } else {
            double usage = appUsageInfo.getBatteryUsagePercent();
			// BATTERY_LVL_NA marks an entry with no computed usage, which is shown as the unknown
			// string.
			if (usage == AppUsageInfo.BATTERY_LVL_NA) {
				appViewHolder.usageView.setText(AppClass.getInstance().getString(R.string._unknown));
			} else {
				// Two decimals in the default locale, so a usage of 3.456 is shown as "3.46%".
				String usageText = String.format("%.2f", usage) + "%";
				appViewHolder.usageView.setText(usageText);
			}
        }

		boolean accessibilitySupported = SettingsHelper.isAccessibilitySupported();
		// The checkbox and the action button are never both visible: a non-stopped app shows the
		// checkbox when accessibility is supported and the button otherwise, and a stopped app
		// shows neither.
		appViewHolder.checkBox.setVisibility((isSystemApp || !accessibilitySupported) ? View.GONE : View.VISIBLE);
		appViewHolder.actionButton.setVisibility((isSystemApp || accessibilitySupported) ? View.GONE : View.VISIBLE);
	}

	public AppUsageInfo getItemAt(int position) {
		return apps.get(position);
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}
}
