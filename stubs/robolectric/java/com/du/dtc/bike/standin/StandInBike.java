// Stands in for the physical bike (a device) under Robolectric: one bike in Bluetooth range of the app.
package com.du.dtc.bike.standin;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.du.dtc.bike.ble.BLEConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One bike speaking the on-air protocol of the app's BleAuthenticator, LockStatus, DashboardTelemetry
 * and BleManager. {@link #install(Context)} puts it in
 * range: Bluetooth on, permissions granted, advertised to the app's LE scan, and every GATT link to
 * its address gets its services and a connection. Reads and writes are answered by
 * {@link StandInBikeGattShadow}. Tests change the public fields and push notifications with
 * {@link #notifyChanged(UUID...)} or {@link #pushTelemetry()}.
 */
public class StandInBike {
    public static final String DEFAULT_MAC = "5E:ED:00:00:00:01";

    // Keyed by the device object: Robolectric makes new device objects for each test
    private static final Map<BluetoothDevice, StandInBike> IN_RANGE = Collections.synchronizedMap(new IdentityHashMap<>());

    public final String mac;
    public String name = "Stand-in Bike";
    public String serial = "SB-2024-000123";
    public String model = "Stand-in S";
    public String fwVersion = "1.1.12";
    public String commitHash = "5eedc0de";
    public String errorText = "";
    public int rssi = -60;

    // The bike's own credentials, handed to the phone on pairing
    public String pin;
    public String token;
    /** False: pairing answers WAIT until confirmPairing() or denyPairing(). */
    public boolean confirmPairingAtOnce = true;
    /** False: a login is answered 0x02 (accepted, clock not set) until the time is written. */
    public boolean clockSet = true;

    public int pcbState;            // 0 off, 2 on/park, 3 drive D, 4 drive S
    public boolean armed;
    public boolean limited;         // the bike accepts no control from this phone
    public double speedKmh;
    public long odoMetres = 1234500;
    public double motorTemp = 34.5;
    public double controllerTemp = 31.0;
    public double kmLeft = 58;
    public double throttle;
    public double adc1 = 0.82;
    public double adc2 = 0.80;
    public int pcbError;
    public boolean turnLeft;
    public boolean turnRight;
    public boolean headlight;
    public boolean idleOff = true;
    public boolean eceMode;
    public int distanceCode = 16;

    public double voltage = 71.8;
    public double current = -0.4;
    public double soc = 0.76;
    public int cycles = 57;
    public double ah = 24.1;
    public double absAh = 1830.5;
    public double[] ntcs = {30.1, 30.4, 29.8, 30.0};
    public double[] cellVolts = new double[20];
    public int[] protections = new int[28];
    public double fetTemp = 29.5;
    public double resistorTemp = 28.0;
    public int bmsError;
    public boolean charging;
    public boolean discharging = true;
    public int totalCap = 30000;
    public int freeCap = 22800;
    public int histDates = 120;
    public int oldestEntry = 1700000000;

    // What the phone has told the bike
    public int secondsOfDay = -1;
    public String proximityToken;
    public String guestPin;
    public int guestMinutes;
    public int findCount;
    public int restartCount;
    public boolean bmsOff;
    public boolean cardStarted;
    /** Answer of the add-card char after "start": 0x00 waiting, 0x01 added, 0x02 failed. */
    public int cardResult = 1;

    private final SecureRandom random = new SecureRandom();
    private BluetoothDevice device;
    private final Set<BluetoothGatt> loggedIn = Collections.synchronizedSet(new HashSet<>());
    private String pairing = "";
    private byte[] nonce;
    private int verdict;

    public StandInBike() {
        this(DEFAULT_MAC);
    }

    public StandInBike(String mac) {
        this.mac = mac.toUpperCase(Locale.ROOT);
        pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder sb = new StringBuilder();
        for (byte b : t) sb.append(String.format(Locale.ROOT, "%02x", b));
        token = sb.toString();
        for (int i = 0; i < cellVolts.length; i++) cellVolts[i] = 3.58 + (i % 3) * 0.01;
    }

    static StandInBike at(BluetoothDevice device) {
        return IN_RANGE.get(device);
    }

    /** Puts the bike in range of the app running in the context's application. */
    public StandInBike install(Context context) {
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setUuids(new ParcelUuid[]{new ParcelUuid(BLEConstants.authServiceUuid),
                new ParcelUuid(BLEConstants.configServiceUuid), new ParcelUuid(BLEConstants.mainServiceUuid)});
        sd.setGattConnectionInterceptor(this::onNewGatt);
        IN_RANGE.put(device, this);
        advertise();
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Sends one advertisement: to the running scans now, and to each scan started later. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) return;
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        UUID service = BLEConstants.mainServiceUuid;
        ByteBuffer adv = ByteBuffer.allocate(3 + 18 + 2 + n.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        adv.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        adv.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner ss = shadowOf(scanner);
        ss.addScanResult(result);
        // Every registered scan callback gets this result at once, whatever filters or settings
        // its scan was started with, whereas on Android the system passes a scan only the
        // advertisements that match its filters.
        for (ScanCallback cb : ss.getScanCallbacks()) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = Shadow.extract(gatt);
        for (BluetoothGattService s : services()) {
            sg.addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                if ((ch.getProperties() & (PROPERTY_NOTIFY | PROPERTY_INDICATE)) != 0) sg.allowCharacteristicNotification(ch);
            }
        }
        // The link comes up a moment later, as on a phone
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sg.isClosed()) sg.notifyConnection(mac);
        });
    }

    private static List<BluetoothGattService> services() {
        BluetoothGattService auth = new BluetoothGattService(BLEConstants.authServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(auth, BLEConstants.authChallengeCharUuid, PROPERTY_READ);
        add(auth, BLEConstants.authResponseCharUuid, PROPERTY_WRITE);
        add(auth, BLEConstants.authTokenCharUuid, PROPERTY_READ);
        add(auth, BLEConstants.authorizationCharUuid, PROPERTY_READ | PROPERTY_WRITE);
        add(auth, BLEConstants.authenticationCharUuidV2, PROPERTY_WRITE);
        BluetoothGattService config = new BluetoothGattService(BLEConstants.configServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(config, BLEConstants.timeSyncCharUuid, PROPERTY_WRITE);
        add(config, BLEConstants.autoUnlockCharUuid, PROPERTY_WRITE);
        add(config, BLEConstants.nameCharUuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY);
        add(config, BLEConstants.idlingTurnOffUuid, PROPERTY_READ | PROPERTY_WRITE);
        add(config, BLEConstants.eceModeCharUuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY);
        add(config, BLEConstants.distanceCharUuid, PROPERTY_READ | PROPERTY_WRITE);
        add(config, BLEConstants.findBikeCharUuid, PROPERTY_WRITE);
        add(config, BLEConstants.addCardCharUuidV2, PROPERTY_READ | PROPERTY_WRITE);
        add(config, BLEConstants.resetCharUuid, PROPERTY_WRITE);
        BluetoothGattService main = new BluetoothGattService(BLEConstants.mainServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(main, BLEConstants.firmwareVersionCharUuid, PROPERTY_READ);
        add(main, BLEConstants.vehicleStatusCharUuid, PROPERTY_READ | PROPERTY_NOTIFY);
        add(main, BLEConstants.unlockCmdCharUuid, PROPERTY_WRITE);
        add(main, BLEConstants.smartkeyEchoCharUuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY);
        add(main, BLEConstants.turnOffBmsCharUuid, PROPERTY_WRITE);
        add(main, BLEConstants.dashboardDataCharUuid, PROPERTY_READ | PROPERTY_NOTIFY);
        add(main, BLEConstants.batteryDataCharUuid, PROPERTY_READ | PROPERTY_NOTIFY);
        add(main, BLEConstants.bikeConfigCharUuid, PROPERTY_READ | PROPERTY_NOTIFY);
        add(main, BLEConstants.bmsHealthCharUuid, PROPERTY_READ);
        add(main, BLEConstants.vescCharUuid, PROPERTY_READ);
        add(main, BLEConstants.deviceSerialCharUuid, PROPERTY_READ);
        add(main, BLEConstants.deviceModelCharUuid, PROPERTY_READ);
        add(main, BLEConstants.commitHashCharUuid, PROPERTY_READ);
        add(main, BLEConstants.errorCharUuid, PROPERTY_READ);
        add(main, BLEConstants.statusFlagsCharUuid, PROPERTY_READ);
        add(main, BLEConstants.memoryInfoUuid, PROPERTY_READ);
        add(main, BLEConstants.vescProgrammingCharUuid, PROPERTY_NOTIFY);
        add(main, BLEConstants.serviceChangedCharUuid, PROPERTY_INDICATE);
        return Arrays.asList(auth, config, main);
    }

    private static void add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (PROPERTY_NOTIFY | PROPERTY_INDICATE)) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(BLEConstants.descriptorCccdUuid,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(ch);
    }

    /** The rider confirms the pairing request on the bike. */
    public synchronized void confirmPairing() {
        pairing = "OK " + pin + " " + token;
    }

    public synchronized void denyPairing() {
        pairing = "DENIED";
    }

    /** Sends the current values of the chars to every link that subscribed to them. */
    public void notifyChanged(UUID... uuids) {
        for (UUID uuid : uuids) {
            for (BluetoothGatt gatt : liveGatts()) {
                BluetoothGattCharacteristic ch = findChar(gatt, uuid);
                BluetoothGattDescriptor cccd = ch != null ? ch.getDescriptor(BLEConstants.descriptorCccdUuid) : null;
                byte[] subscribed = cccd != null ? cccd.getValue() : null;
                if (subscribed == null || subscribed.length == 0 || subscribed[0] == 0) continue;
                byte[] value = read(uuid);
                ch.setValue(value);
                ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, ch, value);
            }
        }
    }

    public void pushTelemetry() {
        notifyChanged(BLEConstants.dashboardDataCharUuid, BLEConstants.batteryDataCharUuid, BLEConstants.bikeConfigCharUuid,
                BLEConstants.vehicleStatusCharUuid, BLEConstants.smartkeyEchoCharUuid, BLEConstants.eceModeCharUuid);
    }

    /** The bike drops every link (e.g. it went out of range and came back). */
    public void dropConnection() {
        for (BluetoothGatt gatt : liveGatts()) {
            loggedIn.remove(gatt);
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(mac);
        }
    }

    private List<BluetoothGatt> liveGatts() {
        List<BluetoothGatt> live = new ArrayList<>();
        for (BluetoothGatt gatt : new ArrayList<>(shadowOf(device()).getBluetoothGatts())) {
            ShadowBluetoothGatt sg = Shadow.extract(gatt);
            if (sg.isConnected() && !sg.isClosed()) live.add(gatt);
        }
        return live;
    }

    private static BluetoothGattCharacteristic findChar(BluetoothGatt gatt, UUID uuid) {
        for (BluetoothGattService s : gatt.getServices()) {
            BluetoothGattCharacteristic ch = s.getCharacteristic(uuid);
            if (ch != null) return ch;
        }
        return null;
    }

    /** The value the bike answers for a read (or sends as a notification); null if it has none. */
    synchronized byte[] read(UUID u) {
        if (u.equals(BLEConstants.authChallengeCharUuid)) {
            nonce = new byte[16];
            random.nextBytes(nonce);
            verdict = 0;
            return nonce.clone();
        }
        if (u.equals(BLEConstants.authTokenCharUuid)) return new byte[]{(byte) verdict};
        if (u.equals(BLEConstants.authorizationCharUuid)) return utf8(pairing);
        if (u.equals(BLEConstants.firmwareVersionCharUuid)) return utf8(fwVersion);
        if (u.equals(BLEConstants.vehicleStatusCharUuid)) {
            return new byte[]{(byte) (pcbState >= 2 ? 0x01 : 0x00), (byte) ((armed ? 0x01 : 0) | (limited ? 0x02 : 0))};
        }
        if (u.equals(BLEConstants.smartkeyEchoCharUuid)) return new byte[]{(byte) (armed ? 0x01 : 0x00)};
        if (u.equals(BLEConstants.addCardCharUuidV2)) return new byte[]{(byte) (cardStarted ? cardResult : 0)};
        if (u.equals(BLEConstants.dashboardDataCharUuid)) {
            return le(12).put((byte) pcbState).put((byte) (armed ? 0x01 : 0)).putShort((short) Math.round(speedKmh * 10))
                    .putInt((int) odoMetres).putShort((short) Math.round(motorTemp * 10))
                    .putShort((short) Math.round(controllerTemp * 10)).array();
        }
        if (u.equals(BLEConstants.batteryDataCharUuid)) return utf8(batteryJson());
        if (u.equals(BLEConstants.bikeConfigCharUuid)) return utf8(configJson());
        if (u.equals(BLEConstants.bmsHealthCharUuid)) {
            ByteBuffer b = le(56).putInt(0, totalCap).putInt(4, freeCap).putInt(8, histDates).putInt(12, oldestEntry);
            b.putFloat(36, (float) ntcs[0]).putFloat(40, (float) ntcs[1]).putFloat(44, (float) ntcs[2]);
            return b.putInt(48, cycles).putFloat(52, (float) ntcs[3]).array();
        }
        if (u.equals(BLEConstants.vescCharUuid)) return le(12).putFloat(0f).putFloat(0f).putFloat((float) adc1).array();
        if (u.equals(BLEConstants.eceModeCharUuid)) return new byte[]{(byte) (eceMode ? 0x01 : 0x00)};
        if (u.equals(BLEConstants.idlingTurnOffUuid)) return new byte[]{(byte) (idleOff ? '1' : '0')};
        if (u.equals(BLEConstants.distanceCharUuid)) return new byte[]{(byte) distanceCode};
        if (u.equals(BLEConstants.nameCharUuid)) return utf8(name);
        if (u.equals(BLEConstants.deviceSerialCharUuid)) return utf8(serial);
        if (u.equals(BLEConstants.deviceModelCharUuid)) return utf8(model);
        if (u.equals(BLEConstants.commitHashCharUuid)) return utf8(commitHash);
        if (u.equals(BLEConstants.errorCharUuid)) return utf8(errorText);
        if (u.equals(BLEConstants.statusFlagsCharUuid)) return new byte[]{0};
        if (u.equals(BLEConstants.memoryInfoUuid)) return utf8("free 48k");
        return null;
    }

    /**
     * Applies a write from the phone on that link. Returns the chars whose value changed (to notify
     * after the write response), or null when the bike refuses it (not logged in, limited mode).
     */
    synchronized List<UUID> write(BluetoothGatt gatt, UUID u, byte[] v) {
        String text = new String(v, StandardCharsets.UTF_8).trim();
        boolean on = v.length > 0 && (v[0] == '1' || v[0] == 0x01);
        List<UUID> changed = new ArrayList<>();
        if (u.equals(BLEConstants.authorizationCharUuid)) {
            String[] p = text.split(" ");
            if (text.equals("PAIR")) {
                pairing = "WAIT";
                if (confirmPairingAtOnce) confirmPairing();
            } else if (p.length == 3 && p[0].equals("SHARE") && loggedIn.contains(gatt)) {
                guestPin = p[1];
                guestMinutes = Integer.parseInt(p[2]);
            } else {
                return null;
            }
            return changed;
        }
        if (u.equals(BLEConstants.authResponseCharUuid) || u.equals(BLEConstants.authenticationCharUuidV2)) {
            boolean tokenOnly = u.equals(BLEConstants.authenticationCharUuidV2);
            boolean ok = nonce != null && Arrays.equals(v, loginAnswer(nonce, tokenOnly ? null : pin, token));
            verdict = ok ? (clockSet ? 0x01 : 0x02) : 0x00;
            nonce = null;
            if (ok) loggedIn.add(gatt);
            return changed;
        }
        if (!loggedIn.contains(gatt)) return null;
        if (u.equals(BLEConstants.unlockCmdCharUuid)) {
            if (limited) return null;
            if (on) {
                if (pcbState == 0) pcbState = 2;
                armed = false;
            } else {
                pcbState = 0;
                speedKmh = 0;
            }
            Collections.addAll(changed, BLEConstants.vehicleStatusCharUuid, BLEConstants.dashboardDataCharUuid, BLEConstants.smartkeyEchoCharUuid);
        } else if (u.equals(BLEConstants.smartkeyEchoCharUuid)) {
            if (limited) return null;
            if (!on) armed = false;
            else if (pcbState == 0) armed = true;
            Collections.addAll(changed, BLEConstants.smartkeyEchoCharUuid, BLEConstants.vehicleStatusCharUuid, BLEConstants.dashboardDataCharUuid);
        } else if (u.equals(BLEConstants.turnOffBmsCharUuid)) {
            bmsOff = true;
        } else if (u.equals(BLEConstants.addCardCharUuidV2)) {
            cardStarted = text.equals("start");
        } else if (u.equals(BLEConstants.timeSyncCharUuid)) {
            secondsOfDay = Integer.parseInt(text);
            clockSet = true;
        } else if (u.equals(BLEConstants.autoUnlockCharUuid)) {
            proximityToken = text;
        } else if (u.equals(BLEConstants.nameCharUuid)) {
            name = text;
            shadowOf(device()).setName(text);
            changed.add(BLEConstants.nameCharUuid);
        } else if (u.equals(BLEConstants.idlingTurnOffUuid)) {
            idleOff = on;
        } else if (u.equals(BLEConstants.eceModeCharUuid)) {
            eceMode = on;
            changed.add(BLEConstants.eceModeCharUuid);
        } else if (u.equals(BLEConstants.distanceCharUuid)) {
            if (v.length > 0) distanceCode = v[0] & 0xFF;
        } else if (u.equals(BLEConstants.findBikeCharUuid)) {
            findCount++;
        } else if (u.equals(BLEConstants.resetCharUuid)) {
            restartCount++;
        }
        return changed;
    }

    /** SHA-256(nonce ‖ pin ‖ token); without the pin for FW_V111X. */
    public static byte[] loginAnswer(byte[] nonce, String pin, String token) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(nonce);
            if (pin != null) sha.update(utf8(pin));
            sha.update(utf8(token));
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String batteryJson() {
        try {
            JSONObject socObj = new JSONObject().put("soc", soc).put("cycles", cycles).put("Ah", ah).put("absAh", absAh);
            JSONArray ntcArr = new JSONArray();
            for (double t : ntcs) ntcArr.put(t);
            JSONArray cellArr = new JSONArray();
            for (double c : cellVolts) cellArr.put(c);
            JSONArray protArr = new JSONArray();
            for (int p : protections) protArr.put(p);
            return new JSONObject().put("voltage", voltage).put("current", current).put("soc", socObj)
                    .put("NTCs", ntcArr).put("cellVols", cellArr).put("protections", protArr)
                    .put("fet", fetTemp).put("resistor", resistorTemp).put("error", bmsError)
                    .put("charge", charging).put("discharge", discharging).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String configJson() {
        try {
            return new JSONObject()
                    .put("firmware", new JSONObject().put("version", fwVersion).put("hash", commitHash))
                    .put("controller", new JSONObject().put("adc1", adc1).put("adc2", adc2).put("motor", motorTemp))
                    .put("bikeConfig", new JSONObject().put("name", name).put("model", model).put("frame", serial).put("idleOff", idleOff))
                    .put("mainPcb", new JSONObject().put("odo", odoMetres / 1000.0).put("speed", speedKmh).put("kmLeft", kmLeft)
                            .put("throttle", throttle).put("error", pcbError).put("left", turnLeft).put("right", turnRight)
                            .put("headlight", headlight))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] utf8(String s) {
        return (s != null ? s : "").getBytes(StandardCharsets.UTF_8);
    }
}
