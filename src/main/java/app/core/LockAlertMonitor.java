/*
 * Drives automatic unlock or power-on and lock or power-off of the bike from one signal-strength
 * sample at a time. onSample smooths the reading and sorts it into a near zone (at or above
 * strongRssiThreshold), a middle zone, and a far zone (below weakRssiThreshold). idleSince and
 * activeSince time how long the reading has stayed near or far, and a command fires only after
 * that dwell. lastAlertTime keeps commands at least 800 ms apart, and alertSince times a pending
 * lock so the fail alert fires once after 10 s. One shared instance holds this state, and its
 * sample and reset methods are synchronized.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.ble.BikeData;

import java.util.Iterator;
import java.util.LinkedList;

public final class LockAlertMonitor {
    public static LockAlertMonitor instance;
    public final Context context;
    public long idleSince = 0;
    public long activeSince = 0;
    public long alertSince = 0;
    public boolean alertSent = false;
    public long lastAlertTime = 0;
    public final LinkedList speedSamples = new LinkedList();

    public LockAlertMonitor(Context context) {
        this.context = context;
    }

    /**
     * Returns a value in -115..-10, or -100 when there is no usable reading. When retryCounter is
     * 1 or more, it only clamps the raw value and treats 0, 127 and -100 as no reading. Otherwise
     * it averages the last three clamped readings at most, and 0 or 127 just returns the current
     * average. Example: samples -60, -70 and -80 give -210/3 = -70; a fourth sample of -90 evicts
     * -60 and gives -80. Integer division truncates toward zero.
     */
    public final int smoothSpeed(int rssi) {
        if (BikeHelper.retryCounter >= 1) {
            if (rssi == 0 || rssi == 127 || rssi == -100) {
                return -100;
            } else {
                return Math.max(-115, Math.min(-10, rssi));
            }
        }
        if (rssi == 0 || rssi == 127) {
            if (!speedSamples.isEmpty()) {
                int sum = 0;
                Iterator iter = speedSamples.iterator();
                while (iter.hasNext()) {
                    sum += ((Integer) iter.next()).intValue();
                }
                return sum / speedSamples.size();
            } else {
                return -100;
            }
        } else {
            int battPin = Math.max(-115, Math.min(-10, rssi));
            speedSamples.addLast(battPin);
            if (speedSamples.size() > 3) {
                speedSamples.removeFirst();
            }
            int sum = 0;
            Iterator iter = speedSamples.iterator();
            while (iter.hasNext()) {
                sum += ((Integer) iter.next()).intValue();
            }
            return sum / speedSamples.size();
        }
    }

    /**
     * The first call creates the instance with the application context; later calls ignore the
     * context argument.
     */
    public static synchronized LockAlertMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new LockAlertMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public final synchronized void onSample(int rssi, BleManager connection, BikeData data) {
        int speedValue = smoothSpeed(rssi);
        // realPowered means pcbState is non-zero and the bike is not armed.
        boolean realPowered = (data.pcbState == 0 || data.isArmed) ? false : true;
        boolean isArmed = data.isArmed;
        // A speed of 10.0 or less counts as stopped, and pcbState 3 or 4 counts as busy.
        boolean isStopped = !(data.speed > 10.0);
        boolean isBusy = !(data.pcbState == 3 || data.pcbState == 4) ? false : true;
        long now = System.currentTimeMillis();
        // Near zone: clears far-zone timing and any pending lock alert. After the dwell it sends
        // unlock when armed, or power-on when not powered.
        if (speedValue >= BikeHelper.strongRssiThreshold) {
            activeSince = 0L;
            if (alertSince > 0 || alertSent) {
                alertSince = 0L;
                alertSent = false;
                BikeBackgroundService.cancelNotification(context, 9002);
            }
            if (idleSince == 0) {
                idleSince = now;
            }
            // The dwell is 1500 ms, shortened to 800 ms when retryCounter is 1 and to 0 when it is
            // 2; any other value keeps 1500.
            int imagePrefetchThreshold = 1500;
            if (BikeHelper.retryCounter == 1) {
                imagePrefetchThreshold = 800;
            } else if (BikeHelper.retryCounter == 2) {
                imagePrefetchThreshold = 0;
            }
            if (idleSince > 0 && now - idleSince >= imagePrefetchThreshold) {
                // Nothing is sent when the bike is already powered and not armed.
                if (!realPowered || isArmed) {
                    long methodIsFirstLaunchUpdate = now - lastAlertTime;
                    if (methodIsFirstLaunchUpdate >= 800) {
                        if (isArmed) {
                            connection.unlockBike();
                            AlarmSpeaker.speakWithCooldown(BikeMessages.shipUnlockText, 2);
                        } else {
                            connection.turnOnBike();
                            AlarmSpeaker.speakWithCooldown(BikeMessages.shipPowerOnText, 2);
                        }
                        lastAlertTime = now;
                    }
                }
            }
        } else if (speedValue >= BikeHelper.weakRssiThreshold) {
            // Middle zone: both dwell timers reset, so neither action can fire, and alert state is
            // left as it is.
            idleSince = 0L;
            activeSince = 0L;
        } else {
            // Far zone: after a 2000 ms dwell (with the same retryCounter shortcuts), and only
            // while stopped and not busy, the bike is locked or powered off.
            idleSince = 0L;
            if (activeSince == 0) {
                activeSince = now;
            }
            int imagePrefetchThreshold = 2000;
            if (BikeHelper.retryCounter == 1) {
                imagePrefetchThreshold = 800;
            } else if (BikeHelper.retryCounter == 2) {
                imagePrefetchThreshold = 0;
            }
            if (activeSince > 0 && now - activeSince >= imagePrefetchThreshold) {
                if (isStopped && !isBusy) {
                    // Being armed counts as success. A pending alert is cleared and success is
                    // announced once, because alertSince is zeroed.
                    if (isArmed) {
                        if (alertSince > 0) {
                            alertSince = 0L;
                            alertSent = false;
                            BikeBackgroundService.cancelNotification(context, 9002);
                            AlarmSpeaker.speakWithCooldown(BikeMessages.shipSuccessText, 2);
                        }
                    } else if (realPowered) {
                        // alertSince marks the start of the attempt and is kept across samples
                        // until success or the near zone clears it.
                        if (alertSince == 0) {
                            alertSince = now;
                        }
                        long methodIsFirstLaunchUpdate = now - lastAlertTime;
                        // While this state persists, the command repeats at most once every 800
                        // ms.
                        if (methodIsFirstLaunchUpdate >= 800) {
                            connection.turnOffBike();
                            AlarmSpeaker.speakWithCooldown(BikeMessages.shipPowerOffText, 2);
                            lastAlertTime = now;
                        }
                        // After 10000 ms without reaching the armed state, the fail alert fires
                        // once; alertSent blocks repeats until it is cleared.
                        if (now - alertSince >= 10000 && !alertSent) {
                            triggerLockFailAlert();
                        }
                    } else {
                        // Not powered and not armed: sends lock, with the same 800 ms spacing and
                        // the same 10 s fail alert.
                        if (alertSince == 0) {
                            alertSince = now;
                        }
                        long methodIsFirstLaunchUpdate = now - lastAlertTime;
                        if (methodIsFirstLaunchUpdate >= 800) {
                            connection.lockBike();
                            AlarmSpeaker.speakWithCooldown(BikeMessages.shipLockText, 2);
                            lastAlertTime = now;
                        }
                        if (now - alertSince >= 10000 && !alertSent) {
                            triggerLockFailAlert();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the smoothing window and all timers and flags to their initial values.
     */
    public final synchronized void reset() {
        speedSamples.clear();
        idleSince = 0L;
        activeSince = 0L;
        alertSince = 0L;
        alertSent = false;
        lastAlertTime = 0L;
    }

    /**
     * Marks the alert as sent and speaks the fail message. It then vibrates four 300 ms pulses
     * separated by 200 ms pauses and posts notification 9002, which the near-zone and armed paths
     * cancel.
     */
    public final void triggerLockFailAlert() {
        Context context = this.context;
        this.alertSent = true;
        AlarmSpeaker.speakWithCooldown(BikeMessages.shipFailText, 1);
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
            if (vibrator != null && vibrator.hasVibrator()) {
                long[] pattern = {0, 300, 200, 300, 200, 300, 200, 300, 200};
                // API 26 and above get a waveform built by CompatUtils; older versions take the
                // raw pattern, where -1 means play it once.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(CompatUtils.createWaveform(pattern));
                } else {
                    vibrator.vibrate(pattern, -1);
                }
            }
        } catch (Exception e) {
            // A vibration failure is swallowed, so the notification below is still posted.
            e.getMessage();
        }
        // The text is formatted with the value 10, matching the 10000 ms wait above.
        BikeBackgroundService.showNotification(context, 9002, context.getString(R.string.shipper_lock_fail_title), context.getString(R.string.shipper_lock_fail_text, new Object[]{10L}));
    }

}
