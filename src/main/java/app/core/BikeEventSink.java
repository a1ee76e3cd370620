/*
 * Routes each value emitted by one BleManager LiveData into the service. onChanged picks a branch
 * by kind, casts the value to that kind's type and writes its fields into the static
 * BikeBackgroundService.bikeData shared with the rest of the service, then calls back into the
 * service. Readiness means both connection state READY and authorization true; isReady checks this
 * before any handleBikeReady call or power-state announcement. Telemetry (kinds 4 and 5) ends in
 * onSample, which feeds the service's TripStats and the session manager. Arm and lock changes (6
 * and 7) end in onStateChange, which notifies the session manager and schedules a refresh.
 */
package app.core;

import androidx.lifecycle.Observer;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.model.BatteryTelemetry;
import com.du.dtc.bike.model.BikeInfo;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.DashboardTelemetry;
import com.du.dtc.bike.model.LockStatus;
import com.du.dtc.bike.widget.BikeControlWidget;

import java.util.ArrayList;

/**
 * Observer of one BleManager LiveData for the service, by kind: 0 stateLive, 1 authorizedLive,
 * 2 rssiLive, 3 bikeInfoLive, 4 dashboardLive, 5 batteryLive, 6 armedState, 7 lockStatusLive.
 * It copies the values into BikeBackgroundService.bikeData and drives the service's ready /
 * disconnected states, the log-row statistics and the session parts (trips, alerts, proximity).
 */
public final class BikeEventSink implements Observer<Object> {
    /**
     * Service whose bikeData, telemetry stats, sessionManager and bike link this observer reads
     * and writes.
     */
    public final BikeBackgroundService service;
    /**
     * Chooses the branch in onChanged: 0 to 6 match their cases, and any other value takes the
     * lock-status branch.
     */
    public final int kind;

    public BikeEventSink(BikeBackgroundService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // Null values are dropped before any cast, so a LiveData set to null changes nothing here.
        if (value == null) {
            return;
        }
        BikeBackgroundService svc = this.service;
        // Read once per event from the static field that the service and GATT callback also write.
        BikeData data = BikeBackgroundService.bikeData;
        switch (kind) {
            case 0:
                // Widgets are refreshed on every connection state change, before the service
                // reacts to it.
                BikeControlWidget.updateWidgets(svc);
                onState((ConnectionState) value);
                return;
            case 1:
                // Authorization alone is not enough: with authorizedLive true while the state is
                // still AUTHENTICATING nothing happens here, and the later READY state event calls
                // handleBikeReady through onState instead.
                if (Boolean.TRUE.equals(value) && isReady()) {
                    svc.handleBikeReady();
                }
                return;
            case 2: {
                int rssi = (Integer) value;
                // Stored even when not ready, so bikeData keeps the latest signal strength while
                // connecting.
                data.rssi = rssi;
                if (!isReady()) {
                    return;
                }
                // Called on every RSSI sample while ready; the proximity logic gets the sample
                // only outside limited mode.
                svc.handleBikeReady();
                if (svc.sessionManager != null && !svc.isInLimitedMode()) {
                    svc.sessionManager.onRssi(rssi, data);
                }
                return;
            }
            case 3: {
                BikeInfo info = (BikeInfo) value;
                // Null or empty identity fields never overwrite values already held.
                if (info.name != null && !info.name.isEmpty()) {
                    data.name = info.name;
                }
                if (info.serial != null && !info.serial.isEmpty()) {
                    data.vin = info.serial;
                }
                // Firmware from the device info only fills an empty slot; copyBattery replaces fw
                // whenever battery telemetry carries a non-empty version.
                if (info.firmware != null && !info.firmware.isEmpty() && data.fw.isEmpty()) {
                    data.fw = info.firmware;
                }
                return;
            }
            case 4: {
                DashboardTelemetry dash = (DashboardTelemetry) value;
                // Captured before the overwrite so a power-state change can be detected below.
                int previousState = data.pcbState;
                data.pcbState = dash.pcbState;
                data.isArmed = dash.armed;
                data.speed = dash.speed;
                // An odometer of 0 counts as missing and keeps the last known reading.
                if (dash.odo > 0) {
                    data.odo = dash.odo;
                }
                data.tempMotor = dash.tempMotor;
                data.tempController = dash.tempController;
                // Announced only on a change while ready: pcbState 2 then 3 speaks MSG_BG_MODE_D,
                // while a second 3 says nothing.
                if (previousState != data.pcbState && isReady()) {
                    announcePowerState(data.pcbState);
                }
                onSample(data);
                return;
            }
            case 5: {
                BatteryTelemetry battery = (BatteryTelemetry) value;
                // Battery fields are copied first so onSample sees this sample's voltage, current
                // and SoC.
                copyBattery(battery, data);
                onSample(data);
                if (svc.sessionManager != null) {
                    // The turn-signal beep gets the raw battery telemetry, whether or not onSample
                    // counted the sample.
                    svc.sessionManager.onTurnSignal(battery);
                }
                return;
            }
            case 6:
                // Only the arm flag changes; no telemetry sample is recorded.
                data.isArmed = (Boolean) value;
                onStateChange(data);
                return;
            default: {
                LockStatus status = (LockStatus) value;
                // Unknown status, which the GATT callback posts when the link drops, leaves
                // bikeData untouched.
                if (status instanceof LockStatus.Unknown) {
                    return;
                }
                // The lock characteristic tells ignition off (locked) or on; the dashboard gives
                // the drive mode.
                int previousState = data.pcbState;
                // Locked forces pcbState 0. Unlocked only lifts an off or unset state (0 or below)
                // to park (2), so a drive mode from the dashboard, such as 3, is kept.
                if (status.isLocked()) {
                    data.pcbState = 0;
                } else if (data.pcbState <= 0) {
                    data.pcbState = 2;
                }
                // Only sets the flag; an unarmed status never clears isArmed here.
                if (status.isArmed()) {
                    data.isArmed = true;
                }
                // Often the first news of a power change: the dashboard sample after it sees no change.
                if (previousState != data.pcbState && isReady()) {
                    announcePowerState(data.pcbState);
                }
                onStateChange(data);
                return;
            }
        }
    }

