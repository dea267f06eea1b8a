package com.brarilia.optimizer.batterydoctor.activities;

import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.BatteryFragment;
import com.brarilia.optimizer.R;

public class BatteryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Hosts BatteryFragment in R.id.container of the shared fragment-container layout. This
        // activity adds no views of its own. After a configuration change the fragment manager
        // restores the fragment, so it is added only on a first creation.
        if (savedInstanceState == null) {
            BatteryFragment fragment = new BatteryFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
