/*
 * Shows the promoted apps in a list under a header row, opening an app that is installed or the
 * store page for one that is not. newInstance stores the referrer in the arguments. onCreateView
 * reads it back, builds the app list from PromotedApp when none is held and loads it into a new
 * adapter. onResume depends on that adapter, re-sorting it so uninstalled apps come first and
 * labels are refreshed. Taps return through onAppClicked.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromotedAppsFragment extends Fragment implements PromotedAppsAdapter.OnAppClickListener {

    private static final String TAG = "wh";

    private ListView listView;

    private PromotedAppsAdapter adapter;

    private String headerText;

    private String referrer;

    private List<PromotedAppInfo> apps;

    /**
     * Only referrer is set, also in the arguments, which a fragment the framework re-creates gets
     * back. With apps left null, onCreateView builds the list from PromotedApp.
     */
    public static PromotedAppsFragment newInstance(String referrer) {
        PromotedAppsFragment fragment = new PromotedAppsFragment();
        fragment.referrer = referrer;
        fragment.headerText = null;
        fragment.apps = null;
        Bundle arguments = new Bundle();
        arguments.putString("referrer", referrer);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments survive re-creation by the framework while plain fields do not, so the
        // referrer is always taken from them.
        if (getArguments() != null) {
            referrer = getArguments().getString("referrer");
        }
        View view = inflater.inflate(R.layout.fragment_brarilia_apps_content, container, false);

        View headerLayout = inflater.inflate(R.layout.fragment_brarilia_apps_header, listView, false);
        // The header text is replaced only when headerText is set; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(headerText)) {
            TextView t = headerLayout.findViewById(R.id.textView);
            t.setText(headerText);
        }

        // The built list is kept in the field, so a later onCreateView on the same instance reuses
        // it instead of rebuilding.
        if (apps == null) {
            Context context = getContext();
            String ownPackage = context.getPackageName();

            List<PromotedAppInfo> apps = new ArrayList<>();
            for (PromotedApp application : PromotedApp.values()) {
                // The running app's own entry is skipped, so when its package matches one of the
                // five entries the list holds four.
                if (!ownPackage.equals(application.packageName)) {
                    apps.add(new PromotedAppInfo(application.packageName, context.getString(application.titleRes),
                            context.getString(application.descriptionRes), application.iconRes));
                }
            }
            this.apps = apps;
        }

        // A new adapter is made for each view, and its items are refilled from apps.
        adapter = new PromotedAppsAdapter(getContext(), this);
        adapter.items.clear();
        adapter.items.addAll(apps);
        adapter.notifyDataSetChanged();

        listView = view.findViewById(R.id.list_brarilia_apps);
        // The header is added before setAdapter, the order ListView requires on platform versions
        // before API 19.
        listView.addHeaderView(headerLayout);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The comparator checks install state again, so apps installed while the fragment was away
        // move below those still missing, and the notify call rebinds the labels.
        Collections.sort(adapter.items, adapter.comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAppClicked(String packageName) {
        Context context = getContext();
        // An installed app is launched in a new task from its launch intent; otherwise the store
        // is opened with the referrer passed along.
        if (StoreLinker.isPackageInstalled(context, packageName)) {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            StoreLinker.openStore(context, packageName, referrer);
        }
    }
}
