/*
 * Confirmation screen that closes at once for borrowed-guest users. For other users it binds the
 * warning text, progress bar and back, cancel and confirm buttons, and keeps the shared BleManager
 * instance. The main-looper handler, retryCount, isTurningOff and statusChecker are state shared
 * with the button listeners. onDestroy drops every callback still pending on the handler.
 */
package com.du.dtc.bike.activity;

import app.core.EdgeToEdgeHelper;
import app.core.BleManager;
import app.core.BikeHelper;
import app.core.TaskRunnable;
import app.core.BaseActivity;
import app.core.BmsButtonListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.du.dtc.bike.R;

public class TurnOffBmsActivity extends BaseActivity {
    public BleManager bmsManager;
    public TextView warningMessage;
    public Button cancelButton, confirmButton;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int retryCount = 0;
    public boolean isTurningOff = false;
    public ProgressBar progressBar;

    public final TaskRunnable statusChecker = new TaskRunnable(14, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_turn_off_bms);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        // Returning right after finish() leaves every view field and bmsManager null for this
        // instance.
        if (BikeHelper.isBorrowedGuest(this)) {
            Toast.makeText(this, getString(R.string.bms_toast_borrowed_bike), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        bmsManager = BleManager.getInstance();
        warningMessage = findViewById(R.id.tv_warning_message);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.btn_back).setOnClickListener(new BmsButtonListener(this, 0));
        cancelButton.setOnClickListener(new BmsButtonListener(this, 1));
        confirmButton.setOnClickListener(new BmsButtonListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes all pending callbacks and messages, so a posted statusChecker
        // cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
