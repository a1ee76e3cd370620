package app.core;

import android.media.MediaPlayer;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.model.BatteryTelemetry;

/**
 * The parts that follow the bike data while the service runs: widget/UI refresh on power or
 * arm changes (alarmManager, SafetyMonitor mode 0), safety alerts (SafetyMonitor mode 1), trip
 * detection (TripMeter), the smart-key / shipper proximity automation and the turn-signal beep.
 */
public final class BikeSessionManager {
    public final BikeBackgroundService service;
    public final BleManager bike;
    public final SafetyMonitor alarmManager;
    public final SafetyMonitor safetyMonitor;
    public final TripMeter tripMeter;
    public final AssistStateMachine assist;
    public boolean stopped;
    public long lastBeepTime;

    public BikeSessionManager(BikeBackgroundService service, BleManager bike) {
        this.service = service;
        this.bike = bike;
        this.alarmManager = new SafetyMonitor(service, 0);
        this.safetyMonitor = new SafetyMonitor(service, 1);
        this.tripMeter = new TripMeter(service);
        this.assist = new AssistStateMachine();
    }

    /** A telemetry sample: trips, safety alerts and the refresh on state changes. */
    public void onTelemetry(BikeData data) {
        if (stopped) {
            return;
        }
        tripMeter.processData(data);
        safetyMonitor.onData(data);
        alarmManager.onData(data);
    }

    /** Power or arm state changed without a telemetry sample. */
    public void onStateChanged(BikeData data) {
        if (!stopped) {
            alarmManager.onData(data);
        }
    }

    /** An RSSI sample of the authorized bike: shipper mode or smart-key automation. */
    public void onRssi(int rssi, BikeData data) {
        if (stopped) {
            return;
        }
        if (BikeHelper.guestSessionActive) {
            LockAlertMonitor.getInstance(service).onSample(rssi, bike, data);
        } else if (BikeHelper.autoReconnect || BikeHelper.notificationsEnabled) {
            assist.update(rssi, bike, data);
        }
    }

    /** While a turn signal blinks, plays the chosen beep (pref isPlaySignalSound) once a second. */
    public void onTurnSignal(BatteryTelemetry battery) {
        boolean blinking = Boolean.TRUE.equals(battery.turnLeft) || Boolean.TRUE.equals(battery.turnRight);
        long now = System.currentTimeMillis();
        if (stopped || !blinking || !BikeHelper.pendingWarning || now - lastBeepTime < 1000L) {
            return;
        }
        lastBeepTime = now;
        try {
            MediaPlayer player = MediaPlayer.create(service, BikeHelper.beepSoundRes);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (RuntimeException e) {
            e.getMessage();
        }
    }

    public void stop() {
        stopped = true;
        tripMeter.executor.shutdown();
        LockAlertMonitor.getInstance(service).reset();
    }
}
