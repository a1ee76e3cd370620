/*
 * Keeps one process-wide Bluetooth LE link to a bike: it scans for candidate devices, opens a GATT
 * connection, runs the authentication handshake, then reads, writes and subscribes to
 * characteristics, with queued commands run one at a time on a single-thread executor. Results
 * leave through LiveValue fields (connection state, lock status, battery and dashboard telemetry)
 * and through the background service's shared BikeData, and incoming notifications are decoded in
 * handleNotification. Per-bike PIN, token and mode, plus the saved address, sit in one
 * SharedPreferences file under keys built from the MAC. The expected order is connect or
 * connectToDevice, then authenticate once the characteristics map is filled; its success calls
 * finishConnection, which syncs time, enables notifications and starts polling. disconnect,
 * disconnectGatt and closeGatt each tear the link down to a different depth.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Base64;
import android.widget.Toast;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.log.BleDebugLogger;
import com.du.dtc.bike.model.BatteryTelemetry;
import com.du.dtc.bike.model.BikeInfo;
import com.du.dtc.bike.model.BikeStateKt;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.DashboardTelemetry;
import com.du.dtc.bike.model.DiscoveredBike;
import com.du.dtc.bike.model.LockStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meant to be used as a singleton through getInstance: each construction registers a preferences
 * listener and two broadcast receivers on the application context, so a second instance would
 * register them again.
 */
