/*
 * Pro upgrade screen built on BaseUpgradeActivity. initBilling inflates the layout and wires the
 * buy and trial buttons to launchUpgrade and startTrial. getSku and getSkuList name the product,
 * and onSkuDetails receives its looked-up details, swapping the loading bar for the price text.
 */
package com.brarilia.optimizer.iab.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarilia.common.licensing.models.billing.SkuDetails;
import com.brarilia.optimizer.R;

import java.util.Collections;
import java.util.List;

import unnamed.BaseUpgradeActivity;
import unnamed.LicenseManager;

/**
 * The Pro upgrade screen: the Pro benefits, the yearly subscription's price from the store, buy and trial.
 */
public class UpgradeBatteryActivity extends BaseUpgradeActivity {
    /**
     * Extra keys for the two launch intents; nothing in this class reads them back.
     */
    private static final String EXTRA_SOURCE = "extra_source";
    private static final String EXTRA_ACTION = "extra_action";

    /** Where the screen was opened from. */
    public enum Source {
        ADD_PROFILE_BUTTON,
        CUSTOM_PROFILE_LIST_ITEM
    }

    /** What the caller waits for when it opens the screen for a result. */
    public enum Action {
        AD_CONSENT
    }

    private View priceLoadingBar;
    private TextView priceValue;

    /**
     * createIntent carries a Source and getLaunchIntent carries an Action, each stored as a
     * Serializable enum extra under its own key.
     */
    public static Intent createIntent(Context context, Source source) {
        return new Intent(context, UpgradeBatteryActivity.class).putExtra(EXTRA_SOURCE, source);
    }

    public static Intent getLaunchIntent(Context context, Action action) {
        return new Intent(context, UpgradeBatteryActivity.class).putExtra(EXTRA_ACTION, action);
    }

    /**
     * Called once the store setup has started: shows the screen with the price still loading.
     */
    @Override
    public void initBilling() {
        setContentView(R.layout.activity_upgrade_battery);
        priceLoadingBar = findViewById(R.id.bd_pro_price_loading_bar);
        priceValue = findViewById(R.id.bd_pro_price_value);
        findViewById(R.id.bd_pro_buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchUpgrade();
            }
        });
        findViewById(R.id.bd_pro_trial_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrial();
            }
        });
    }

    @Override
    public String getSku() {
        return LicenseManager.getYearlySku();
    }

    @Override
    public List<String> getSkuList() {
        // A one-item list holding the yearly SKU, so the only details looked up are for the
        // product that getSku buys.
        return Collections.singletonList(getSku());
    }

    /**
     * Shows the price, or that there is none when the store has no details for the product.
     */
    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        // The views are found in initBilling, so this must run after it. A null skuDetails shows
        // the unavailable text instead of a price.
        priceLoadingBar.setVisibility(View.GONE);
        priceValue.setVisibility(View.VISIBLE);
        priceValue.setText(skuDetails != null ? getString(R.string.upgrade_pro_price_per_year, skuDetails.getPrice())
                : getString(R.string.upgrade_pro_price_unavailable));
    }
}
