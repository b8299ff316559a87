/*
 * Starts the feed detail screen with this activity's own URI and then stays behind it as a blank
 * placeholder. A receiver registered in onCreate and unregistered in onDestroy listens for two
 * broadcast actions: "hide_blank_action" hides or shows the placeholder layout according to its
 * int "state" extra, and the other action closes this activity.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;

public class FeedDetailBlankActivity extends BaseActivity {
    private HideBroadcastReceiver receiver;
    private LinearLayout linearLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_blank;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(FeedDetailBlankActivity.this, FeedDetailActivity.class);
        // The detail activity gets the same URI this activity was opened with, so both read the
        // same parameters.
        intent.setData(getUri());
        startActivity(intent);
        receiver = new HideBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("hide_blank_action");
        intentFilter.addAction("destroy_blank_action");
        // The receiver stays registered for this activity's whole lifetime and is removed in
        // onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        linearLayout = (LinearLayout) findViewById(R.id.ll_blank);
    }

    class HideBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("hide_blank_action".equals(action)) {
                // A missing "state" extra defaults to 0, which shows the layout; for example,
                // state 1 sets it to GONE and state 0 sets it to VISIBLE.
                int state = intent.getIntExtra("state", 0);
                if (state > 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // The filter admits only two actions, so this branch handles
                // "destroy_blank_action".
                finish();
            }
        }
    }
}