public final class BleManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    public static volatile BleManager instance;

    /**
     * One thread, so command bodies submitted by processNextCommand, and the task finishConnection
     * submits, never run concurrently with each other.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runs the fixed-rate poll from startPolling and the 15 second scan stop from startScan.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Main-thread handler for connect runnables, the connection timeout runnable and the delayed
     * task posted by closeGatt.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The current client; null whenever no link is open. closeGatt and disconnect clear it before
     * the delayed close, so code running later sees null rather than a closing client.
     */
    public BluetoothGatt gatt;
    /**
     * Looked up by UUID in readLockStatus, finishConnection and checkSmartKeyHardware; a missing
     * entry means the connected bike lacks that characteristic, and each caller then skips the
     * step or throws. Every teardown path clears it.
     */
    public final LinkedHashMap<UUID, BluetoothGattCharacteristic> characteristics = new LinkedHashMap<>();

    /**
     * Mirrors stateLive but is written at once, while stateLive updates later through postValue;
     * setState compares against this field.
     */
    public volatile ConnectionState state = ConnectionState.DISCONNECTED;
    public boolean bondFlag;
    public boolean allowAllDevices = false;
    /**
     * Read by authenticate: while false, any bike goes through the handshake and a failure also
     * broadcasts AUTH_FAILED.
     */
    public volatile boolean authRequired = false;
    public volatile BleAuthenticator authSession;
    /**
     * Set true by disconnect, to the given flag by disconnectGatt, and back to false by connect.
     */
    public volatile boolean manualDisconnect = false;
    /**
     * Raised by closeGatt when it starts a disconnect; disconnect and disconnectGatt lower it
     * again.
     */
    public volatile boolean disconnecting = false;
    /**
     * When true, closeGatt first calls the hidden refresh method; disconnect sets it and
     * connectToDevice clears it once a new client exists.
     */
    public volatile boolean refreshGatt;
    public volatile String lastAddress = null;

    /**
     * connectFuture and connectRunnable are cancelled by connect, disconnect and disconnectGatt
     * before anything new is started, so two connect attempts do not overlap.
     */
    public ScheduledFuture<?> connectFuture;
    public Runnable connectRunnable;
    public Runnable timeoutRunnable;
    public ScheduledFuture<?> pollFuture;

    /**
     * At most one pending callback per UUID: readCharacteristic and writeCharacteristic put one
     * before starting the operation, and failActiveCallbacks completes every entry with false and
     * empties both maps.
     */
    public final LinkedHashMap<UUID, BleResult> writeCallbacks = new LinkedHashMap<>();
    public final LinkedHashMap<UUID, BleResult> readCallbacks = new LinkedHashMap<>();

    /**
     * Pending commands by name; enqueueCommand drops a command whose name is already waiting here.
     */
    public final ConcurrentLinkedQueue<GattOperation> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment processNextCommand takes a command until a later call finds the queue
     * empty or clearCommandQueue resets it.
     */
    public final AtomicBoolean queueRunning = new AtomicBoolean(false);
    public final AtomicBoolean busyFlag    = new AtomicBoolean(false);
    /**
     * While set, writeCharacteristic logs nothing.
     */
    public final AtomicBoolean silentMode = new AtomicBoolean(false);
    public final Object lock = new Object();

    /**
     * Emptied at the start of each scan.
     */
    public final LinkedHashSet<String> scannedAddresses = new LinkedHashSet<>();
    public ScheduledFuture<?> scanFuture;

    /**
     * Observable values read by the UI. Background threads write them with postValue, so getValue
     * can return the previous value for a short time after a post. Starting values: DISCONNECTED,
     * no found device, an Unknown lock status, RSSI -100 and an empty device list.
     */
    public final LiveValue stateLive = new LiveValue(ConnectionState.DISCONNECTED);
    public final LiveValue foundDevice = new LiveValue(null);
    public final LiveValue lockStatusLive = new LiveValue(new LockStatus.Unknown(""));
    public final LiveValue rssiLive = new LiveValue(-100);
    public final LiveValue pendingLive = new LiveValue(null);
    public final LiveValue bikeInfoLive = new LiveValue(new BikeInfo(null, null, null, null, null));
    public final LiveValue devicesLive = new LiveValue(new ArrayList());
    public final LiveValue authorizedLive = new LiveValue(false);
    /**
     * Starts null; the first battery JSON or a long enough BMS health notification creates the
     * first BatteryTelemetry, and later packets merge into it.
     */
    public final LiveValue batteryLive = new LiveValue(null);
    public final LiveValue dashboardLive = new LiveValue(null);
    public final LiveValue hasSavedBikeLive = new LiveValue(false);
    public final LiveValue vehicleLive = new LiveValue(null);

    /**
     * armedState follows the smartkey echo notification and eceModeState the ECE mode
     * notification, both set in handleNotification.
     */
    public final LiveValue armedState = new LiveValue(false);
    public final LiveValue eceModeState = new LiveValue(false);

    public final BikeScanCallback scanCallback;
    public final BikeGattCallback gattCallback;

    public BleManager() {
        // Reuses the authenticator kept in CollectionUtil when one exists, else creates a fresh
        // one with argument 0.
        authSession = CollectionUtil.authenticator != null ? CollectionUtil.authenticator : new BleAuthenticator(0);

        BluetoothStateReceiver bluetoothReceiver = new BluetoothStateReceiver(this);
        PrefsListener prefsListener = new PrefsListener(this);
        ActionReceiver bondReceiver = new ActionReceiver(4, this);
        scanCallback  = new BikeScanCallback(this);
        gattCallback = new BikeGattCallback(this);

        // Seeds the flag from storage; the preferences listener registered next receives later
        // changes.
        hasSavedBikeLive.setValue(getSavedMac() != null);

        BleManager.getPrefs().registerOnSharedPreferenceChangeListener(prefsListener);

        // Bluetooth on/off and bond-state broadcasts go to receivers that hold this manager.
        MyBikeApp.instance.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        MyBikeApp.instance.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public static BleManager getInstance() {
        // Double-checked locking: the unsynchronized check keeps the common path lock-free, the
        // second check inside the lock stops two threads from both constructing.
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) instance = new BleManager();
            }
        }
        return instance;
    }

    public static SharedPreferences getPrefs() {
        // Every key this class reads or writes lives in this one private file.
        return MyBikeApp.instance.getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE);
    }

    public static boolean isValidCode(int v) {
        // Accepts exactly four values; parseCode uses it to reject everything else.
        return v == 0x04 || v == 0x08 || v == 0x0C || v == 0x10;
    }

    public static BluetoothAdapter getAdapter() {
        BluetoothManager bm = (BluetoothManager) MyBikeApp.instance.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm != null ? bm.getAdapter() : null;
    }

    public static String getCurrentMode() {
        // Reads the mode for the saved bike; no saved bike gives "UNKNOWN". Legacy values are
        // migrated on read by normalizeMode.
        String mac = getSavedMac();
        if (mac == null) return "UNKNOWN";
        String upperMac = mac.toUpperCase(Locale.US);
        return normalizeMode(upperMac, getPrefs().getString("mode_" + upperMac, "UNKNOWN"));
    }

    public static String getModeFor(String mac) {
        if (mac == null) return "UNKNOWN";
        String upperMac = mac.toUpperCase(Locale.US);
        return normalizeMode(upperMac, getPrefs().getString("mode_" + upperMac, "UNKNOWN"));
    }

    public static void saveMode(String mac, String mode) {
        if (mac == null) return;
        // Stored under the upper-cased MAC, so any case of the same address maps to one key.
        getPrefs().edit().putString("mode_" + mac.toUpperCase(Locale.US), mode).apply();
    }

    /**
     * Maps legacy mode names to their _V2 forms and rewrites the stored value. Example:
     * "READ_ONLY" or "PARALLEL" becomes "PARALLEL_V2", "CONTROL" becomes "CONTROL_V2";
     * "CONTROL_V2", "UNKNOWN" and any other value are returned unchanged and nothing is written.
     */
    public static String normalizeMode(String mac, String mode) {
        if (mode == null) return "UNKNOWN";
        String normalized = mode;
        if (!normalized.endsWith("_V2") && !"UNKNOWN".equals(normalized)) {
            switch (normalized) {
                case "READ_ONLY", "PARALLEL" -> normalized = "PARALLEL_V2";
                case "CONTROL" -> normalized = "CONTROL_V2";
                default -> {
                    return mode;
                }
            }
            // Persisting the migrated value means the next read finds a _V2 name and skips the
            // switch; a null mac migrates only the returned value.
            if (mac != null) {
                String upperMac = mac.toUpperCase(Locale.US);
                getPrefs().edit().putString("mode_" + upperMac, normalized).apply();
            }
        }
        return normalized;
    }

    public static String getSavedMac() {
        return getPrefs().getString("saved_mac_address", null);
    }

    public static void saveMacAddress(String mac) {
        getPrefs().edit().putString("saved_mac_address", mac).apply();
    }

    public static String getAuthPin(String mac) {
        // Empty string, never null, when no MAC or no stored PIN, so callers test with isEmpty.
        if (mac == null) return "";
        return getPrefs().getString("authPIN_" + mac.toUpperCase(Locale.US), "");
    }

    public static boolean hasAuthToken(String mac) {
        // Both a non-empty PIN and a non-empty token must be stored under the upper-cased MAC.
        if (mac == null || mac.isEmpty()) return false;
        String upperMac = mac.toUpperCase(Locale.US);
        String pin = getAuthPin(upperMac);
        String token = getPrefs().getString("authToken_" + upperMac, "");
        return !pin.isEmpty() && !token.isEmpty();
    }

    /**
     * Tries three decodings in turn and returns the first valid code, else null. Examples: {0x08}
     * gives 8; {0x10, 0x00} gives 16 as a little-endian 16-bit value; {0x34} is invalid as a byte
     * but reads as text "4" and gives 4; {0x31, 0x32} gives 0x3231, invalid, then text "12" gives
     * 12.
     */
    public static Integer parseCode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        if (bytes.length == 1) { int v = bytes[0] & 0xFF; if (isValidCode(v)) return v; }
        if (bytes.length >= 2) {
            // Little-endian: the first byte is the low byte.
            int v = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
            if (isValidCode(v)) return v;
        }
        try {
            // NUL padding and surrounding whitespace are stripped first, so "8\0\0" parses as 8;
            // unparseable text falls to the final null.
            String s = new String(bytes, StandardCharsets.UTF_8).replace("\0", "").trim();
            if (!s.isEmpty()) { int v = Integer.parseInt(s); if (isValidCode(v)) return v; }
        } catch (Exception ignored) {}
        return null;
    }

    @android.annotation.SuppressLint("MissingPermission")
    public static int getBondState(BluetoothDevice device) {
        // Null devices and any exception, including a SecurityException from a missing Bluetooth
        // permission, are reported as BOND_NONE.
        if (device == null) return BluetoothDevice.BOND_NONE;
        try {
            return device.getBondState();
        } catch (SecurityException e) {
            e.getMessage();
            return BluetoothDevice.BOND_NONE;
        } catch (Exception e) {
            return BluetoothDevice.BOND_NONE;
        }
    }

    /**
     * Decodes one notification or read value by characteristic UUID. Most branches write into
     * BikeBackgroundService.bikeData only when it is non-null, others post to LiveValues; an
     * unmatched UUID does nothing. JSON branches swallow parse errors, so a bad packet leaves
     * earlier values in place.
     */
    public static void handleNotification(BleManager manager, UUID uuid, byte[] val) {
        if (uuid.equals(BLEConstants.eceModeCharUuid)) {
            if (val != null && val.length > 0) {
                byte b = val[0];
                // A first byte of 0x31 or 0x01 counts as active; any other byte counts as
                // inactive.
                boolean active = (b == 0x31 || b == 0x01);
                manager.eceModeState.postValue(active);

                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) {
                    data.eceMode = active;
                }

                Context ctx = MyBikeApp.instance;
                Intent intent = new Intent("com.du.dtc.bike.DATA_UPDATED");
                // Limiting the broadcast to this package keeps it inside the app.
                intent.setPackage(ctx.getPackageName());
                ctx.sendBroadcast(intent);
            }
        } else if (uuid.equals(BLEConstants.nameCharUuid)) {
            // Accepts the text as a name only when at least 80 percent of its characters are not
            // ISO control characters, with at least one. Example: 10 characters need 8 printable;
            // 3 characters need 3*8/10 = 2.
            String name = BytesParser.toText(val);
            boolean isValidName = false;
            if (name != null && !name.isEmpty()) {
                int printable = 0;
                for (int i = 0; i < name.length(); i++) {
                    if (!Character.isISOControl(name.charAt(i))) printable++;
                }
                isValidName = printable >= Math.max(1, name.length() * 8 / 10);
            }

            // An accepted name goes into bikeData and the method returns; a rejected name is not
            // stored anywhere.
            if (isValidName) {
                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) {
                    data.name = name;
                    return;
                }
            }
            BikeStateKt.toHexString(val);
        } else if (uuid.equals(BLEConstants.deviceSerialCharUuid)) {
            String frame = BytesParser.toText(val);
            if (!frame.isEmpty()) {
                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) data.frame = frame;
            }
        } else if (uuid.equals(BLEConstants.firmwareVersionCharUuid)) {
            String fw = BytesParser.toText(val);
            if (!fw.isEmpty()) {
                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) data.fw = fw;
            }
        } else if (uuid.equals(BLEConstants.commitHashCharUuid)) {
            String commit = BytesParser.toText(val);
            if (!commit.isEmpty()) {
                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) data.fwHash = commit;
            }
        } else if (uuid.equals(BLEConstants.vescCharUuid)) {
            // Expects at least three little-endian floats; only the third, at byte offset 8, is
            // kept as adc1.
            if (val != null && val.length >= 12) {
                ByteBuffer buf = ByteBuffer.wrap(val).order(ByteOrder.LITTLE_ENDIAN);
                @SuppressWarnings("unused") float adc0 = buf.getFloat();
                @SuppressWarnings("unused") float vesc = buf.getFloat();
                float adc1 = buf.getFloat();
                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) data.adc1 = adc1;
            }
        } else if (uuid.equals(BLEConstants.statusFlagsCharUuid)) {
            if (val != null && val.length >= 1) {
                @SuppressWarnings("unused") byte flag = val[0];
            }
        } else if (uuid.equals(BLEConstants.bmsHealthCharUuid)) {
            // Needs 16 bytes to read the four leading ints; the cycle count and pin temperatures
            // are only taken from packets of 56 bytes or more, at fixed offsets 36 to 55.
            if (val != null && val.length >= 16) {
                try {
                    ByteBuffer buf = ByteBuffer.wrap(val).order(ByteOrder.LITTLE_ENDIAN);
                    @SuppressWarnings("unused") int totalCap = buf.getInt(0);
                    @SuppressWarnings("unused") int freeCap = buf.getInt(4);
                    @SuppressWarnings("unused") int histDates = buf.getInt(8);
                    @SuppressWarnings("unused") int oldestEntry = buf.getInt(12);

                    if (val.length >= 56) {
                        float t1 = buf.getFloat(36);
                        float t2 = buf.getFloat(40);
                        float t3 = buf.getFloat(44);
                        // Masking reads the int as unsigned: a raw -1 becomes 4294967295 rather
                        // than a negative count.
                        double cycles = buf.getInt(48) & 0xFFFFFFFFL;
                        float t4 = buf.getFloat(52);

                        double dt1 = BytesParser.toDouble(t1);
                        double dt2 = BytesParser.toDouble(t2);
                        double dt3 = BytesParser.toDouble(t3);
                        double dt4 = BytesParser.toDouble(t4);

                        BikeData data = BikeBackgroundService.bikeData;
                        if (data != null) {
                            data.cycles = cycles;
                            data.tempPin1 = dt1;
                            data.tempPin2 = dt2;
                            data.tempPin3 = dt3;
                            data.tempPin4 = dt4;
                        }

                        // Feeds the same telemetry object as the battery JSON branch, so the two
                        // sources merge field by field.
                        LiveValue liveData = manager.batteryLive;
                        if (liveData != null) {
                            // Before any battery value exists, this posts one holding only the
                            // cycle count and the four pin temperatures. Afterwards only those
                            // fields are replaced and every other field is kept.
                            BatteryTelemetry oldBat = (BatteryTelemetry) liveData.getValue();
                            liveData.postValue(oldBat == null
                                    ? new BatteryTelemetry(null, null, null, cycles, null, null, null, null, null, dt1, dt2, dt3, dt4)
                                    : new BatteryTelemetry(
                                    oldBat.getVoltage(), oldBat.getCurrent(), oldBat.getSoc(), cycles, oldBat.getCharging(), oldBat.getDischarging(),
                                    oldBat.getTempFet(), oldBat.getTempBalanceReg(), oldBat.getTempBms(), dt1, dt2, dt3, dt4,
                                    oldBat.getCurrentAh(), oldBat.getAbsAh(), oldBat.getBmsError(), oldBat.getCellVoltages(), oldBat.getVMin(), oldBat.getVMax(), oldBat.getCellDiff(),
                                    oldBat.getFwVersion(), oldBat.getFwHash(), oldBat.getAdc1(), oldBat.getAdc2(), oldBat.getTempMotor(),
                                    oldBat.getBikeName(), oldBat.getBikeModel(), oldBat.getBikeFrame(), oldBat.getIdleOff(),
                                    oldBat.getOdo(), oldBat.getSpeed(), oldBat.getKmLeft(), oldBat.getThrottle(), oldBat.getPcbError(),
                                    oldBat.getTurnLeft(), oldBat.getTurnRight(), oldBat.getHeadlight(),
                                    oldBat.getProtections()));
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } else if (uuid.equals(BLEConstants.vescProgrammingCharUuid)) {
            if (val != null && val.length >= 2) {
                @SuppressWarnings("unused") byte stage = val[0];
                @SuppressWarnings("unused") byte progress = val[1];
            }
        } else if (uuid.equals(BLEConstants.errorCharUuid)) {
            // The whole payload is kept as UTF-8 text in bikeData.
            String txt = new String(val, StandardCharsets.UTF_8);
            BikeStateKt.toHexString(val);
            BikeData data = BikeBackgroundService.bikeData;
            if (data != null) {
                data.deviceErrorString = txt;
            }
        } else if (uuid.equals(BLEConstants.smartkeyEchoCharUuid)) {
            if (val != null && val.length > 0) {
                // Armed only when the first byte is exactly 0x01.
                boolean armed = val[0] == 0x01;
                manager.armedState.postValue(armed);
            }
        } else if (uuid.equals(BLEConstants.addCardCharUuidV2)) {
            BytesParser.tagToLiveValue(val);
        } else if (uuid.equals(BLEConstants.dashboardDataCharUuid)) {
            DashboardTelemetry dash = DashboardTelemetry.fromBytes(val);
            // A null result from fromBytes leaves the previous dashboard value in place.
            if (dash != null) manager.dashboardLive.postValue(dash);
        } else if (uuid.equals(BLEConstants.batteryDataCharUuid)) {
            // Battery JSON. Empty payloads are ignored; missing fields fall back to defaults on
            // the first packet and to the previous telemetry afterwards.
            if (val == null || val.length == 0) return;
            try {
                String jsonStr = new String(val, StandardCharsets.UTF_8);
                JSONObject o = new JSONObject(jsonStr);

                double v = 0.0, c = 0.0, soc = 0.0, cycles = 0.0, fet = 0.0, res = 0.0;
                double currentAh = 0.0, absAh = 0.0;
                int error = 0;
                Double tempBms = null, tPin1 = null, tPin2 = null, tPin3 = null, tPin4 = null;
                boolean chg = false, dis = false;

                // The state of charge arrives as a fraction, nested under "soc" with cycles and Ah
                // counters or as a flat number; either way it is scaled to percent, so 0.87
                // becomes 87.0.
                JSONObject socObj = o.optJSONObject("soc");
                if (socObj != null) {
                    soc = socObj.optDouble("soc", 0) * 100.0;
                    cycles = socObj.optDouble("cycles", 0);
                    currentAh = socObj.optDouble("Ah", 0);
                    absAh = socObj.optDouble("absAh", 0);
                } else {
                    soc = o.optDouble("soc", 0) * 100.0;
                }

                // Every NTC reading adds to the average used as the BMS temperature, but only the
                // first four fill the pin fields. Example: [20, 22, 24, 26, 28] gives pins 20, 22,
                // 24, 26 and a BMS temperature of 24.
                JSONArray ntcs = o.optJSONArray("NTCs");
                if (ntcs != null && ntcs.length() > 0) {
                    double sum = 0;
                    for (int i = 0; i < ntcs.length(); i++) {
                        double t = ntcs.optDouble(i, 0);
                        sum += t;
                        if (i == 0) tPin1 = t;
                        else if (i == 1) tPin2 = t;
                        else if (i == 2) tPin3 = t;
                        else if (i == 3) tPin4 = t;
                    }
                    tempBms = sum / ntcs.length();
                }

                List<Double> cellVolts = new ArrayList<>();
                // vMin starts at 5.0 and vMax at 0.0 as sentinels; cells at 0 or below do not
                // lower vMin. Example: [3.9, 0.0, 4.1] gives vMin 3.9, vMax 4.1, cellDiff 0.2.
                Double vMin = 5.0, vMax = 0.0, cellDiff = 0.0;
                JSONArray cvArr = o.optJSONArray("cellVols");
                if (cvArr != null && cvArr.length() > 0) {
                    for (int i = 0; i < cvArr.length(); i++) {
                        double cv = cvArr.optDouble(i, 0);
                        cellVolts.add(cv);
                        if (cv > 0 && cv < vMin) vMin = cv;
                        if (cv > vMax) vMax = cv;
                    }
                    cellDiff = vMax - vMin;
                }

                List<Integer> protections = new ArrayList<>();
                JSONArray protArr = o.optJSONArray("protections");
                if (protArr != null) {
                    for (int i = 0; i < protArr.length(); i++) {
                        protections.add(protArr.optInt(i, 0));
                    }
                }

                // The first packet builds a telemetry object from this packet alone; later packets
                // merge into the posted one.
                BatteryTelemetry oldBat = (BatteryTelemetry) manager.batteryLive.getValue();
                BatteryTelemetry bat;

                // With nothing to merge into, absent keys become 0 or false, and the firmware,
                // controller and dashboard fields that bike config fills start as null.
                if (oldBat == null) {
                    v = o.optDouble("voltage", 0);
                    c = o.optDouble("current", 0);
                    fet = o.optDouble("fet", 0);
                    res = o.optDouble("resistor", 0);
                    error = o.optInt("error", 0);
                    chg = o.optBoolean("charge", false);
                    dis = o.optBoolean("discharge", false);

                    bat = new BatteryTelemetry(v, c, soc, cycles, chg, dis, fet, res, tempBms, tPin1, tPin2, tPin3, tPin4,
                            currentAh, absAh, error, cellVolts, vMin, vMax, cellDiff,
                            null, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null,
                            protections);
                } else {
                    // Absent keys keep the previous value. soc and cycles also keep it when the
                    // new value is 0, negative or NaN, since !(x > 0) is true for all three; a
                    // packet without "soc" therefore keeps the old percentage.
                    v = o.optDouble("voltage", oldBat.getVoltage() != null ? oldBat.getVoltage() : 0.0);
                    c = o.optDouble("current", oldBat.getCurrent() != null ? oldBat.getCurrent() : 0.0);
                    if (!(soc > 0)) soc = oldBat.getSoc() != null ? oldBat.getSoc() : 0.0;
                    if (!(cycles > 0)) cycles = oldBat.getCycles() != null ? oldBat.getCycles() : 0.0;
                    fet = o.optDouble("fet", oldBat.getTempFet() != null ? oldBat.getTempFet() : 0.0);
                    res = o.optDouble("resistor", oldBat.getTempBalanceReg() != null ? oldBat.getTempBalanceReg() : 0.0);
                    error = o.optInt("error", oldBat.getBmsError() != null ? oldBat.getBmsError() : 0);

                    // has() separates an absent flag, which keeps the old value, from an explicit
                    // false.
                    chg = o.has("charge") ? o.optBoolean("charge") : oldBat.getCharging();
                    dis = o.has("discharge") ? o.optBoolean("discharge") : oldBat.getDischarging();

                    if (tempBms == null) tempBms = oldBat.getTempBms();
                    if (tPin1 == null) tPin1 = oldBat.getTempPin1();
                    if (tPin2 == null) tPin2 = oldBat.getTempPin2();
                    if (tPin3 == null) tPin3 = oldBat.getTempPin3();
                    if (tPin4 == null) tPin4 = oldBat.getTempPin4();

                    // Counters replace old values only when positive, the cell list and
                    // protections only when non-empty, and vMin or vMax only when they moved off
                    // their sentinels; every config-fed field is carried over unchanged.
                    bat = new BatteryTelemetry(
                            v, c, soc, cycles, chg, dis, fet, res, tempBms, tPin1, tPin2, tPin3, tPin4,
                            currentAh > 0 ? currentAh : oldBat.getCurrentAh(),
                            absAh > 0 ? absAh : oldBat.getAbsAh(),
                            error,
                            cellVolts.isEmpty() ? oldBat.getCellVoltages() : cellVolts,
                            vMin < 5.0 ? vMin : oldBat.getVMin(),
                            vMax > 0.0 ? vMax : oldBat.getVMax(),
                            cellDiff > 0.0 ? cellDiff : oldBat.getCellDiff(),
                            oldBat.getFwVersion(),
                            oldBat.getFwHash(),
                            oldBat.getAdc1(),
                            oldBat.getAdc2(),
                            oldBat.getTempMotor(),
                            oldBat.getBikeName(),
                            oldBat.getBikeModel(),
                            oldBat.getBikeFrame(),
                            oldBat.getIdleOff(),
                            oldBat.getOdo(),
                            oldBat.getSpeed(),
                            oldBat.getKmLeft(),
                            oldBat.getThrottle(),
                            oldBat.getPcbError(),
                            oldBat.getTurnLeft(),
                            oldBat.getTurnRight(),
                            oldBat.getHeadlight(),
                            protections.isEmpty() ? oldBat.getProtections() : protections
                    );
                }
                manager.batteryLive.postValue(bat);

            } catch (Exception e) { e.getMessage(); }
        } else if (uuid.equals(BLEConstants.bikeConfigCharUuid)) {
            // Bike config JSON. Its firmware, controller and bikeConfig fields are applied only
            // together with a "mainPcb" object and an existing battery telemetry; without either,
            // nothing is posted.
            if (val == null || val.length == 0) return;
            try {
                String jsonStr = new String(val, StandardCharsets.UTF_8);
                JSONObject o = new JSONObject(jsonStr);

                String fwV = null, commit = null, bName = null, bModel = null, bFrame = null;
                Double adc1 = null, adc2 = null, motor = null;
                Boolean idleOff = null;

                JSONObject fw = o.optJSONObject("firmware");
                if (fw != null) {
                    fwV = fw.optString("version", null);
                    commit = fw.optString("hash", null);
                }

                JSONObject ctrl = o.optJSONObject("controller");
                if (ctrl != null) {
                    // Once the "controller" object is present, a missing key inside it counts as 0
                    // rather than keeping the old value.
                    adc1 = ctrl.optDouble("adc1", 0);
                    adc2 = ctrl.optDouble("adc2", 0);
                    motor = ctrl.optDouble("motor", 0);
                }

                JSONObject cfg = o.optJSONObject("bikeConfig");
                if (cfg != null) {
                    bName = cfg.optString("name", null);
                    bModel = cfg.optString("model", null);
                    bFrame = cfg.optString("frame", null);
                    // has() keeps idleOff null when the key is absent, so the old value survives
                    // the merge below.
                    if (cfg.has("idleOff")) idleOff = cfg.optBoolean("idleOff", false);
                }

                JSONObject mcu = o.optJSONObject("mainPcb");

                BatteryTelemetry oldBat = (BatteryTelemetry) manager.batteryLive.getValue();
                if (mcu != null && oldBat != null) {
                    Double odo = null, speed = null, kmLeft = null, throttle = null;
                    Integer pcbError = null;
                    Boolean tLeft = null, tRight = null, headlight = null;

                    // Each main-board field is taken only when its key is present; the rest keep
                    // the previous telemetry values.
                    if (mcu.has("odo")) odo = mcu.optDouble("odo");
                    if (mcu.has("speed")) speed = mcu.optDouble("speed");
                    if (mcu.has("kmLeft")) kmLeft = mcu.optDouble("kmLeft");
                    if (mcu.has("throttle")) throttle = mcu.optDouble("throttle");
                    if (mcu.has("error")) pcbError = mcu.optInt("error");
                    if (mcu.has("left")) tLeft = mcu.optBoolean("left");
                    if (mcu.has("right")) tRight = mcu.optBoolean("right");
                    if (mcu.has("headlight")) headlight = mcu.optBoolean("headlight");

                    BatteryTelemetry newBat = new BatteryTelemetry(
                            oldBat.getVoltage(), oldBat.getCurrent(), oldBat.getSoc(), oldBat.getCycles(), oldBat.getCharging(), oldBat.getDischarging(),
                            oldBat.getTempFet(), oldBat.getTempBalanceReg(), oldBat.getTempBms(), oldBat.getTempPin1(), oldBat.getTempPin2(), oldBat.getTempPin3(), oldBat.getTempPin4(),
                            oldBat.getCurrentAh(), oldBat.getAbsAh(), oldBat.getBmsError(), oldBat.getCellVoltages(), oldBat.getVMin(), oldBat.getVMax(), oldBat.getCellDiff(),
                            fwV != null ? fwV : oldBat.getFwVersion(),
                            commit != null ? commit : oldBat.getFwHash(),
                            adc1 != null ? adc1 : oldBat.getAdc1(),
                            adc2 != null ? adc2 : oldBat.getAdc2(),
                            motor != null ? motor : oldBat.getTempMotor(),
                            bName != null ? bName : oldBat.getBikeName(),
                            bModel != null ? bModel : oldBat.getBikeModel(),
                            bFrame != null ? bFrame : oldBat.getBikeFrame(),
                            idleOff != null ? idleOff : oldBat.getIdleOff(),
                            odo != null ? odo : oldBat.getOdo(),
                            speed != null ? speed : oldBat.getSpeed(),
                            kmLeft != null ? kmLeft : oldBat.getKmLeft(),
                            throttle != null ? throttle : oldBat.getThrottle(),
                            pcbError != null ? pcbError : oldBat.getPcbError(),
                            tLeft != null ? tLeft : oldBat.getTurnLeft(),
                            tRight != null ? tRight : oldBat.getTurnRight(),
                            headlight != null ? headlight : oldBat.getHeadlight(),
                            oldBat.getProtections()
                    );
                    manager.batteryLive.postValue(newBat);
                }
            } catch (Exception e) { e.getMessage(); }
        }
    }

    /**
     * Expects bikeData to be non-null. Does nothing while bikeData reports armed; with a non-zero
     * pcbState it queues a turn-off first, and queue order makes that run before the lock command.
     */
    public final void lockBike() {
        BikeData data = BikeBackgroundService.bikeData;
        if (data.isArmed) return;
        if (data.pcbState != 0) turnOffBike();
        enqueueCommand("CMD_LOCK", new BleCommandTask(this, 4));
    }

    /**
     * Runs the handshake on the open link and, on success, stores the resulting PIN and token,
     * makes this bike the saved one and completes the connection. Throws when Bluetooth is off, no
     * client is open, a guest borrow has expired or the handshake fails.
     */
    public final void authenticate(boolean isNewScan, boolean silentMode) throws BleException, InterruptedException, NoSuchAlgorithmException {
        if (!EdgeToEdgeHelper.isBluetoothEnabled(MyBikeApp.instance)) {
            handleBluetoothOff();
            setState(ConnectionState.BLUETOOTH_OFF);
            throw new BleException("Bluetooth đang tắt");
        }
        if (gatt == null) throw new BleException("Chưa kết nối GATT");
        setState(ConnectionState.AUTHENTICATING);

        String mac = gatt.getDevice().getAddress();

        Context ctx = MyBikeApp.instance;
        if (mac != null) {
            String upperMac = mac.toUpperCase(Locale.US);
            SharedPreferences bPrefs = BikeHelper.getAppPrefs(ctx);
            // A bike held as a guest borrow past its stored expiry is returned: the link is
            // closed, the background service stopped, the state set to PAIRING_REQUIRED and the
            // handshake refused.
            if (bPrefs.getBoolean("borrow_guest_" + upperMac, false)) {
                long exp = bPrefs.getLong("borrow_exp_" + upperMac, 0L);
                if (System.currentTimeMillis() > exp) {
                    BikeHelper.markManualDisconnect(ctx);
                    BikeHelper.clearBorrowedMac(ctx, upperMac);
                    try { Toast.makeText(ctx.getApplicationContext(), ctx.getString(com.du.dtc.bike.R.string.borrow_toast_borrow_expired), Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
                    MyBikeApp.instance.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", true).apply();
                    try { disconnectGatt(true, true); } catch (Exception ignored) {}
                    try {
                        Context stopCtx = MyBikeApp.instance;
                        Intent stopi = new Intent(stopCtx, BikeBackgroundService.class);
                        stopCtx.stopService(stopi);
                    } catch (Exception ignored) {}
                    setState(ConnectionState.PAIRING_REQUIRED);
                    throw new BleException("Mã mượn xe đã hết hạn");
                }
            }
        }

        // A bike counts as saved only on an exact string match with the stored MAC.
        boolean isSavedBike = mac.equals(getSavedMac());
        String locSavedPin = getAuthPin(mac);
        String locSavedToken = getPrefs().getString("authToken_" + mac.toUpperCase(Locale.US), "");

        // An unsaved or rescanned bike is left alone outside silent mode while authRequired is set
        if (isSavedBike && !isNewScan || silentMode || !authRequired) {
            // A new or rescanned bike still goes through, but shows PAIRING_REQUIRED while the
            // handshake runs.
            if (!isSavedBike || isNewScan) {
                setState(ConnectionState.PAIRING_REQUIRED);
            }

            try {
                authSession.authenticate(characteristics, locSavedPin, locSavedToken,
                        isNewScan || !isSavedBike, silentMode, authRequired, new AuthCallback(this), new AuthCallback(this), new NavigationAction(13));

                // Values produced by the handshake win; when it produces none, the stored PIN and
                // token are written back unchanged.
                String locFinalPin = authSession.getChallenge() != null ? authSession.getChallenge() : locSavedPin;
                String locFinalToken = authSession.getSessionId() != null ? authSession.getSessionId() : locSavedToken;

                getPrefs().edit().putString("authPIN_" + mac.toUpperCase(Locale.US), locFinalPin).apply();
                getPrefs().edit().putString("authToken_" + mac, locFinalToken).putString("saved_mac_address", mac).apply();

                // A bike's first successful connection defaults its mode to CONTROL_V2; an
                // existing mode is kept.
                String currentMacMode = getModeFor(mac);
                if ("UNKNOWN".equals(currentMacMode)) saveMode(mac, "CONTROL_V2");

                // finishConnection runs before AUTH_SUCCESS is broadcast, so receivers see a READY
                // link with notifications on.
                finishConnection(mac);
                Context broadcastCtx = MyBikeApp.instance;
                Intent authOk = new Intent("com.du.dtc.bike.AUTH_SUCCESS");
                authOk.setPackage(broadcastCtx.getPackageName());
                broadcastCtx.sendBroadcast(authOk);

            } catch (Exception e) {
                // AUTH_FAILED goes out only in silent mode or when authentication is not required;
                // the exception is rethrown in every case.
                if (silentMode || !authRequired) {
                    Context errCtx = MyBikeApp.instance;
                    Intent authFail = new Intent("com.du.dtc.bike.AUTH_FAILED");
                    authFail.putExtra("error", e.getMessage());
                    authFail.setPackage(errCtx.getPackageName());
                    errCtx.sendBroadcast(authFail);
                }
                throw e;
            }
        }
    }

    public final void handleBluetoothOff() {
        // Each step is wrapped so one failing call does not stop the state change that follows.
        try { stopScan(); } catch (Exception ignored) {}
        try { disconnectGatt(false, false); } catch (Exception ignored) {}
        setState(ConnectionState.BLUETOOTH_OFF);
    }

    /**
     * Closes the link and deletes the saved MAC, proximity token and this bike's PIN, token and
     * mode. Keys are removed under both the upper-cased and the as-given MAC, since authenticate
     * writes the token key with the MAC as given.
     */
    public final void forgetBike() {
        String mac = getSavedMac();
        disconnectGatt(true, true);
        if (mac != null) {
            String upperMac = mac.toUpperCase(Locale.US);
            getPrefs().edit()
                    .remove("saved_mac_address").remove("proximityToken")
                    .remove("authPIN_" + upperMac).remove("authPIN_" + mac)
                    .remove("authToken_" + upperMac).remove("authToken_" + mac)
                    .remove("mode_" + upperMac).remove("mode_" + mac)
                    .apply();
        }
    }

    /**
     * Soft teardown used before reconnecting: it disconnects the client and closes it later,
     * clears the characteristics map and posts unauthorized and Unknown lock status, but leaves
     * the connection state and pending command queue untouched.
     */
    public final void closeGatt() {
        if (timeoutRunnable != null) { mainHandler.removeCallbacks(timeoutRunnable); timeoutRunnable = null; }
        BluetoothGatt g = gatt;

        if (g != null) {
            try {
                // refresh is called through reflection, and any failure is ignored so the rest of
                // the teardown still runs.
                if (refreshGatt) {
                    // Hidden API that clears the cached GATT services
                    java.lang.reflect.Method m = g.getClass().getMethod("refresh");
                    ((Boolean) m.invoke(g)).getClass();
                }
            } catch (Exception ignored) {}

            // Remembers which device was being disconnected; disconnect and disconnectGatt reset
            // it to null.
            try { lastAddress = g.getDevice().getAddress(); } catch (Exception e) { lastAddress = null; }
            disconnecting = true;

            // Posted before disconnect is called, with a 3 second delay.
            mainHandler.postDelayed(new BleCommandTask(this, 5), 3000);
            try { g.disconnect(); } catch (Exception ignored) {}

            BluetoothGatt localGatt = g; gatt = null;
            // close is posted 500 ms after disconnect instead of following it directly; the field
            // is already null by then, so nothing else uses the closing client.
            new Handler(Looper.getMainLooper()).postDelayed(new GattCloser(localGatt, 1), 500);
            gatt = null;
        }

        characteristics.clear();
        authorizedLive.postValue(false);
        busyFlag.set(false);
        lockStatusLive.postValue(new LockStatus.Unknown(""));
    }

    /**
     * Blocks the calling thread: reads the lock status up to 8 times, 400 ms apart (about 3.2
     * seconds plus read time), and returns at the first status the predicate accepts. Read errors
     * are swallowed and the next attempt runs; after the eighth miss it returns normally, so
     * callers cannot tell success from timeout.
     */
    public final void waitUntil(Predicate<LockStatus> ls) {
        for (int i=0;i<8;i++){try{Thread.sleep(400);LockStatus ls2=readLockStatus();if(ls.test(ls2))return;}catch(Exception e){e.getMessage();}}
    }

    public final void readAllStatus() {
        // Eleven named reads are queued; any name already waiting is skipped, so repeated calls do
        // not pile up duplicates.
        enqueueCommand("READ_VEHICLE_STATUS", new BleCommandTask(this, 11));
        enqueueCommand("READ_DEVICE_SERIAL", new BleCommandTask(this, 12));
        enqueueCommand("READ_DEVICE_MODEL", new BleCommandTask(this, 13));
        enqueueCommand("READ_FW_VERSION", new BleCommandTask(this, 14));
        enqueueCommand("READ_COMMIT_HASH", new BleCommandTask(this, 15));
        enqueueCommand("READ_BMS_HEALTH", new BleCommandTask(this, 16));
        enqueueCommand("READ_VESC_DATA", new BleCommandTask(this, 17));
        enqueueCommand("READ_DASHBOARD", new BleCommandTask(this, 18));

        enqueueCommand("READ_BATTERY_DATA", new BleCommandTask(this, 20));
        enqueueCommand("READ_BIKE_CONFIG", new BleCommandTask(this, 21));
        enqueueCommand("READ_ECE_MODE", new BleCommandTask(this, 24));
    }

    /**
     * Blocks up to 20 seconds for the read callback registered in readCallbacks, so it must not
     * run on the thread that delivers GATT callbacks. Returns the bytes delivered by the callback;
     * a refused start, a failed read or a timeout throws.
     */
    public final byte[] readCharacteristic(BluetoothGattCharacteristic ch) throws BleException, InterruptedException {
        if (gatt == null || state == ConnectionState.DISCONNECTED || state == ConnectionState.ERROR) {
            throw new BleException("Đã ngắt kết nối");
        }
        CountDownLatch latch = new CountDownLatch(1);
        // One-element arrays let the callback hand back its result and success flag to this
        // waiting thread.
        boolean[] success = new boolean[1];
        byte[][] result = new byte[1][];
        readCallbacks.put(ch.getUuid(), new ByteResultCallback(success, result, latch));
        // When the stack refuses to start the read, the callback is removed at once so it does not
        // linger.
        if (!gatt.readCharacteristic(ch)) {
            readCallbacks.remove(ch.getUuid());
            throw new BleException("Read initiation failed");
        }
        latch.await(20L, TimeUnit.SECONDS);
        if (!success[0]) throw new BleException("Read failed or timed out");
        return result[0];
    }

    /**
     * Same pattern as readCharacteristic with a 5 second wait. On API 33 and above a non-zero
     * status from the compat write counts as a refused start; older versions set the value on the
     * shared characteristic object and use the boolean result.
     */
    public final void writeCharacteristic(byte[] data, BluetoothGattCharacteristic ch) throws BleException, InterruptedException {
        if (gatt == null || state == ConnectionState.DISCONNECTED || state == ConnectionState.ERROR) {
            throw new BleException("Đã ngắt kết nối");
        }
        if (!silentMode.get()) {
            // The proximity token is a credential and stays out of the log
            String payload = ch.getUuid().equals(BLEConstants.autoUnlockCharUuid)
                    ? "<redacted>" : BikeStateKt.toHexString(data);
            StringBuilder logSb = new StringBuilder("TX [");
            logSb.append(ch.getUuid().toString()).append("]: ").append(payload);
            BleDebugLogger.log("BLE_TX", logSb.toString());
        }
        boolean ok = true;
        CountDownLatch latch = new CountDownLatch(1);
        boolean[] success = new boolean[1];
        writeCallbacks.put(ch.getUuid(), new BleCallback(success, latch));
        if (Build.VERSION.SDK_INT >= 33) {
            if (GattCompat.writeCharacteristic(gatt, ch, data) != 0) ok = false;
        } else {
            // WRITE_TYPE_DEFAULT asks for a write with response, so the callback that releases the
            // latch comes back.
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            ch.setValue(data);
            ok = gatt.writeCharacteristic(ch);
        }
        if (!ok) {
            writeCallbacks.remove(ch.getUuid());
            throw new BleException("Write initiation failed");
        }
        latch.await(5L, TimeUnit.SECONDS);
        if (!success[0]) throw new BleException("Write failed or timed out");
    }

    public final LockStatus readLockStatus() throws BleException, InterruptedException {
        // The lock status characteristic is whichever UUID the current authenticator names as its
        // response UUID.
        BluetoothGattCharacteristic ch = characteristics.get(authSession.getResponseUuid());
        if (ch == null) throw new BleException("Không tìm thấy lockStatus char");
        // Decoding also depends on firmware type and the saved bike's mode, so the same bytes can
        // decode differently after a mode change.
        LockStatus ls = LockStatus.Companion.fromBytes(readCharacteristic(ch), authSession != null ? authSession.getFirmwareType() : FirmwareType.UNKNOWN, getCurrentMode());
        lockStatusLive.postValue(ls);
        return ls;
    }

    /**
     * Full user-initiated teardown: cancels every timer and future, stops scanning, fails waiting
     * reads and writes, empties the command queue, resets state to DISCONNECTED, then refreshes
     * and disconnects the old client and closes it 500 ms later.
     */
    public final void disconnect() {
        manualDisconnect = true;
        if (timeoutRunnable != null) { mainHandler.removeCallbacks(timeoutRunnable); timeoutRunnable = null; }
        if (connectRunnable != null) { mainHandler.removeCallbacks(connectRunnable); connectRunnable = null; }
        if (connectFuture != null) { connectFuture.cancel(true); connectFuture = null; }
        if (scanFuture != null) { scanFuture.cancel(true); scanFuture = null; }
        if (pollFuture != null) { pollFuture.cancel(true); pollFuture = null; }

        try { stopScan(); } catch (Exception ignored) {}
        // Failing callbacks before the client goes away wakes threads blocked in
        // readCharacteristic or writeCharacteristic with a failure at once instead of after their
        // timeout.
        failActiveCallbacks();
        try { clearCommandQueue(); } catch (Exception ignored) {}
        busyFlag.set(false);

        disconnecting = false;
        lastAddress = null;
        BluetoothGatt oldGatt = gatt;
        gatt = null;
        characteristics.clear();
        authorizedLive.postValue(false);
        lockStatusLive.postValue(new LockStatus.Unknown(""));
        setState(ConnectionState.DISCONNECTED);

        if (oldGatt != null) {
            try { oldGatt.getClass().getMethod("refresh").invoke(oldGatt); } catch (Exception ignored) {}
            try { oldGatt.disconnect(); } catch (Exception ignored) {}
            new Handler(Looper.getMainLooper()).postDelayed(new GattCloser(oldGatt, 0), 500);
        }
        // Makes the next closeGatt call refresh the cached services too.
        refreshGatt = true;
    }

    public final void startPolling(int intervalMs) {
        // A new call replaces any running poll. Fixed-rate scheduling starts the first poll at
        // once; a run longer than the interval delays the next run rather than overlapping it.
        if (pollFuture != null) pollFuture.cancel(true);
        pollFuture = scheduler.scheduleAtFixedRate(new BleCommandTask(this, 19), 0L, intervalMs, TimeUnit.MILLISECONDS);
    }

    public final void unlockBike() {
        enqueueCommand("CMD_UNLOCK", new BleCommandTask(this, 27));
    }

    /**
     * Synchronized, and a repeated state is ignored, so observers and the log see each change
     * once.
     */
    public final synchronized void setState(ConnectionState newState) {
        if (state == newState) return;
        state = newState;
        stateLive.postValue(newState);
        BleDebugLogger.log("BLEManager", "updateState: " + newState);
    }

    /**
     * Completes a session after authentication in a fixed order: authorize and save the MAC, go
     * READY, sync the clock once per local day, send the proximity token, subscribe to
     * notifications, read the lock status, submit task 9 and start 1 second polling. Each step
     * swallows its own errors, so a failing step does not skip the ones after it.
     */
    public final void finishConnection(String address) {
        authorizedLive.postValue(true);
        saveMacAddress(address);
        setState(ConnectionState.READY);

        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
            // The date is year, month and day as eight digits; Calendar months count from zero,
            // hence the +1.
            String today = String.format(Locale.ROOT, "%04d%02d%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE));
            String lastSynced = getPrefs().getString("lastTimeSyncDate", null);
            if (!today.equals(lastSynced)) {
                // Local time of day in seconds since midnight
                int secondOfDay = calendar.get(Calendar.HOUR_OF_DAY)*3600
                        + calendar.get(Calendar.MINUTE)*60
                        + calendar.get(Calendar.SECOND);
                BluetoothGattCharacteristic chTime = characteristics.get(BLEConstants.timeSyncCharUuid);
                if (chTime != null) {
                    writeCharacteristic(String.valueOf(secondOfDay).getBytes(StandardCharsets.UTF_8), chTime);
                    getPrefs().edit().putString("lastTimeSyncDate", today).apply();
                }
            }
        } catch (Exception ignored) {}

        try {
            BluetoothGattCharacteristic chAdv = characteristics.get(BLEConstants.autoUnlockCharUuid);
            // Sends the stored proximity token, or an empty payload when none is stored.
            if (chAdv != null)
                writeCharacteristic(getPrefs().getString("proximityToken","").getBytes(StandardCharsets.UTF_8), chAdv);
        } catch (Exception ignored) {}

        try {
            // Subscribes to these six in turn. enableNotifications does not wait for its
            // descriptor write to finish, so the 150 ms pause spaces the writes out.
            UUID[] naUuids = {
                    BLEConstants.dashboardDataCharUuid,
                    BLEConstants.batteryDataCharUuid,
                    BLEConstants.bikeConfigCharUuid,
                    BLEConstants.vehicleStatusCharUuid,
                    BLEConstants.smartkeyEchoCharUuid,
                    BLEConstants.eceModeCharUuid
            };
            for (UUID u : naUuids) {
                BluetoothGattCharacteristic ch = characteristics.get(u);
                if (ch != null) { enableNotifications(ch); Thread.sleep(150); }
            }

            BluetoothGattCharacteristic chSvc = characteristics.get(BLEConstants.serviceChangedCharUuid);
            if (chSvc != null) { enableNotifications(chSvc); Thread.sleep(150); }
        } catch (Exception ignored) {}

        try {
            // Blocks for up to 20 seconds and fills lockStatusLive before polling begins.
            readLockStatus();
        } catch (Exception ignored) {}

        // Task 9 is submitted directly to the executor, not through the named command queue, so it
        // is not subject to the name check.
        executor.submit(new BleCommandTask(this, 9));
        startPolling(1000);
    }

    /**
     * Starts a connection to an address. It returns early on an empty address, with Bluetooth off,
     * or when the saved bike already has an active session, unless this is a direct connect of a
     * session not yet READY or AUTHENTICATING. Clears the stored manual-disconnect flag first.
     */
    public final void connect(String address, boolean isDirectConnect) {
        BleDebugLogger.log("BLEManager", "connect: " + address + " isDirectConnect: " + isDirectConnect);

        if (address == null || address.isEmpty()) return;
        manualDisconnect = false;
        MyBikeApp.instance.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", false).apply();
        if (!EdgeToEdgeHelper.isBluetoothEnabled(MyBikeApp.instance)) { handleBluetoothOff(); setState(ConnectionState.BLUETOOTH_OFF); return; }
        if (state != null && state.isActive() && address.equalsIgnoreCase(getSavedMac())) {
            if (!isDirectConnect) return;
            if (state == ConnectionState.READY || state == ConnectionState.AUTHENTICATING) { /* already active */ return; }
        }

        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) { setState(ConnectionState.BLUETOOTH_OFF); return; }

        BluetoothDevice device = null;
        try {
            // Prefers the bonded device object with a case-insensitive address match; otherwise
            // the adapter builds one from the address.
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice d : bonded) {
                    if (address.equalsIgnoreCase(d.getAddress())) { device = d; break; }
                }
            }
        } catch (Exception ignored) {}

        if (device == null) {
            try { device = adapter.getRemoteDevice(address); } catch (Exception ignored) {}
        }

        if (device == null) {
            try { device = adapter.getRemoteDevice(address); } catch (Exception ignored) {}
        }

        if (device == null) return;
        // Cancels a pending attempt before scheduling the new one, so only one connect runnable is
        // ever queued from here.
        if (connectRunnable != null) { mainHandler.removeCallbacks(connectRunnable); connectRunnable = null; }
        if (connectFuture != null) { connectFuture.cancel(false); connectFuture = null; }

        setState(ConnectionState.CONNECTING);

        // Direct connect closes any existing client first and waits 200 ms when one existed,
        // before posting the connect runnable in mode 0; the other path posts mode 1 at once.
        if (isDirectConnect) {
            boolean wasActive = gatt != null;
            closeGatt();
            int delay = wasActive ? 200 : 0;
            ConnectRunnable cr = new ConnectRunnable(this, device, 0);
            connectRunnable = cr;
            if (delay == 0) mainHandler.post(cr);
            else mainHandler.postDelayed(cr, delay);
        } else {
            ConnectRunnable cr = new ConnectRunnable(this, device, 1);
            connectRunnable = cr;
            mainHandler.post(cr);
        }
    }

    /**
     * Hard teardown: clears the session data kept in CollectionUtil, cancels all timers, fails
     * waiting reads and writes, disconnects and closes the client at once and empties the queue.
     * The state changes to DISCONNECTED only when resetStatus is true, so a caller can set its own
     * state afterwards.
     */
    public final void disconnectGatt(boolean manual, boolean resetStatus) {
        manualDisconnect = manual;
        CollectionUtil.firmwareType = FirmwareType.UNKNOWN;
        CollectionUtil.sessionInfo = null;
        CollectionUtil.authenticator = null;
        CollectionUtil.sessionData = null;

        if (timeoutRunnable != null) { mainHandler.removeCallbacks(timeoutRunnable); timeoutRunnable = null; }
        if (connectRunnable != null) { mainHandler.removeCallbacks(connectRunnable); connectRunnable = null; }
        if (connectFuture != null) { connectFuture.cancel(true); connectFuture = null; }
        if (scanFuture != null) { scanFuture.cancel(true); scanFuture = null; }
        if (pollFuture != null) { pollFuture.cancel(true); pollFuture = null; }

        failActiveCallbacks();

        if (gatt != null) {
            try { gatt.disconnect(); } catch (Exception ignored) {}
            try { gatt.close(); } catch (Exception ignored) {}
            gatt = null;
        }

        disconnecting = false;
        lastAddress = null;
        characteristics.clear();
        clearCommandQueue();
        authorizedLive.postValue(false);
        busyFlag.set(false);
        lockStatusLive.postValue(new LockStatus.Unknown(""));

        if (resetStatus) {
            setState(ConnectionState.DISCONNECTED);
        }
    }

    public final boolean isSessionActive() {
        // Reads stateLive, which lags the state field until the posted value is delivered.
        ConnectionState st = (ConnectionState) stateLive.getValue();
        return st != null && st.isActive();
    }

    /**
     * Decides whether a device is worth listing. Classic-only devices and phones, computers,
     * audio/video and wearables are rejected; then the saved MAC, known name fragments or a known
     * service UUID accept it. Anything else, or any unexpected exception, rejects it.
     */
    public final boolean isBikeDevice(BluetoothDevice device) {
        try {
            if (allowAllDevices) return true;

            if (!BikeHelper.vibrateOnAlert) return true;

            if (device == null) return false;
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) return false;
            if (device.getBluetoothClass() != null) {
                int major = device.getBluetoothClass().getMajorDeviceClass();
                if (major == BluetoothClass.Device.Major.PHONE ||
                        major == BluetoothClass.Device.Major.COMPUTER ||
                        major == BluetoothClass.Device.Major.AUDIO_VIDEO ||
                        major == BluetoothClass.Device.Major.WEARABLE) return false;
            }

            String savedMac = getSavedMac();
            // Checked after the type filters, so the saved bike is still rejected if it reports a
            // classic-only type or one of those device classes.
            if (savedMac != null && !savedMac.isEmpty() && device.getAddress().equalsIgnoreCase(savedMac))
                return true;

            String name = device.getName();
            if (name != null) {
                // Case-insensitive substring match on a few fixed name fragments.
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.contains("dat bike") || lower.contains("datbike") ||
                        lower.contains("quantum") || lower.contains("weaver")) return true;
            }

            // getUuids returns the service UUIDs the system has cached for the device; any one of
            // the three known services is enough.
            if (device.getUuids() != null) {
                Set<ParcelUuid> knownUuids = new HashSet<>(Arrays.asList(
                        new ParcelUuid(BLEConstants.authServiceUuid),
                        new ParcelUuid(BLEConstants.configServiceUuid),
                        new ParcelUuid(BLEConstants.mainServiceUuid)
                ));
                for (ParcelUuid pu : device.getUuids()) {
                    if (knownUuids.contains(pu)) return true;
                }
            }
        } catch (SecurityException e) {
            e.getMessage();
            // When reading device details needs a missing permission, only the saved-MAC match can
            // still accept the device.
            try {
                String savedMac = getSavedMac();
                if (savedMac != null && !savedMac.isEmpty() && device != null && device.getAddress().equalsIgnoreCase(savedMac))
                    return true;
            } catch (Exception ignored) {}
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public final boolean isConnecting() {
        ConnectionState st = (ConnectionState) stateLive.getValue();
        // READY counts here too, so startScan does not overwrite the state of a live session.
        return st == ConnectionState.CONNECTING || st == ConnectionState.AUTHENTICATING || st == ConnectionState.PAIRING_REQUIRED || st == ConnectionState.READY;
    }

    @android.annotation.SuppressLint("MissingPermission")
    public final void startScan() {
        MyBikeApp app = MyBikeApp.instance;
        SharedPreferences borrowPrefs = BikeHelper.getAppPrefs(app);
        Map<String, ?> all = borrowPrefs.getAll();
        long now = System.currentTimeMillis();
        // Return borrowed bikes whose borrow period has ended
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("borrow_exp_")) {
                // "borrow_exp_" is 11 characters, so substring(11) leaves the MAC part of the key.
                String borrowedMac = key.substring(11);
                Object value = entry.getValue();
                // Values that are not Long, and borrows not yet expired, are left alone.
                if (!(value instanceof Long) || now <= (Long) value) {
                    continue;
                }
                if (borrowedMac.equals(borrowPrefs.getString("saved_mac_address", null))) {
                    BikeHelper.markManualDisconnect(app);
                }
                BikeHelper.clearBorrowedMac(app, borrowedMac);
            }
        }

        if (!EdgeToEdgeHelper.isBluetoothEnabled(MyBikeApp.instance)) {
            handleBluetoothOff();
            setState(ConnectionState.BLUETOOTH_OFF);
            return;
        }
        try {
            BluetoothAdapter adp = getAdapter();
            if (adp != null && adp.getBluetoothLeScanner() != null) {
                // Stops any earlier scan with the same callback before a new one starts.
                adp.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } catch (Exception ignored) {}

        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            if (!isConnecting()) setState(ConnectionState.BLUETOOTH_OFF);
            return;
        }
        if (!adapter.isEnabled()) {
            if (!isConnecting()) setState(ConnectionState.BLUETOOTH_OFF);
            return;
        }
        if (!isConnecting()) setState(ConnectionState.SCANNING);

        foundDevice.postValue(null);
        scannedAddresses.clear();

        List<DiscoveredBike> snapshot = new ArrayList<>();
        // seen keeps a device that is both bonded and connected from being listed twice; the
        // bonded entry, added first, wins with RSSI -50, while connected-only devices get -40.
        Set<String> seen = new HashSet<>();
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) for (BluetoothDevice d : bonded) {
                if (isBikeDevice(d) && seen.add(d.getAddress())) {
                    snapshot.add(new DiscoveredBike(d.getAddress(), d.getName() != null ? d.getName() : "Đã lưu [" + d.getAddress() + "]", -50));
                }
            }
        } catch (SecurityException e) { e.getMessage(); }
        catch (Exception e) { e.getMessage(); }

        try {
            BluetoothManager bm = (BluetoothManager) MyBikeApp.instance.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bm != null) {
                for (BluetoothDevice d : bm.getConnectedDevices(BluetoothProfile.GATT)) {
                    if (isBikeDevice(d) && seen.add(d.getAddress())) {
                        snapshot.add(new DiscoveredBike(d.getAddress(), d.getName() != null ? d.getName() : "Đang kết nối [" + d.getAddress() + "]", -40));
                    }
                }
            }
        } catch (SecurityException e) { e.getMessage(); }
        catch (Exception e) { e.getMessage(); }
        devicesLive.postValue(snapshot);

        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            try {
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                // A null filter list delivers every advertisement; the scan callback does the
                // filtering.
                scanner.startScan(null, settings, scanCallback);

                // Replaces any earlier stop timer so only the newest scan's 15 second limit
                // applies.
                if (scanFuture != null) scanFuture.cancel(true);
                scanFuture = scheduler.schedule(new BleCommandTask(this, 10), 15, TimeUnit.SECONDS);
            } catch (SecurityException e) {
                e.getMessage();
                if (!isConnecting()) setState(ConnectionState.DISCONNECTED);
            }
        }
    }

    @android.annotation.SuppressLint("MissingPermission")
    public final void stopScan() {
        if (scanFuture != null) scanFuture.cancel(true);
        try {
            BluetoothAdapter adp = getAdapter();

            if (adp != null && adp.getBluetoothLeScanner() != null) {
                adp.getBluetoothLeScanner().stopScan(scanCallback);
            }
        } catch (Exception ignored) {}
        // Only a SCANNING state becomes DISCONNECTED, so stopping a scan during a connection
        // leaves that state alone.
        if (state == ConnectionState.SCANNING) setState(ConnectionState.DISCONNECTED);
    }

    public final void turnOnBike() {
        enqueueCommand("CMD_TURN_ON", new BleCommandTask(this, 6));
    }

    public final void turnOffBike() {
        enqueueCommand("CMD_TURN_OFF", new BleCommandTask(this, 1));
    }

    /**
     * Skips a command whose name is already waiting, then starts processing if the queue is idle.
     * Example: a second CMD_LOCK while the first is still waiting is dropped; once the first has
     * been taken off the queue to run, a new one is accepted.
     */
    public final synchronized void enqueueCommand(String name, Runnable cmd) {
        for (GattOperation op : commandQueue) {
            if (op.name.equals(name)) { /* duplicate command skipped */ return; }
        }
        GattOperation gattOp = new GattOperation();
        gattOp.name = name;
        gattOp.task = cmd;
        commandQueue.offer(gattOp);
        if (!queueRunning.get()) {
            processNextCommand();
        }
    }

    public final synchronized void clearCommandQueue() {
        // Resetting queueRunning lets the next enqueue start processing at once; the single-thread
        // executor still runs command bodies one after another.
        commandQueue.clear();
        queueRunning.set(false);
    }

    /**
     * Takes the next command and marks the queue running in one synchronized step, then runs it on
     * the executor. While queueRunning is true, enqueueCommand only appends, so the queue advances
     * only through further calls to this method; the call that finds the queue empty marks it
     * idle.
     */
    public final void processNextCommand() {
        GattOperation gattOp;
        synchronized (this) {
            gattOp = commandQueue.poll();
            if (gattOp == null) {
                queueRunning.set(false);
                return;
            }
            queueRunning.set(true);
        }
        executor.submit(new ActivityMessage(this, 6, gattOp));
    }

    public final void enableNotifications(BluetoothGattCharacteristic ch) {
        BluetoothGatt g = gatt;
        if (g == null) return;
        // Local notification routing is switched on first, then the client characteristic
        // configuration descriptor is written; a characteristic without that descriptor only gets
        // the local switch. The descriptor write is not awaited.
        g.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor d = ch.getDescriptor(BLEConstants.descriptorCccdUuid);
        if (d != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                GattCompat.writeDescriptor(gatt, d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(d);
            }
        }
    }

    /**
     * Builds a sharing bundle holding the saved bike's stored credentials. Throws when no bike is
     * saved, when no token is stored, or when the PIN is empty and the firmware type is FW_LEGACY
     * or UNKNOWN.
     */
    public final BorrowInfo createBorrowToken(long durationMs, String note) throws BleException {
        String savedMac = getSavedMac();
        if (savedMac == null || savedMac.isEmpty()) throw new BleException("Chưa có xe để chia sẻ");

        String pin = getAuthPin(savedMac);
        String token = getPrefs().getString("authToken_" + savedMac.toUpperCase(Locale.US), "");
        if (token.isEmpty()) throw new BleException("Xe chưa có auth token, hãy kết nối lại xe trước khi chia sẻ");

        String firmwareType = authSession != null ? authSession.getFirmwareType().name() : "UNKNOWN";
        if (pin.isEmpty() && ("FW_LEGACY".equals(firmwareType) || "UNKNOWN".equals(firmwareType))) {
            throw new BleException("Xe chưa có PIN, không thể chia sẻ");
        }

        BorrowInfo note5 = new BorrowInfo();
        note5.version = 1;
        note5.type = "DUBIKE_BORROW";
        note5.mac = savedMac;
        note5.deviceName = "Xe mượn";
        note5.firmwareType = firmwareType;
        note5.pin = pin;
        note5.authToken = token;
        long createdAt = System.currentTimeMillis();
        note5.createdAt = createdAt;
        // Example: a four hour duration adds 14,400,000 ms to the creation time; a negative
        // duration gives an expiry in the past.
        note5.expiresAt = createdAt + durationMs;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        // 16 random bytes in URL-safe Base64 without padding or line breaks give a 22-character
        // nonce.
        note5.nonce = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        note5.permissions = "CONTROL";
        note5.note = note;
        return note5;
    }

    /**
     * Opens a GATT client for a device found by scanning or reconnecting. isNewScan is passed as
     * the autoConnect flag to connectGatt; a new scan keeps an existing session that is READY,
     * AUTHENTICATING or PAIRING_REQUIRED, and any other path closes the old client first.
     */
    public final void connectToDevice(BluetoothDevice device, boolean isNewScan) {
        try {
            stopScan();
            if (!isNewScan) {
                closeGatt();
            } else if (gatt != null) {
                if (state == ConnectionState.READY || state == ConnectionState.AUTHENTICATING || state == ConnectionState.PAIRING_REQUIRED) return;
                closeGatt();
            }

            String saved = getSavedMac();
            String devAddr = device.getAddress();

            int bondState = getBondState(device);
            String devName = device.getName();
            if (devName != null) devName = device.getName();

            setState(ConnectionState.CONNECTING);

            bondState = getBondState(device);
            if (Build.VERSION.SDK_INT >= 26) {
                // API 26 and above go through CompatUtils; older versions ask for the LE transport
                // directly.
                gatt = CompatUtils.connectGatt(device, MyBikeApp.instance, isNewScan, gattCallback);
            } else {
                gatt = device.connectGatt(MyBikeApp.instance, isNewScan, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }

            // A null client means the connect call was refused, so the state drops back at once
            // instead of waiting for a callback.
            if (gatt == null) {
                setState(ConnectionState.DISCONNECTED);
            }
            refreshGatt = false;

        } catch (Exception e) {
            setState(ConnectionState.DISCONNECTED);
            e.getMessage();
        }
    }

    /**
     * Completes every waiting write, then every waiting read, with failure and a null value; the
     * maps are cleared so completed callbacks are not fired twice.
     */
    public final void failActiveCallbacks() {
        LinkedHashMap<UUID, BleResult> readMap = readCallbacks;
        LinkedHashMap<UUID, BleResult> writeMap = writeCallbacks;
        try {
            for (BleResult cb : writeMap.values()) cb.onResult(false, null);
            writeMap.clear();
            for (BleResult cb : readMap.values()) cb.onResult(false, null);
            readMap.clear();
        } catch (Exception ignored) {}
    }


    /** Raised while ActivityMessage 5 dumps every readable characteristic to the debug log. */
    public final AtomicBoolean isDumping = new AtomicBoolean(false);

    /** Drops the waiting commands so the dump's reads run alone on the link. */
    public final void prepareDump() {
        // Also resets queueRunning, so the dump's own operations are not held behind the old
        // queue.
        clearCommandQueue();
    }

    /** True when the connected bike exposes the proximity-token (smart key) characteristic. */
    public static boolean checkSmartKeyHardware() {
        return getInstance().characteristics.containsKey(BLEConstants.autoUnlockCharUuid);
    }

    /** Drops waiting commands, so a command of the same name can be queued again at once. */
    public final void release() {
        clearCommandQueue();
        // Also lowers busyFlag, so the next queued command is not held back by a flag left set.
        busyFlag.set(false);
    }

    /**
     * Prefers a non-empty name from bikeInfoLive, then from the background service's bikeData;
     * null when neither has one.
     */
    public final String getDeviceName() {
        BikeInfo info = (BikeInfo) bikeInfoLive.getValue();
        if (info != null && info.getName() != null && !info.getName().isEmpty()) return info.getName();
        BikeData data = BikeBackgroundService.bikeData;
        if (data != null && data.name != null && !data.name.isEmpty()) return data.name;
        return null;
    }

    public final boolean isConnected() {
        // Both conditions are needed: READY alone can be reached before authorizedLive has been
        // posted or delivered.
        return state == ConnectionState.READY && Boolean.TRUE.equals(authorizedLive.getValue());
    }

    /**
     * Queues the registration of a borrower's PIN for the chosen duration ("4 giờ", "1 ngày",
     * "30 phút"...). False when the bike is not connected or the option has no number.
     */
    public final boolean sendShareCommand(String pin, String option) {
        if (!isConnected() || pin == null || option == null) return false;
        // Zero minutes means the option held no number, and nothing is queued.
        int minutes = durationMinutes(option);
        if (minutes == 0) return false;
        enqueueCommand("SHARE_BIKE", new BleCommandAction(this, minutes, 1, pin));
        return true;
    }

    /** "30 phút", "4 giờ", "1 ngày" (or minute/hour/day): the number times its unit, in minutes; 0 without a number. */
    public static int durationMinutes(String option) {
        // Only the first digit run counts: "1 ngày 2 giờ" reads as 1 and gives 1440. A number
        // beyond the int range makes parseInt throw NumberFormatException to the caller.
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("(\\d+)").matcher(option);
        if (!mt.find()) return 0;
        int amount = Integer.parseInt(mt.group(1));
        String unit = option.toLowerCase(Locale.ROOT);
        // Day is tested before hour, and text with neither unit counts as minutes: "90 phút" gives
        // 90, "4 giờ" gives 240, "2 day" gives 2880.
        return unit.contains("ngày") || unit.contains("day") ? amount * 1440
                : unit.contains("giờ") || unit.contains("hour") ? amount * 60 : amount;
    }

}
