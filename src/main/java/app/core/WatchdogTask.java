/*
 * Runs one of two self-rescheduling loops on the service's handlers. Mode 0 compares
 * SystemClock.elapsedRealtime with a heartbeat stored in the freeze_watchdog preferences; a gap of
 * two minutes or more starts one recovery pass that resets AlarmSpeaker, refreshes polling, may
 * reconnect the saved bike and shows a warning. pendingStart brackets that pass, and a run that
 * sees it set only records a heartbeat. The other mode, while a session is active, reads all
 * status and queues a dashboard read when authorized, retrying every second while authentication
 * is required.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.model.ConnectionState;

/**
 * Mode 0: freeze watchdog that checks the stored heartbeat every 30 seconds.
 * Other modes: main polling loop of the bike connection.
 */
public final class WatchdogTask implements Runnable {
    /**
     * 0 selects the heartbeat check; any other value selects the polling tick.
     */
    public final int mode;
    public final BikeBackgroundService service;

    public WatchdogTask(BikeBackgroundService bikeBackgroundService, int i) {
        this.mode = i;
        this.service = bikeBackgroundService;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                BikeBackgroundService bikeBackgroundService = this.service;
                // While a recovery pass is marked pending this run only refreshes the heartbeat.
                if (bikeBackgroundService.pendingStart) {
                    bikeBackgroundService.recordHeartbeat();
                } else {
                    // elapsedRealtime counts from boot, so a value stored before a reboot can
                    // exceed now; the difference is then negative and no recovery runs.
                    long now = SystemClock.elapsedRealtime();
                    long lastHeartbeat;
                    try {
                        lastHeartbeat = bikeBackgroundService.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).getLong("last_heartbeat_elapsed", 0L);
                    } catch (Exception e) {
                        // Older value may have been stored as an int; read it once and drop it.
                        try {
                            lastHeartbeat = bikeBackgroundService.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).getInt("last_heartbeat_elapsed", 0);
                        } catch (Exception ignored) {
                            lastHeartbeat = 0;
                        }
                        try {
                            bikeBackgroundService.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit().remove("last_heartbeat_elapsed").apply();
                        } catch (Exception ignored) {
                        }
                    }
                    // A zero or missing heartbeat, including one lost in the int fallback, only
                    // records a fresh heartbeat and skips the gap check.
                    if (lastHeartbeat <= 0) {
                        bikeBackgroundService.recordHeartbeat();
                    } else {
                        long sinceHeartbeat = now - lastHeartbeat;
                        // With a stored 1,000,000 ms and now 1,130,000 ms the gap is 130,000 ms,
                        // at least 120,000, so recovery runs; a 90,000 ms gap does not.
                        if (sinceHeartbeat >= 120000 && !bikeBackgroundService.pendingStart) {
                            bikeBackgroundService.pendingStart = true;
                            try {
                                BleManager bleManager = bikeBackgroundService.bike;
                                if (bleManager != null) {
                                    bleManager.isSessionActive();
                                }
                                try {
                                    // Clearing the instance first means initialize finds no
                                    // existing AlarmSpeaker.
                                    AlarmSpeaker.instance = null;
                                    AlarmSpeaker.initialize(bikeBackgroundService);
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                                try {
                                    BleManager activeBike = bikeBackgroundService.bike;
                                    if (activeBike != null && activeBike.isSessionActive()) {
                                        bikeBackgroundService.refreshPolling();
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                                try {
                                    // Reconnect is tried only when the manual-disconnect
                                    // preference is false, a MAC is saved, and the bike exists
                                    // without an active session.
                                    if (!bikeBackgroundService.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false) && bikeBackgroundService.savedMac != null) {
                                        BleManager idleBike = bikeBackgroundService.bike;
                                        if (idleBike != null && !idleBike.isSessionActive()) {
                                            bikeBackgroundService.reconnectLastBike();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                                bikeBackgroundService.showFreezeWarning(sinceHeartbeat);
                            } finally {
                                // Cleared in finally, so an exception from showFreezeWarning does
                                // not leave later runs in heartbeat-only mode.
                                bikeBackgroundService.pendingStart = false;
                            }
                        }
                        // The heartbeat is rewritten after every check, so the next gap is
                        // measured from this run.
                        bikeBackgroundService.recordHeartbeat();
                    }
                }
                // Reposted every 30 seconds on uiHandler whatever the branch taken.
                bikeBackgroundService.uiHandler.postDelayed(this, 30000L);
                return;
            }
            default: {
                // With a null bike nothing is reposted, so this loop stops.
                BleManager bleManager = this.service.bike;
                if (bleManager != null) {
                    if (bleManager.authRequired) {
                        // While auth is required the tick retries every second without updating
                        // lastTickTime.
                        this.service.mainHandler.postDelayed(this, 1000L);
                    } else {
                        this.service.lastTickTime = System.currentTimeMillis();
                        if (this.service.bike.isSessionActive()) {
                            BikeBackgroundService bikeBackgroundService = this.service;
                            if (!bikeBackgroundService.authPending) {
                                BleManager sessionBike = bikeBackgroundService.bike;
                                // readAllStatus is skipped while authenticating or while auth is
                                // required.
                                if (sessionBike.state != ConnectionState.AUTHENTICATING && !sessionBike.authRequired) {
                                    sessionBike.readAllStatus();
                                }
                                // Boolean.TRUE.equals treats a null authorized value as not
                                // authorized.
                                if (Boolean.TRUE.equals(this.service.bike.authorizedLive.getValue())) {
                                    BleManager dashboardBike = this.service.bike;
                                    dashboardBike.enqueueCommand("READ_DASHBOARD", new BleCommandTask(dashboardBike, 22));
                                }
                            }
                        }
                        // The tick reposts itself even when no session is active.
                        this.service.mainHandler.postDelayed(this, BikeHelper.getReconnectDelayMs());
                    }
                }
                return;
            }
        }
    }
}