    /**
     * True only with a bike link whose state is READY and whose authorization value is exactly
     * TRUE; a null authorization value counts as false.
     */
    public boolean isReady() {
        BleManager bike = service.bike;
        return bike != null && bike.stateLive.getValue() == ConnectionState.READY
                && Boolean.TRUE.equals(bike.authorizedLive.getValue());
    }

    /**
     * READY calls handleBikeReady only when also authorized; active states show their text; every
     * other state is handled as a disconnect.
     */
    public void onState(ConnectionState state) {
        BikeBackgroundService svc = this.service;
        if (state == ConnectionState.READY) {
            if (isReady()) {
                svc.handleBikeReady();
            }
            return;
        }
        if (state.isActive()) {
            svc.showMessageRes(state.textRes, false);
            return;
        }
        // Read before disconnectBike runs, so the branch below reflects whether the service was
        // ready before this disconnect.
        boolean wasReady = svc.ready;
        boolean manual = svc.isManuallyDisconnected();
        // The spoken "left the bike" hint is for a lost link, not for a manual stop or Bluetooth off.
        svc.disconnectBike(manual || state == ConnectionState.BLUETOOTH_OFF);
        if (wasReady) {
            svc.wasDisconnected = true;
            // Lock alerts start over after a lost ready session.
            LockAlertMonitor.getInstance(svc).reset();
            // The link was lost while ready: try the saved bike again after 5 s.
            if (!manual && state == ConnectionState.DISCONNECTED) {
                svc.mainHandler.postDelayed(() -> {
                    // After the 5 s delay, this checks that the same service instance is still
                    // current and the rider has not disconnected manually meanwhile, so a replaced
                    // or stopped service does not reconnect.
                    if (BikeBackgroundService.instance == svc && !svc.isManuallyDisconnected()) {
                        svc.reconnect();
                    }
                }, 5000L);
            }
        }
    }

    /** Speaks and shows the new power state (0 off, 1 waiting for the card, 2 park, 3 D, 4 S). */
    public void announcePowerState(int pcbState) {
        // Maps states 0 to 4 to message keys; any other value, such as -1, returns without
        // updating the status.
        String key;
        switch (pcbState) {
            case 0:
                key = "MSG_BG_POWER_OFF";
                break;
            case 1:
                key = "MSG_BG_POWER_ON_WAIT_CARD";
                break;
            case 2:
                key = "MSG_BG_PARK";
                break;
            case 3:
                key = "MSG_BG_MODE_D";
                break;
            case 4:
                key = "MSG_BG_MODE_S";
                break;
            default:
                return;
        }
        service.updateStatus(key, true);
    }

    /**
     * Path for arm and lock changes that carry no telemetry sample.
     */
    public void onStateChange(BikeData data) {
        if (service.sessionManager != null) {
            service.sessionManager.onStateChanged(data);
        }
        service.scheduleRefresh();
    }

