/*
 * Result screen opened through start, which packs the outcome and a message into the intent.
 * onCreate reads them back to choose the image and title and to show the message, and the single
 * button closes the screen.
 */
package com.brarilia.optimizer.iab.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilia.optimizer.R;

import unnamed.BaseActivity;

/**
 * The outcome of an upgrade or a trial request: success or failure, with the caller's message.
 */
public class UpgradeResultsActivity extends BaseActivity {
    private static final String EXTRA_SUCCESS = "extra_success";
    private static final String EXTRA_MESSAGE = "extra_message";

    public static void start(Context context, boolean success, String message) {
        context.startActivity(new Intent(context, UpgradeResultsActivity.class)
                .putExtra(EXTRA_SUCCESS, success)
                .putExtra(EXTRA_MESSAGE, message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_results);
        // A missing success extra counts as failure, so an intent not built by start shows the
        // failure image and title. A missing message leaves the description empty.
        boolean success = getIntent().getBooleanExtra(EXTRA_SUCCESS, false);
        ((ImageView) findViewById(R.id.pro_result_image)).setImageResource(success ? R.drawable.pro_result_success : R.drawable.pro_result_failure);
        ((TextView) findViewById(R.id.pro_result_title)).setText(success ? R.string.upgrade_result_success_title : R.string.upgrade_result_failure_title);
        ((TextView) findViewById(R.id.pro_result_desc)).setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        // The button only finishes this activity; no result is set.
        findViewById(R.id.pro_result_btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
