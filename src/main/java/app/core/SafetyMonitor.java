/*
 * Turns BikeData samples into user alerts, with behavior fixed by the constructor's mode. Mode 0
 * fingerprints PCB and armed state and refreshes the control widget at most every 800 ms, posting
 * a delayed TaskRunner when changes come too fast. Mode 1 checks temperature, charging, speed and
 * maintenance thresholds from BikeHelper and raises notifications through raiseAlert, which
 * records each key in SharedPreferences so a condition notifies once until clearAlert resets it;
 * several checks also speak through AlarmSpeaker. Maintenance progress is kept in the same
 * preferences, so milestone notices survive restarts.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.widget.BikeControlWidget;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * SafetyMonitor: watches bike telemetry and raises notifications for temperature,
 * charging, speed and maintenance milestones. In mode 0 it instead debounces
 * PCB/armed state changes.
 */
public final class SafetyMonitor {

    /**
     * Fixed at construction: 0 debounces state changes for the widget, 1 runs the telemetry
     * alerts.
     */
    public final int mode;
    public final Context context;
    // SharedPreferences in mode 1, a main-thread Handler otherwise
    public final Object store;
    /**
     * Mode 0: last PCB/armed fingerprint. Mode 1: Long time of the last spoken speed alert, null
     * until the first one.
     */
    public Object lastState;
    /**
     * Mode 0: time of the last widget refresh. Mode 1: time the current charging session started,
     * 0 when none is tracked.
     */
    public long lastChangeTime;
    /**
     * Mode 0: a delayed refresh is already posted. Mode 1: the bike was charging at the previous
     * sample.
     */
    public boolean flag;

