/*
 * Base activity for the stop-apps screens. It queues the packages the subclass reports as selected
 * and opens them one at a time with SettingsHelper.openAppDetails. A click on the force-close
 * button fills packagesToStop and opens the first package. Each later onResume, which follows the
 * return from the opened screen, takes the next one, so the queue drains one package per return.
 * Before every open, the force-close flag is set from whether the accessibility service is
 * enabled.
 */
package com.brarilia.optimizer.batterydoctor.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilia.optimizer.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.SettingsHelper;

/**
 * Base of the screens that list apps to stop: a title, select all / none, the content the subclass fills, and a
 * button that stops the selected apps one after another through their App-info screens. When the force-close
 * accessibility service is on it presses "Force stop" itself; otherwise the user does.
 */
public abstract class StoppableAppsActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTitle;
    protected ViewGroup mContentLayout;
    /**
     * Packages still to open, in the order getSelectedPackages returned them. Only stopNextApp
     * removes from this list, and only the force-close click refills it.
     */
    private final LinkedList<String> packagesToStop = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoppable_apps);
        setupViews();
    }

    protected void setupViews() {
        mTitle = findViewById(R.id.text_title);
        mContentLayout = findViewById(R.id.am_activity_content);
        findViewById(R.id.text_select_all).setOnClickListener(this);
        findViewById(R.id.text_select_none).setOnClickListener(this);
        findViewById(R.id.button_force_close).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from an App-info screen: the next selected app
        stopNextApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_select_all:
                selectAllApps();
                break;
            case R.id.text_select_none:
                deselectAllApps();
                break;
            case R.id.button_force_close:
                if (hasSelectedApps()) {
                    // With the service off, the run still goes ahead: the toast only asks for the
                    // service, and every screen is still opened.
                    if (!SettingsHelper.isAccessibilityServiceEnabled()) {
                        Toast.makeText(this, R.string.stoppable_enable_service, Toast.LENGTH_LONG).show();
                    }
                    // Clearing first drops anything left from an earlier run, so a new click
                    // restarts the queue instead of appending to it.
                    packagesToStop.clear();
                    packagesToStop.addAll(getSelectedPackages(true));
                    stopNextApp();
                }
                break;
        }
    }

    private void stopNextApp() {
        if (!packagesToStop.isEmpty()) {
            // The flag is set again before each package because the accessibility service turns it
            // off after a confirm. With the service off it stays false, so nothing is pressed
            // automatically.
            SettingsHelper.setForceCloseEnabled(SettingsHelper.isAccessibilityServiceEnabled());
            SettingsHelper.openAppDetails(this, packagesToStop.removeFirst());
        }
    }

    public abstract void selectAllApps();

    public abstract void deselectAllApps();

    public abstract boolean hasSelectedApps();

    /**
     * This class always passes true for skipSystemApps.
     */
    public abstract List<String> getSelectedPackages(boolean skipSystemApps);
}
