/*
 * Backs the promoted-apps list. The fragment fills and sorts items itself through the
 * package-private fields, getView binds each item to a recycled row through a view holder, and a
 * tap on the row button hands the item's package name to the listener. Install state is queried on
 * every bind, so the button label follows the current device state. The comparator puts packages
 * that are not installed ahead of installed ones, and each comparison asks the system again
 * because nothing is cached.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PromotedAppsAdapter extends BaseAdapter {

    private static final String TAG = "wg";

    /**
     * Despite its name, this ordering puts apps that are not installed ahead of installed ones.
     */
    private final class InstalledFirstComparator implements Comparator<PromotedAppInfo> {

        /**
         * Sort applications that are not installed first.
         */
        @Override
        public int compare(PromotedAppInfo lhs, PromotedAppInfo rhs) {
            boolean lhsInstalled = StoreLinker.isPackageInstalled(context, lhs.packageName);
            boolean rhsInstalled = StoreLinker.isPackageInstalled(context, rhs.packageName);
            if (!lhsInstalled && rhsInstalled) {
                return -1;
            }
            if (lhsInstalled && !rhsInstalled) {
                return 1;
            }
            // Both installed or both missing compare equal; Collections.sort is stable, so such
            // items keep their existing order.
            return 0;
        }

        private Context context;

        /**
         * The context is kept for the install lookups made during sorting.
         */
        InstalledFirstComparator(Context context) {
            super();
            this.context = context;
        }
    }


    public interface OnAppClickListener {

        void onAppClicked(String packageName);
    }

    private OnAppClickListener listener;
    /**
     * Used by the fragment in Collections.sort on items.
     */
    Comparator<PromotedAppInfo> comparator;
    /**
     * Filled and changed from outside; whoever changes it must then call notifyDataSetChanged.
     */
    List<PromotedAppInfo> items = new ArrayList<>();

    public PromotedAppsAdapter(Context context, OnAppClickListener listener) {
        super();
        this.listener = listener;
        this.comparator = new InstalledFirstComparator(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the items after a sort.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView;
        final ViewHolder holder;

        // A row is inflated only when none is recycled; the holder saved in its tag avoids
        // repeating findViewById on reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_promoted_app, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PromotedAppInfo item = (PromotedAppInfo) getItem(position);
        final String packageName = item.packageName;

        // Checked on every bind, so an app installed or removed since the last bind shows the
        // right label.
        boolean isInstalled = StoreLinker.isPackageInstalled(context, packageName);
        holder.layout.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.title);
        holder.descriptionView.setText(item.description);

        holder.iconView.setImageResource(item.iconRes);

        holder.actionButton.setText(isInstalled ? R.string.promo_open_action : R.string.promo_install_action);
        // The button's tag holds the bound item, replaced on each bind.
        holder.actionButton.setTag(item);

        // Setting a new listener on every bind replaces the one from the row's previous item, so a
        // reused row reports only its current package.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none, taps are ignored.
                if (listener != null) {
                    listener.onAppClicked(packageName);
                }
            }
        });

        holder.titleView.getText();

        return view;
    }

    final class ViewHolder {

        ViewGroup layout;
        TextView titleView;
        TextView descriptionView;
        Button actionButton;
        ImageView iconView;

        /**
         * Views are looked up once per inflated row and kept for later binds.
         */
        ViewHolder(View view) {
            layout = view.findViewById(R.id.layout);
            titleView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
            actionButton = view.findViewById(R.id.action);
            iconView = view.findViewById(R.id.icon);
        }
    }
}