    /**
     * One telemetry sample: the service decides on saving a log row, then the sample is added to
     * the row statistics (TripStats) and passed to the session parts, once a battery reading is in.
     */
    public void onSample(BikeData data) {
        // updateSample runs for every sample, including those before any battery reading.
        BikeBackgroundService svc = this.service;
        svc.updateSample();
        // Until voltage or SoC is nonzero, a sample is neither added to the statistics nor passed
        // to the session manager.
        if (data.voltage == 0 && data.soc == 0) {
            return;
        }
        TripStats stats = svc.telemetry;
        // A start time of 0 means no counted sample yet; the first one sets it.
        if (stats.startTime == 0L) {
            stats.startTime = System.currentTimeMillis();
        }
        stats.alpha.add(data.speed);
        stats.beta.add(data.voltage);
        stats.gamma.add(data.current);
        stats.delta.add(data.soc);
        stats.epsilon.add(data.tempFet);
        stats.zeta.add(data.tempMotor);
        stats.eta.add(data.tempController);
        // Power is voltage times current with the current's sign, so 60 V at -10 A adds -600.
        stats.theta.add(data.voltage * data.current);
        // iota and kappa keep the running maximum and minimum current over the counted samples.
        if (data.current > stats.iota) {
            stats.iota = (float) data.current;
        }
        if (data.current < stats.kappa) {
            stats.kappa = (float) data.current;
        }
        // These fields are overwritten with the latest sample's values each time, not summed.
        stats.totalDistance = data.odo;
        stats.minX = data.tempPin1;
        stats.minY = data.tempPin2;
        stats.maxX = data.tempPin3;
        stats.maxY = data.tempPin4;
        stats.sumLat = data.tempBalanceReg;
        stats.sumLon = data.adc1;
        stats.lastLat = data.adc2;
        stats.lastLon = data.throttle;
        // A new list, so later changes to bikeData.cellVoltages do not alter the stored one.
        stats.points = new ArrayList<>(data.cellVoltages);
        // Current direction of this sample (1 charging, -1 discharging), compared by updateSample
        // with the next one.
        if (data.current > 0.5) {
            stats.count = 1;
        } else if (data.current < -0.5) {
            stats.count = -1;
        }
        if (svc.sessionManager != null) {
            svc.sessionManager.onTelemetry(data);
        }
    }

    /**
     * A null field means the packet did not carry it, and the previous value is kept. Text fields
     * also skip empty strings, odo skips 0 or less, and lists are copied into new ArrayLists.
     */
    public static void copyBattery(BatteryTelemetry bat, BikeData data) {
        if (bat.voltage != null) data.voltage = bat.voltage;
        if (bat.current != null) data.current = bat.current;
        if (bat.soc != null) data.soc = bat.soc;
        if (bat.cycles != null) data.cycles = bat.cycles;
        if (bat.tempFet != null) data.tempFet = bat.tempFet;
        if (bat.tempBalanceReg != null) data.tempBalanceReg = bat.tempBalanceReg;
        if (bat.tempBms != null) data.tempBms = bat.tempBms;
        if (bat.tempPin1 != null) data.tempPin1 = bat.tempPin1;
        if (bat.tempPin2 != null) data.tempPin2 = bat.tempPin2;
        if (bat.tempPin3 != null) data.tempPin3 = bat.tempPin3;
        if (bat.tempPin4 != null) data.tempPin4 = bat.tempPin4;
        if (bat.currentAh != null) data.currentAh = bat.currentAh;
        if (bat.absAh != null) data.absAh = bat.absAh;
        if (bat.bmsError != null) data.bmsError = bat.bmsError;
        if (bat.cellVoltages != null) data.cellVoltages = new ArrayList<>(bat.cellVoltages);
        if (bat.vMin != null) data.vMin = bat.vMin;
        if (bat.vMax != null) data.vMax = bat.vMax;
        if (bat.cellDiff != null) data.cellDiff = bat.cellDiff;
        if (bat.fwVersion != null && !bat.fwVersion.isEmpty()) data.fw = bat.fwVersion;
        if (bat.fwHash != null && !bat.fwHash.isEmpty()) data.fwHash = bat.fwHash;
        if (bat.adc1 != null) data.adc1 = bat.adc1;
        if (bat.adc2 != null) data.adc2 = bat.adc2;
        if (bat.tempMotor != null) data.tempMotor = bat.tempMotor;
        if (bat.bikeName != null && !bat.bikeName.isEmpty()) data.name = bat.bikeName;
        if (bat.bikeFrame != null && !bat.bikeFrame.isEmpty()) data.frame = bat.bikeFrame;
        if (bat.idleOff != null) data.idleOff = bat.idleOff;
        if (bat.odo != null && bat.odo > 0) data.odo = bat.odo;
        if (bat.speed != null) data.speed = bat.speed;
        if (bat.throttle != null) data.throttle = bat.throttle;
        if (bat.pcbError != null) data.pcbError = bat.pcbError;
        if (bat.protections != null) data.protections = new ArrayList<>(bat.protections);
    }
}
