/*
 * Static wrappers around Android calls that exist only on newer API levels or behave differently
 * there. The channel factories build NotificationChannel objects with fixed ids, Vietnamese names
 * and set importance levels, and they need API 26, which prepareChannel reports. Other helpers
 * adjust a channel that already exists, build a one-shot vibration waveform, open a GATT
 * connection over LE and register a receiver with an export flag where the platform has one.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.VibrationEffect;

/** Version-dependent platform calls: notification channels, receivers, GATT, vibration. */
public class CompatUtils {
    public static final String SHIPPER_CHANNEL_ID = "bike_shipper_channel";

    /** True where notification channels exist (API 26+). */
    public static boolean prepareChannel() {
        // Check this before calling the channel methods below, because NotificationChannel does
        // not exist before API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static NotificationChannel createAlertChannel() {
        // High importance lets these alerts make sound and show as heads-up; the silent twin below
        // uses low importance for quiet hours.
        NotificationChannel channel = new NotificationChannel("BikeAlertChannel", "Cảnh báo xe", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Cảnh báo an toàn, pin và bảo dưỡng");
        return channel;
    }

    public static NotificationChannel createSilentAlertChannel() {
        NotificationChannel channel = new NotificationChannel("BikeAlertSilentChannel", "Cảnh báo xe (giờ yên tĩnh)", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Cảnh báo trong giờ yên tĩnh, không âm thanh");
        return channel;
    }

    public static NotificationChannel createBackgroundChannel() {
        // Low importance and no launcher badge keep the background-connection notification
        // unobtrusive.
        NotificationChannel channel = new NotificationChannel("BikeBackgroundChannel", "Kết nối xe nền", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        return channel;
    }

    public static NotificationChannel createFgsBlockedChannel() {
        return new NotificationChannel("FgsBlockedChannel", "Chạy nền bị chặn", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createFreezeWarningChannel() {
        NotificationChannel channel = new NotificationChannel("FreezeWarningChannel", "Cảnh báo app bị tạm dừng", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Báo khi hệ thống dừng DTC Bike chạy nền");
        return channel;
    }

    /**
     * The id is kept in a constant because getShipperChannel looks up the same channel by that id
     * later.
     */
    public static NotificationChannel createShipperChannel() {
        NotificationChannel channel = new NotificationChannel(SHIPPER_CHANNEL_ID, "Chế độ Shipper", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        return channel;
    }

    public static NotificationChannel getShipperChannel(NotificationManager manager) {
        return manager.getNotificationChannel(SHIPPER_CHANNEL_ID);
    }

    /**
     * Sound, vibration and badge settings only take effect before the channel is first created
     * with the NotificationManager; after that the system keeps the user's choices.
     */
    public static void clearSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void describeChannel(NotificationChannel channel) {
        channel.setDescription("Hướng dẫn cho phép DTC Bike chạy nền");
    }

    public static VibrationEffect createWaveform(long[] pattern) {
        // A repeat index of -1 plays the pattern once instead of looping it.
        return VibrationEffect.createWaveform(pattern, -1);
    }

    public static BluetoothGatt connectGatt(BluetoothDevice device, Context context, boolean autoConnect, BluetoothGattCallback callback) {
        // TRANSPORT_LE forces a Bluetooth Low Energy link, so dual-mode devices are not connected
        // over the classic transport.
        return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }

    /** Registers an app-internal receiver (not exported on API 33+). */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older levels fall back to the call
        // that takes no export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
