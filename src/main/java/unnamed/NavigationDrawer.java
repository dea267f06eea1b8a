package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A helper class to create a navigation drawer view with a list of clickable items.
 *
 */
public final class NavigationDrawer implements View.OnClickListener {
    public final Context context;
    public final LinearLayout drawerView;
    private final LayoutInflater inflater;
    private final ViewStub defaultStub;
    private final ViewStub customStub;
    private DrawerClickListener listener;
    private int itemCount;

    /**
     * A interface for listening on item clicks.
     */
    public interface DrawerClickListener {
        void onDrawerClick(View view);
    }

    /**
     * The activity must implement DrawerClickListener, or a ClassCastException naming the activity
     * is thrown. All clicks, from the fixed buttons and from added rows, go to that listener.
     */
    public NavigationDrawer(Activity activity) {
        try {
            listener = (DrawerClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + DrawerClickListener.class.getSimpleName());
        }
        context = activity;
        inflater = LayoutInflater.from(context);
        drawerView = (LinearLayout) inflater.inflate(R.layout.drawer_stub_layout, null, false);
        defaultStub = drawerView.findViewById(R.id.default_drawer_stub);
        customStub = drawerView.findViewById(R.id.custom_drawer_stub);
        // The stub needs its layout before inflate, and the buttons looked up below only exist
        // after inflation.
        defaultStub.setLayoutResource(R.layout.drawer_layout);
        defaultStub.inflate();

        itemCount = 0;
        drawerView.findViewById(R.id.drawer_back).setOnClickListener(this);

        drawerView.findViewById(R.id.upgrade_button).setOnClickListener(this);

        drawerView.findViewById(R.id.auth_button).setOnClickListener(this);
        TextView restoreButton = drawerView.findViewById(R.id.restore_button);
        // The restore label is parsed as HTML, the same way setRestoreText parses it.
        restoreButton.setText(Html.fromHtml(context.getString(R.string.drawer_restore)));
        restoreButton.setOnClickListener(this);
    }

    public final NavigationDrawer setAppName(String name) {
        ((TextView) drawerView.findViewById(R.id.app_name)).setText(name);
        return this;
    }

    public final NavigationDrawer hideProfileName() {
        drawerView.findViewById(R.id.profile_name).setVisibility(View.GONE);
        return this;
    }

    public final NavigationDrawer setRestoreText(String text) {
        ((TextView) drawerView.findViewById(R.id.restore_button)).setText(Html.fromHtml(text));
        return this;
    }

    @Override
    public final void onClick(View view) {
        // Every click is forwarded to the listener, whatever the view's tag or id.
        if (view.getTag() == null) {
            view.getId();
        } else {
            int position = (Integer) view.getTag();
        }
        listener.onDrawerClick(view);
    }

    /**
     * Adds one row under drawer_content. iconResId is the icon drawable resource and labelResId the
     * label string resource. customID replaces the row id unless it is -1. Each row is tagged with its
     * 0-based insertion index, for example 0, 1, 2 for three rows.
     */
    public final NavigationDrawer addItem(int iconResId, int labelResId, int customID) {
        ViewGroup parent = drawerView.findViewById(R.id.drawer_content);
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.drawer_item, parent, false);
        if (customID != -1)
            item.setId(customID);
        ImageView icon = item.findViewById(R.id.icon);
        icon.setImageResource(iconResId);
        // Later id lookups in the drawer do not resolve to this icon.
        icon.setId(View.NO_ID);
        ((TextView) item.findViewById(R.id.label)).setText(labelResId);
        item.setTag(itemCount++);
        item.setOnClickListener(this);
        parent.addView(item);
        return this;
    }
}
