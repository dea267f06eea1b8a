/*
 * Exposes the support fragment manager under one method name, so callers don't pick up the
 * platform FragmentManager by mistake.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: a support-library activity whose fragment manager also shows the app's dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }
}
