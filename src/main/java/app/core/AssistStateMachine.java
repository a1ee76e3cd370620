/*
 * Decides when to automatically power on, unlock or power off the bike from the BLE signal
 * strength. update() clamps each RSSI reading, and smooths it unless a retry mode is set. It
 * tracks how long the signal has stayed above the strong threshold or below the weak one, and
 * folds in the PCB's on/off report through applyPcbState. It then acts on the group of
 * assistState, sending turnOnBike, unlockBike or turnOffBike through BleManager, with up to three
 * attempts spaced 1500 ms apart. All timers and counters persist in fields between calls, and
 * update is synchronized so readings are handled one at a time.
 */
package app.core;

import com.du.dtc.bike.ble.BikeData;

import java.util.Iterator;
import java.util.LinkedList;

public final class AssistStateMachine {
    /**
     * Starts at 1, the value applyPcbState also assigns when the PCB reports off.
     */
    public int assistState = 1;
    public int retryCount = 0;
    public long lastActionTime = 0;
    public boolean wasMoving = false;
    public boolean assistEnabled = true;
    /**
     * Zero means the timer is not running; otherwise it holds the wall-clock millisecond at which
     * the signal first crossed the threshold.
     */
    public long aboveSince = 0;
    public long belowSince = 0;
    /**
     * Window of at most three readings, filled only while BikeHelper.retryCounter is 0.
     */
    public final LinkedList<Integer> recentValues = new LinkedList<>();

