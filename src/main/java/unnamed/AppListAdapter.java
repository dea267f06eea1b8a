package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.brarilia.optimizer.model.AmApplicationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An adapter which is able to handle the loading of package icons and keeping track of which items in the list are
 * checked.
 *
 */
public abstract class AppListAdapter extends BaseAdapter {
    public List<AmApplicationInfo> items;
    protected LayoutInflater           inflater;
    private Context                    context;

    /**
     * Constructs a new AppListAdapter.
     * <p>
     *
     * @param context
     *            the current context
     */
    public AppListAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // The adapter starts empty, with a count of 0, until items are set.
        setItems(null, false);
    }

    /**
     * Gets a list of checked items from the listview.
     *
     * @return a list of AmApplicationInfo items which are checked in the listview
     */
    public final List<AmApplicationInfo> getCheckedItems() {
        List<AmApplicationInfo> checkedItems = new ArrayList<AmApplicationInfo>();
        if (items != null) {
            for (AmApplicationInfo i : items) {
                if (i.selected) {
                    checkedItems.add(i);
                }
            }
        }

        return checkedItems;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final AmApplicationInfo getItem(int position) {
        if (items != null) {
            // A position outside the list throws IndexOutOfBoundsException.
            return items.get(position);
        } 

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each checkbox's tag must hold its item position as an Integer, or the cast and the lookup
     * fail.
     */
    protected CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            getItem(((Integer) cb.getTag()).intValue()).selected = isChecked;
        }
    };

    /**
     * A data source to be used for the adapter.
     * <p>
     *
     * @param items
     *            the list of items to plugin
     * @param shouldSelect
     *            a flag to set whether the items should be selected or not
     */
    public final void setItems(List<AmApplicationInfo> items, boolean shouldSelect) {
        // load item
        if (items != null) {
            // The wrapper is backed by the caller's list, so later changes made through that list
            // are seen by the adapter.
            this.items = Collections.synchronizedList(items);
            // One icon task is started per item, and each refreshes the list when it finishes.
            for (AmApplicationInfo item : items) {
                // load package icon
                new IconLoadTask(item).execute();

                // select all
                if (shouldSelect) {
                    // A false flag leaves existing selections unchanged rather than clearing them.
                    item.selected = true;
                }
            }
        } else {
            this.items = null;
        }
        notifyDataSetChanged();
    }

    /**
     * A helper class so loading of icons is done asynchronously.
     *
     */
    final class IconLoadTask extends AsyncTask<Void, Void, Void> {
        AmApplicationInfo info;

        public IconLoadTask(final AmApplicationInfo item) {
            info = item;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            info.icon = PackageUtils.getAppIcon(info.packageName);

            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread, so every loaded icon triggers its own refresh.
            notifyDataSetChanged();
        }
    }
}
