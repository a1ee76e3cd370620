/*
 * Walks the user through authenticating with the bike while the background service is paused for
 * it. onCreate binds the views, sends the service a pause action, raises BleManager's authRequired
 * flag, listens for success and failure broadcasts, observes the BLE connection state and prepares
 * the help video before setting the starting UI. onDestroy lowers the flag and unregisters the
 * receiver. resetUi and showFailure switch between the starting and retry states, and the start
 * button is enabled only when the current connection state is one of four connected-type states.
 */
package com.du.dtc.bike.activity;

import app.core.ActionReceiver;
import app.core.AlarmSpeaker;
import app.core.AuthButtonListener;
import app.core.BaseActivity;
import app.core.BikeMessages;
import app.core.BleManager;
import app.core.CompatUtils;
import app.core.EdgeToEdgeHelper;
import app.core.MultiTargetHandler;
import app.core.VideoPreparedListener;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.model.ConnectionState;

public class AuthActivity extends BaseActivity {
    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * Bound in onCreate; resetUi and showFailure dereference them, so they must not run before
     * binding.
     */
    public TextView statusText, instructionText, warningText;
    public Button startButton;
    public ProgressBar progressBar;
    /**
     * resetUi sets step back to 1 and clears authRunning; showFailure only clears authRunning.
     */
    public boolean authRunning = false;
    public int step = 1;

    /**
     * Built with this activity at construction; registered in onCreate and unregistered in
     * onDestroy.
     */
    public final ActionReceiver authReceiver = new ActionReceiver(3,this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_auth);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        statusText = findViewById(R.id.tv_auth_status);
        instructionText = findViewById(R.id.tv_instruction);
        warningText = findViewById(R.id.tv_warning_app);
        startButton = findViewById(R.id.btn_start_auth);
        progressBar = findViewById(R.id.progress_auth);
        ImageButton btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new AuthButtonListener(this, 0));

        // Tell service authentication is in progress
        Intent pauseIntent = new Intent(this, BikeBackgroundService.class);
        pauseIntent.setAction("PAUSE_FOR_AUTH");
        startService(pauseIntent);

        // Stays true for the activity's whole life and is cleared again in onDestroy.
        BleManager.getInstance().authRequired = true;

        IntentFilter filter = new IntentFilter("com.du.dtc.bike.AUTH_SUCCESS");
        filter.addAction("com.du.dtc.bike.AUTH_FAILED");
        // API 33 and later go through CompatUtils, since receivers registered there need an export
        // flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            CompatUtils.registerReceiverCompat(this,authReceiver, filter);
        } else {
            registerReceiver(authReceiver, filter);
        }

        // The observer is bound to this activity's lifecycle, so no manual removal is needed in
        // onDestroy.
        BleManager.getInstance().stateLive.observe(this, new MultiTargetHandler(0, this));

        VideoView videoView = findViewById(R.id.vv_auth_video);
        String videoPath = "android.resource://" + getPackageName() + "/2131755015";
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new VideoPreparedListener(2, videoView));

        // Runs last because it reads the views and the connection state set up above.
        resetUi();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BleManager.getInstance().authRequired = false;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and ignored here.
        try {
            unregisterReceiver(authReceiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * Reset all UI state to initial — called on create.
     */
    public final void resetUi() {
        step = 1;
        authRunning = false;
        progressBar.setVisibility(View.GONE);

        startButton.setVisibility(View.VISIBLE);
        warningText.setVisibility(View.VISIBLE);
        instructionText.setText(getString(R.string.auth_instruction));
        AlarmSpeaker.speakWithCooldown(BikeMessages.authHintText, 0);
        startButton.setText(getString(R.string.btn_start_auth));
        startButton.setOnClickListener(new AuthButtonListener(this, 2));

        // getValue can be null before any state is posted; null fails every comparison and takes
        // the disabled branch.
        ConnectionState currentState = (ConnectionState) BleManager.getInstance().stateLive.getValue();
        if (currentState == ConnectionState.READY
                || currentState == ConnectionState.CONNECTED
                || currentState == ConnectionState.AUTHENTICATING
                || currentState == ConnectionState.PAIRING_REQUIRED) {

            statusText.setText(getString(R.string.auth_status_connected));
            statusText.setTextColor(getColor(R.color.accent_green));

            startButton.setEnabled(true);
            startButton.setAlpha(1.0f);
        } else {
            statusText.setText(getString(R.string.auth_status_waiting_power));
            statusText.setTextColor(getColor(R.color.accent_yellow));

            startButton.setEnabled(false);
            // Any other state disables the button and dims it to half opacity until a later UI
            // reset.
            startButton.setAlpha(0.5f);
        }
    }

    /**
     * Show failure state with a retry button.
     *
     * @param reason the problem description
     */
    public final void showFailure(String reason) {
        authRunning = false;
        progressBar.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);

        statusText.setText(getString(R.string.auth_status_failed));
        statusText.setTextColor(getColor(R.color.accent_red));

        // A null reason is shown as an empty string; the button's enabled state is left as it was.
        instructionText.setText(getString(R.string.auth_instruction_failed, reason != null ? reason : ""));
        startButton.setText(getString(R.string.btn_retry));
        startButton.setOnClickListener(new AuthButtonListener(this, 3));
    }

}