    public SafetyMonitor(Context context, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                this.flag = false;
                this.lastChangeTime = 0L;
                this.lastState = null;
                new ArrayDeque<>();
                new ArrayDeque<>();
                new ArrayDeque<>();
                new ArrayDeque<>();
                this.context = context;
                // Holds alert flags and maintenance milestone flags; raiseAlert and clearAlert
                // cast store to this type, so only mode 1 can use them.
                this.store = context.getSharedPreferences("AutomationSafetyPrefs", Context.MODE_PRIVATE);
                break;
            }
            default: {
                // Main-looper Handler so the delayed refresh runs on the UI thread.
                this.store = new Handler(Looper.getMainLooper());
                this.lastState = null;
                this.lastChangeTime = 0L;
                this.flag = false;
                this.context = context.getApplicationContext();
                break;
            }
        }
    }

    public void onData(BikeData d) {
        switch (mode) {
            case 0: {
                if (d != null) {
                    String fingerprint = "pcb=" + d.pcbState + "|armed=" + d.isArmed;
                    // Identical consecutive samples do nothing; only a change in PCB state or
                    // armed flag counts.
                    if (!fingerprint.equals(this.lastState)) {
                        this.lastState = fingerprint;
                        final String shortLabel = "state_changed:" + fingerprint;
                        long elapsed = System.currentTimeMillis() - this.lastChangeTime;

                        // Example: last refresh 300 ms ago gives elapsed 300, so one task is
                        // posted for 500 ms later; further changes before it runs post nothing
                        // more because flag is set.
                        if (elapsed >= 800L) {
                            markReset();
                        } else if (!this.flag) {
                            this.flag = true;
                            ((Handler) this.store).postDelayed(new TaskRunner(this, shortLabel, 4), 800L - elapsed);
                        }
                    }
                }
                return;
            }
            default: {
                if (d != null) {
                    // Value passed to AlarmSpeaker.speakWithCooldown for the thermal and charging
                    // speech; the speed alert passes 1 instead.
                    int alertRed = 4;
                    
                    // 1. Thermal insights
                    if (BikeHelper.vibrationEnabled) {
                        // raiseAlert notifies once per key until clearAlert runs; the spoken
                        // alert repeats, after its cooldown, while the value stays above.
                        if (d.tempMotor > BikeHelper.maxDistanceMeters) {
                            String alertTitle = this.context.getString(R.string.safe_motor_hot_title);
                            String text = this.context.getString(R.string.safe_motor_hot_text, Math.round(d.tempMotor));
                            raiseAlert("THERMAL_MOTOR", alertTitle, text);
                            
                            String toast = String.format(BikeMessages.safeMotorHotText, Math.round(d.tempMotor));
                            AlarmSpeaker.speakWithCooldown(toast, alertRed);
                        } else {
                            clearAlert("THERMAL_MOTOR");
                        }

                        // Battery heat is checked only while current exceeds 1.0, with
                        // BikeHelper.idleTimeoutMinutes as the limit.
                        if (d.current > 1.0 && d.tempBms > BikeHelper.idleTimeoutMinutes) {
                            String alertTitle = this.context.getString(R.string.safe_batt_hot_title);
                            String text = this.context.getString(R.string.safe_batt_hot_text, Math.round(d.tempBms));
                            raiseAlert("THERMAL_CHARGING", alertTitle, text);
                            
                            String toast = String.format(BikeMessages.safeBattHotText, Math.round(d.tempBms));
                            AlarmSpeaker.speakWithCooldown(toast, alertRed);
                        } else {
                            clearAlert("THERMAL_CHARGING");
                        }
                    }

                    // 2. Charging insights
                    if (BikeHelper.soundEnabled) {
                        if (d.soc <= 0.5 || d.voltage <= 20.0) {
                            // Skip when charge or voltage reads near zero
                        } else {
                            // The full alert fires once when charging at 90 or more and re-arms as
                            // soon as either condition fails.
                            boolean charging = d.isCharging();

                            // A. Sạc đầy
                            if (charging && d.soc >= 90.0) {
                                String alertTitle = this.context.getString(R.string.safe_charging_full_title);
                                String text = this.context.getString(R.string.safe_charging_full_text);
                                raiseAlert("CHARGING_FULL", alertTitle, text);
                                
                                String toast = BikeMessages.safeBattFullText;
                                AlarmSpeaker.speakWithCooldown(toast, alertRed);
                            } else {
                                clearAlert("CHARGING_FULL");
                            }

                            // B. Theo dõi rút sạc
                            long now = System.currentTimeMillis();
                            // Stamps the session start on the first charging sample after not
                            // charging; the < 1 test also stamps it when no time is held, such as
                            // after the reset below.
                            if ((charging && !this.flag) || this.lastChangeTime < 1L) {
                                this.lastChangeTime = now;
                            }
                            
                            // Runs except while charging continues; a charging sample that arrives
                            // while flag is set leaves the start time untouched.
                            boolean wasCharging = this.flag;
                            if (!wasCharging || !charging) {
                                if (wasCharging && !charging) {
                                    // Example: charging from t=0, unplugged at 90 s with 60 charge
                                    // triggers the alert; unplugged at 30 s, or at 90 or more, it
                                    // does not.
                                    if (this.lastChangeTime > 0L && now - this.lastChangeTime >= 60000L && d.soc < 90.0) {
                                        String alertTitle = this.context.getString(R.string.safe_charging_disconnect_title);
                                        String text = this.context.getString(R.string.safe_charging_disconnect_text);
                                        raiseAlert("CHARGING_DISCONNECTED", alertTitle, text);
                                        
                                        String toast = BikeMessages.safeNoPowerText;
                                        AlarmSpeaker.speakWithCooldown(toast, alertRed);
                                    }
                                    // The session ends on unplug whether or not the alert fired.
                                    this.lastChangeTime = 0L;
                                }

                                if (charging) {
                                    // Plugging back in re-arms the disconnect alert.
                                    clearAlert("CHARGING_DISCONNECTED");
                                }
                                this.flag = charging;
                            }
                        }
                    }

                    // 3. Speed monitor
                    if (BikeHelper.batteryAlertEnabled) {
                        // The spoken alert repeats at most every 120000 ms (2 min). The
                        // notification key stays set until speed drops, so each overspeed
                        // episode notifies once.
                        if (d.speed > BikeHelper.reconnectTimeoutMinutes) {
                            // lastState holds a Long here, set only by this branch in mode 1.
                            Object lastModeChangeTimeObj = this.lastState;
                            boolean canAlert = false;
                            if (lastModeChangeTimeObj == null) {
                                canAlert = true;
                            } else {
                                canAlert = System.currentTimeMillis() - (Long) lastModeChangeTimeObj > 120000L;
                            }

                            if (canAlert) {
                                this.lastState = System.currentTimeMillis();
                                String alertTitle = this.context.getString(R.string.safe_speed_limit_title);
                                String text = this.context.getString(R.string.safe_speed_limit_text, Math.round(d.speed));
                                raiseAlert("SPEED_LIMIT", alertTitle, text);
                                
                                String toast = String.format(BikeMessages.safeOverSpeedText, Math.round(d.speed));
                                AlarmSpeaker.speakWithCooldown(toast, 1);
                            }
                        } else {
                            clearAlert("SPEED_LIMIT");
                        }
                    }

                    // 4. Maintenance milestones
                    if (BikeHelper.locationEnabled && BikeHelper.lastSeenTimestamp > 0L) {
                        // Adds BikeHelper.sampleRatio to the reported odometer as the distance
                        // basis for every milestone.
                        double totalOdo = d.odo + BikeHelper.sampleRatio;
                        long timeSinceSeen = System.currentTimeMillis() - BikeHelper.lastSeenTimestamp;
                        // Whole days since BikeHelper.lastSeenTimestamp, rounded down; 47 hours
                        // counts as 1.
                        long daysSinceSeen = timeSinceSeen / 86400000L;

                        // Seven one-off milestones followed by one recurring item, the only one
                        // passed true.
                        ArrayList items = new ArrayList();
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_1_name), 1000.0, 60, 2, this.context.getString(R.string.maint_ms_1_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_2_name), 4000.0, 180, 3, this.context.getString(R.string.maint_ms_2_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_3_name), 8000.0, 300, 2, this.context.getString(R.string.maint_ms_3_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_4_name), 12000.0, 420, 3, this.context.getString(R.string.maint_ms_4_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_5_name), 16000.0, 540, 2, this.context.getString(R.string.maint_ms_5_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_6_name), 20000.0, 730, 3, this.context.getString(R.string.maint_ms_6_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_7_name), 30000.0, 1095, 3, this.context.getString(R.string.maint_ms_7_desc), false));
                        items.add(new MaintenanceItem(this.context.getString(R.string.maint_ms_rec_name), 1000.0, 30, 1, this.context.getString(R.string.maint_ms_rec_desc), true));

                        SharedPreferences prefs = (SharedPreferences) this.store;
                        // On the first run only, milestones the bike has already passed are marked
                        // done, so they raise no notification later.
                        if (!prefs.getBoolean("MAINT_SYSTEM_INITIALIZED", false)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Largest target distance among items whose early-warning window, 200
                            // before the distance or 7 days before the date, has been entered.
                            double maxCrossedDistance = -1.0;

                            for (MaintenanceItem item : (ArrayList<MaintenanceItem>) items) {
                                int cycle = 1;
                                if (item.recurring) {
                                    // For a recurring item with interval 1000 and days 30,
                                    // odometer 8100 and 100 days give kmCycle 8300/1000 = 8 and
                                    // dayCycle 107/30 = 3, so cycle 8.
                                    int kmCycle = (int) ((totalOdo + 200.0) / item.interval);
                                    int dayCycle = (int) ((daysSinceSeen + 7L) / item.days);
                                    cycle = Math.max(kmCycle, dayCycle);
                                }

                                double targetKm = item.interval * (double) cycle;
                                double targetDays = item.days * cycle;

                                if (totalOdo >= targetKm - 200.0 || daysSinceSeen >= targetDays - 7) {
                                    if (targetKm > maxCrossedDistance) {
                                        maxCrossedDistance = targetKm;
                                    }
                                }
                            }

                            for (MaintenanceItem item : (ArrayList<MaintenanceItem>) items) {
                                String sanitized = item.name.replaceAll("[^a-zA-Z0-9]", "_");

                                if (item.recurring) {
                                    // Marks cycles 1 to totalCompleted - 1; for example
                                    // maxCrossedDistance 8000 with interval 1000 marks cycles 1..7
                                    // and leaves cycle 8 to notify normally.
                                    int totalCompleted = (int) (maxCrossedDistance / item.interval);
                                    for (int i = 1; i < totalCompleted; i++) {
                                        String pastKey = "MAINT_REC_" + sanitized + "_CYCLE_" + i;
                                        editor.putBoolean(pastKey + "_REACHED", true).putBoolean(pastKey + "_STAGE2", true).putBoolean(pastKey + "_STAGE1", true);
                                    }
                                } else if (item.interval < maxCrossedDistance) {
                                    // Only fixed items strictly below maxCrossedDistance are
                                    // marked, so the milestone at that distance still notifies.
                                    String pastKey = "MAINT_FIXED_" + sanitized;
                                    editor.putBoolean(pastKey + "_REACHED", true).putBoolean(pastKey + "_STAGE2", true).putBoolean(pastKey + "_STAGE1", true);
                                }
                            }

                            // Set in the same apply as the milestone flags, so initialization does
                            // not repeat.
                            editor.putBoolean("MAINT_SYSTEM_INITIALIZED", true).apply();
                        }

                        // Runs on every sample, checking each item's current target against its
                        // stored flags.
                        for (MaintenanceItem item : (ArrayList<MaintenanceItem>) items) {
                            String sanitizedName = item.name.replaceAll("[^a-zA-Z0-9]", "_");
                            int cycle = 1;
                            String baseKey = "MAINT_FIXED_" + sanitizedName;

                            if (item.recurring) {
                                int kmCycle = (int) ((totalOdo + 200.0) / item.interval);
                                int dayCycle = (int) ((daysSinceSeen + 7L) / item.days);
                                cycle = Math.max(kmCycle, dayCycle);
                                // Cycle 0 means the first recurrence is not yet within 200 of its
                                // distance or 7 days of its date, so there is nothing to check.
                                if (cycle == 0) continue;
                                // Each recurrence gets its own key set, so every cycle notifies
                                // afresh.
                                baseKey = "MAINT_REC_" + sanitizedName + "_CYCLE_" + cycle;
                            }

                            double targetKm = item.interval * (double) cycle;
                            double targetDays = item.days * cycle;

                            // Three windows: reached at the target, stage 2 within 100 or 1 day,
                            // stage 1 within 200 or 7 days; distance or days alone is enough.
                            boolean reached = totalOdo >= targetKm || (daysSinceSeen >= targetDays);
                            boolean stage2 = totalOdo >= targetKm - 100.0 || (daysSinceSeen >= targetDays - 1);
                            boolean stage1 = totalOdo >= targetKm - 200.0 || (daysSinceSeen >= targetDays - 7);

                            String keyReached = StateHelper.keyWithSuffix(baseKey, "_REACHED");
                            String keyStage2 = StateHelper.keyWithSuffix(baseKey, "_STAGE2");
                            String keyStage1 = StateHelper.keyWithSuffix(baseKey, "_STAGE1");
                            String interval = item.description;

                            // Each key notifies once; the reached notice names the service type (1
                            // self, 2 third party, 3 dealer, anything else other) and the item
                            // description.
                            if (reached && !prefs.getBoolean(keyReached, false)) {
                                String title = this.context.getString(R.string.safe_maint_reached_prefix) + item.name;
                                String typeDesc = this.context.getString(R.string.maint_type_other);
                                switch (item.type) {
                                    case 1:
                                        typeDesc = this.context.getString(R.string.maint_type_self);
                                        break;
                                    case 2:
                                        typeDesc = this.context.getString(R.string.maint_type_third_party);
                                        break;
                                    case 3:
                                        typeDesc = this.context.getString(R.string.maint_type_dealer);
                                        break;
                                }

                                String text = this.context.getString(R.string.safe_maint_reached_text, typeDesc, interval);
                                raiseAlert(keyReached, title, text);
                                // Marks both early stages as seen so they are not sent after the
                                // reached notice.
                                prefs.edit().putBoolean(keyStage2, true).putBoolean(keyStage1, true).apply();
                            } else {
                                // Skipped once reached has been recorded, so stages never follow
                                // the reached notice.
                                if (stage2 && !prefs.getBoolean(keyStage2, false) && !prefs.getBoolean(keyReached, false)) {
                                    raiseAlert(keyStage2, this.context.getString(R.string.safe_maint_stage2_title_prefix) + item.name, this.context.getString(R.string.safe_maint_stage2_text, interval));
                                    prefs.edit().putBoolean(keyStage1, true).apply();
                                } else if (stage1 && !prefs.getBoolean(keyStage1, false) && !stage2 && !reached) {
                                    // Stage 1 is sent only while neither later window applies, so
                                    // a jump straight into stage 2 skips it.
                                    raiseAlert(keyStage1, this.context.getString(R.string.safe_maint_stage1_title_prefix) + item.name, this.context.getString(R.string.safe_maint_stage1_text, interval));
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Stamps the refresh time first, so a failing widget update, whose exception is caught and
     * dropped, still counts as a refresh.
     */
    public void markReset() {
        this.lastChangeTime = System.currentTimeMillis();
        try {
            BikeControlWidget.updateWidgets(this.context);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Resets the key only if set, writing nothing otherwise; the next raiseAlert for that key
     * notifies again.
     */
    public void clearAlert(String key) {
        SharedPreferences prefs = (SharedPreferences) this.store;
        if (prefs.getBoolean(key, false)) {
            prefs.edit().putBoolean(key, false).apply();
        }
    }

    public void raiseAlert(String key, String title, String message) {
        SharedPreferences prefs = (SharedPreferences) this.store;
        if (!prefs.getBoolean(key, false)) {
            // Derives the id from the key's hash, so each key maps to a fixed notification id.
            int notificationId = 2000 + (Math.abs(key.hashCode()) % 10000);
            BikeBackgroundService.showNotification(this.context, notificationId, title, message);
            prefs.edit().putBoolean(key, true).apply();
        }
    }
}