    public final synchronized void update(int rssi, BleManager bleManager, BikeData data) {
        int filteredRssi = rssi;
        // Readings of 0 or 127 become -100, and the result is then clamped into the range -115 to
        // -10.
        if (filteredRssi == 0 || filteredRssi == 127) {
            filteredRssi = -100;
        }
        if (filteredRssi < -115) {
            filteredRssi = -115;
        }
        if (filteredRssi > -10) {
            filteredRssi = -10;
        }

        int rssi_value;
        if (BikeHelper.retryCounter >= 1) {
            // With a retry mode set, the clamped reading is used as is, so there is no averaging
            // lag; the average window is not updated either.
            rssi_value = (filteredRssi == 0 || filteredRssi == 127 || filteredRssi == -100) ? -100 : filteredRssi;
        } else {
            // Moving average over the last three readings
            recentValues.addLast(filteredRssi);
            if (recentValues.size() > 3) {
                recentValues.removeFirst();
            }
            int sum = 0;
            Iterator<Integer> it = recentValues.iterator();
            while (it.hasNext()) {
                sum += it.next();
            }
            // Integer division truncates toward zero: readings -60, -70 and -81 sum to -211 and
            // average to -70.
            rssi_value = sum / recentValues.size();
        }

        boolean isOff = data.isPCBOff();
        boolean isOn = !isOff;
        boolean isMoving = data.speed >= 5.0;
        if (isMoving) {
            wasMoving = true;
        }

        int pcbState = data.pcbState;
        boolean isOnAssist = (pcbState == 3) || (pcbState == 4);
        // Short stops still count as driving while the PCB state is 3 or 4, because wasMoving is
        // only cleared when the PCB reports off.
        boolean isDrivingContinue = isMoving || (wasMoving && isOnAssist);

        long currentTime = System.currentTimeMillis();

        if (rssi_value >= BikeHelper.strongRssiThreshold) {
            if (aboveSince == 0) aboveSince = currentTime;
        } else {
            aboveSince = 0;
        }

        // The weak-signal timer is only reset once the signal is 4 above the threshold
        if (rssi_value < BikeHelper.weakRssiThreshold) {
            if (belowSince == 0) belowSince = currentTime;
        } else if (rssi_value >= BikeHelper.weakRssiThreshold + 4) {
            belowSince = 0;
        }

        int retry_mode = BikeHelper.retryCounter;
        // Retry mode 2 needs no hold time, mode 1 needs 800 ms, and any other mode needs 1500 ms
        // above the strong threshold or 2000 ms below the weak one.
        long activeReturnMs = (retry_mode == 2) ? 0 : (retry_mode == 1 ? 800 : 1500);

        boolean isUpperStable = (aboveSince > 0 && (currentTime - aboveSince) >= activeReturnMs);

        long activeAssistMs = (retry_mode == 2) ? 0 : (retry_mode == 1 ? 800 : 2000);
        boolean isLowStable = (belowSince > 0 && (currentTime - belowSince) >= activeAssistMs);

        // A held weak signal re-arms automatic switching, which applyPcbState turns off when the
        // PCB goes off from state 3.
        if (isLowStable) {
            assistEnabled = true;
        }

        // The PCB report is applied before classifying, so the switch sees a state that already
        // reflects it.
        applyPcbState(isOn, isOff, data.isArmed);

        int stateGroup = StateHelper.classify(assistState);

        switch (stateGroup) {
            case 0:
                // Both branches make the same transition: they move to state 2 and reset the retry
                // bookkeeping so the next action fires immediately.
                boolean isZone2 = BikeHelper.autoReconnect && assistEnabled && isUpperStable;
                if (isZone2 && !data.isArmed) {
                    assistState = 2;
                    retryCount = 0;
                    lastActionTime = 0;
                } else if (isZone2 && data.isArmed) {
                    assistState = 2;
                    retryCount = 0;
                    lastActionTime = 0;
                }
                break;

            case 1:
                // After three attempts it gives up, returns to state 1 and clears aboveSince, so
                // the strong-signal hold has to build up again.
                if (retryCount >= 3) {
                    assistState = 1;
                    aboveSince = 0;
                } else if (currentTime - lastActionTime >= 1500) {
                    if (retryCount == 0) {
                        // The voice prompt is spoken only on the first attempt of a sequence.
                        AlarmSpeaker.speakWithCooldown(data.isArmed ? BikeMessages.autoOnUnlockText : BikeMessages.autoOnPowerText, 2);
                    }
                    if (data.isArmed) {
                        bleManager.unlockBike();
                    } else {
                        bleManager.turnOnBike();
                    }
                    retryCount++;
                    lastActionTime = currentTime;
                }
                break;

            case 2:
                boolean movingZone1 = isDrivingContinue && isLowStable;
                // Parked with a held weak signal, it moves to state 4 to begin powering off; while
                // driving, the weak timer is cleared so a walk-away can only start after the ride.
                if (BikeHelper.notificationsEnabled && !isDrivingContinue && isLowStable) {
                    assistState = 4;
                    retryCount = 0;
                    lastActionTime = 0;
                } else if (movingZone1) {
                    belowSince = 0;
                }
                break;

            case 3:
                if (isDrivingContinue) {
                    assistState = 3;
                    belowSince = 0;
                } else if (belowSince == 0) {
                    assistState = 3;
                } else {
                    // After three power-off attempts, it stops and clears the weak timer, so a
                    // fresh hold is needed before it tries again.
                    if (retryCount >= 3) {
                        assistState = 3;
                        belowSince = 0;
                    } else if (currentTime - lastActionTime >= 1500) {
                        if (retryCount == 0) {
                            AlarmSpeaker.speakWithCooldown(BikeMessages.autoOffPowerText, 2);
                        }
                        bleManager.turnOffBike();
                        retryCount++;
                        lastActionTime = currentTime;
                    }
                }
                break;
        }
    }

    /**
     * Maps the PCB report onto assistState. On moves 1 or 2 to 3. Off clears wasMoving, moves 3 to
     * 1 and blocks automatic switching, and moves 4 to 1 and allows it; both off transitions clear
     * the weak timer.
     */
    public final void applyPcbState(boolean isOn, boolean isOff, boolean isArmed) {
        if (isOn) {
            if (assistState == 1) {
                assistState = 3;
            } else if (assistState == 2) {
                assistState = 3;
            }
        } else if (isOff) {
            wasMoving = false;
            if (assistState == 3) {
                assistState = 1;
                if (isArmed) {
                    assistEnabled = false;
                } else {
                    assistEnabled = false;
                }
                belowSince = 0;
            } else if (assistState == 4) {
                assistState = 1;
                assistEnabled = true;
                belowSince = 0;
            }
        }
    }
}
