/*
 * Walks the user through adding a card to the bike, with the screen driven by step: 1 shows
 * instructions, 2 polls while processing, and 3 shows failure with a retry button. Borrowed-guest
 * users are turned away before any view is bound. pollCardStatus queues a READ_ADD_CARD BLE
 * command every 2 s through the main-thread handler, and switches to the failure screen after ten
 * attempts. A receiver for the DATA_UPDATED broadcast is registered in onStart and removed in
 * onStop. The click listeners and the receiver are given this activity and work through its public
 * fields.
 */
package com.du.dtc.bike.activity;

import app.core.BaseActivity;
import app.core.BleCommandTask;
import app.core.BleManager;
import app.core.BikeHelper;
import app.core.ActionReceiver;
import app.core.AddCardClickListener;
import app.core.CompatUtils;
import app.core.BytesParser;
import app.core.EdgeToEdgeHelper;
import app.core.TaskRunner;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.du.dtc.bike.R;

public class AddCardActivity extends BaseActivity {

    public Button actionButton, retryButton;
    public ProgressBar progressBar;
    public static final int DEFAULT_STEP = 0;
    public BleManager cardManager;
    public TextView titleText, descriptionText, warningText;

    public int step = 1; // 1: Instruction, 2: Processing, 3: Failed
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The check runs before the increment, so calls 1 to 10 each queue one command, and the 11th
     * call, about 20 s after the first, shows the timeout.
     */
    public int pollAttempts = 0;
    private static final int MAX_POLL_ATTEMPTS = 10; // 10 * 2s = 20s timeout

    public final ActionReceiver resultReceiver = new ActionReceiver(0, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_add_card);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        // The early finish happens before the views are looked up, so none of the code below runs
        // for a guest.
        if (BikeHelper.isBorrowedGuest(this)) {
            Toast.makeText(this, getString(R.string.add_card_guest_block), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cardManager = BleManager.getInstance();

        titleText = findViewById(R.id.tv_step_title);
        descriptionText = findViewById(R.id.tv_step_desc);
        warningText = findViewById(R.id.tv_card_warning);
        actionButton = findViewById(R.id.btn_action);
        retryButton = findViewById(R.id.btn_retry);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.btn_back).setOnClickListener(new AddCardClickListener(this, 0));

        showStepOne();

        actionButton.setOnClickListener(new AddCardClickListener(this, 1));

        retryButton.setOnClickListener(new AddCardClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any pending poll, so no command is queued and no view is touched after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.du.dtc.bike.DATA_UPDATED");
        // On API 33 and later, registration goes through CompatUtils; the platform requires an
        // exported or not-exported flag for receivers on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CompatUtils.registerReceiverCompat(this, resultReceiver, intentFilter);
        } else {
            registerReceiver(resultReceiver, intentFilter);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This unregister pairs with the registration in onStart, so the receiver is attached only
        // while the activity is visible.
        unregisterReceiver(resultReceiver);
    }

    public final void showStepOne() {
        step = 1;
        BytesParser.lastValue = -1;
        titleText.setText(getString(R.string.add_card_step_1_title));
        descriptionText.setText(getString(R.string.add_card_step_1_desc));
        warningText.setVisibility(View.VISIBLE);
        warningText.setText(getString(R.string.add_card_warning));
        actionButton.setText(getString(R.string.btn_continue));
        actionButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public final void pollCardStatus() {
        // The loop continues only while step is 2. Once step changes, the next scheduled call
        // returns without posting again, so polling stops.
        if (step != 2) return;

        if (pollAttempts >= MAX_POLL_ATTEMPTS) {
            String message = getString(R.string.add_card_timeout);
            step = 3;
            // Clears any poll still queued before the failure screen is shown.
            handler.removeCallbacksAndMessages(null);
            titleText.setText(getString(R.string.add_card_failed_title));
            descriptionText.setText(message);
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            return;
        }

        // The attempt is counted before the command is queued. The next poll is posted 2000 ms
        // later through a TaskRunner tied to this activity.
        pollAttempts++;

        // Queue READ_ADD_CARD on the BLE manager
        cardManager.enqueueCommand("READ_ADD_CARD", new BleCommandTask(cardManager, 23));

        // Wait 2s before next poll
        handler.postDelayed(new TaskRunner(1, this), 2000);
    }
}
