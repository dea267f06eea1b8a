/*
 * Shows a prompt with a button that opens the system usage access settings; when no activity can
 * handle that intent, the description and button are hidden and a warning is shown instead.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class UsageAccessFragment extends Fragment {
	private static final String TAG = "zq";

	private TextView descriptionView;
	private Button settingsButton;
	private TextView warningView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usage_access_layout, container, false);
		// The three views are kept in fields because the click listener changes their visibility
		// later.
		descriptionView = v.findViewById(R.id.breach_scan_text1);
		settingsButton = v.findViewById(R.id.setting_button);
		warningView = v.findViewById(R.id.limit_app_text);

		v.findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
				// Checking first avoids starting an intent that nothing can handle.
				if (!IntentUtils.canResolveIntent(getActivity(), intent)) {
					descriptionView.setVisibility(View.GONE);
					settingsButton.setVisibility(View.GONE);
					warningView.setVisibility(View.VISIBLE);
				} else {
					startActivity(intent);
				}
			}
		});
		return v;
	}
}
