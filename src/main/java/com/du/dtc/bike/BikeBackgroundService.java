/*
 * Keeps the bike's Bluetooth link alive as a foreground service with an ongoing status
 * notification. onCreate enters the foreground, subscribes listeners to BleManager's live values
 * and reconnects to the saved MAC, while onStartCommand turns notification, widget and app intents
 * into power, lock, unlock, find and auth steps. Status text flows through updateStatus or
 * showMessageRes into updateNotification, which rebuilds the notification, may speak it and pushes
 * the static bikeData to the DataObserver. updateSample folds telemetry into TripStats and queues
 * periodic log entries on a single-thread executor. onDestroy undoes onCreate's registrations, and
 * a persisted manual-disconnect flag makes later starts and reconnects stand down.
 */
package com.du.dtc.bike;

import app.core.ActionReceiver;
import app.core.AlarmSpeaker;
import app.core.AudioAttrs;
import app.core.BikeCommand;
import app.core.BikeEventSink;
import app.core.BikeHelper;
import app.core.BikeMessages;
import app.core.BikeSessionManager;
import app.core.BleManager;
import app.core.CompatUtils;
import app.core.DataObserver;
import app.core.ActivityMessage;
import app.core.EdgeToEdgeHelper;
import app.core.ErrorReporter;
import app.core.ForegroundCompat;
import app.core.NotifBuilder;
import app.core.PermissionUtils;
import app.core.RunningStat;
import app.core.SafetyMonitor;
import app.core.ServiceBinder;
import app.core.ServiceStopper;
import app.core.Settings;
import app.core.TripStats;
import app.core.WatchdogTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import androidx.core.app.NotificationCompat;

import com.du.dtc.bike.activity.AppFreezeWarningActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.log.BleDebugLogger;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.LockStatus;
import com.du.dtc.bike.widget.BikeControl4ButtonWidgetProvider;
import com.du.dtc.bike.widget.BikeControlWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BikeBackgroundService extends Service {
    /**
     * RSSI threshold in dBm. On FORCE_AUTH a current reading below it, such as -85, sets
     * weakSignal, while -70 does not.
     */
    private static final int SIGNAL_CRITICAL_DBM = -78;
    /**
     * Set in onCreate and cleared as the last step of onDestroy, so it is null whenever no running
     * service object exists.
     */
    public static BikeBackgroundService instance;
    /**
     * One static snapshot shared across the process. updateSample stamps it, and
     * buildNotification, handleBikeReady and the DataObserver read it.
     */
    public static BikeData bikeData = new BikeData();
    public BleManager bike;
    public BikeSessionManager sessionManager;
    public DataObserver dataObserver;
    public String savedMac;
    public ActionReceiver bluetoothReceiver;
    public boolean bound;
    public final ServiceBinder binder;
    /**
     * Single thread, so the entries from saveLogEntry are written one after another and off the
     * main thread. onDestroy shuts it down with shutdownNow.
     */
    public final ExecutorService logExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the auth tasks queued by FORCE_AUTH and START_PAIRING_AUTH one at a time, in the order
     * they were queued.
     */
    public final ExecutorService authExecutor = Executors.newSingleThreadExecutor();
    /**
     * Wall-clock time of the last periodic save. 0 means no sample has been seen yet, and
     * updateSample treats that value specially.
     */
    public long lastSaveTime;
    public long lastTickTime;
    public final TripStats telemetry;
    public String notificationTitle;
    /**
     * Together with pendingMessage and pendingAlert, this records the last shown message so
     * onConfigurationChanged can render it again. It holds a string resource id, or -1 when the
     * message came as a MSG_BG_ key in pendingMessage.
     */
    public int pendingMessageRes;
    public String pendingMessage;
    public boolean pendingAlert;
    public final Handler mainHandler;
    public final Handler uiHandler;
    public final WatchdogTask startupRunnable;
    /**
     * True from handleBikeReady's first call until the next disconnectBike. Both methods check it,
     * so their work runs once per transition.
     */
    public boolean ready;
    /** True while the freeze watchdog runs its recovery steps. */
    public boolean pendingStart;
    public boolean authPending;
    /**
     * Set once a startForeground call succeeds. onStartCommand tries to enter the foreground only
     * while it is false, and onTaskRemoved clears it again.
     */
    public boolean foregroundStarted;
    public boolean weakSignal;
    public final LinkedList pendingCommands;
    /**
     * scheduleRefresh compares the current time against this value to decide whether to refresh at
     * once or after a delay.
     */
    public long lastNotifyTime;
    public final Handler debounceHandler;
    public final ServiceStopper refreshRunnable;
    public final BikeEventSink stateListener;
    public final BikeEventSink sessionListener;
    public boolean wasDisconnected;
    public final BikeEventSink rssiListener;
    public final BikeEventSink tempListener;
    public final BikeEventSink statusListener;
    public final BikeEventSink lockListener;
    public final BikeEventSink batteryListener;
    public final BikeEventSink lockStatusListener;
    /**
     * Polling task kept on mainHandler. refreshPolling removes it before posting, so at most one
     * copy is queued.
     */
    public final WatchdogTask pollRunnable;
    /**
     * Holds only the three post-command checks, which lets onDestroy clear everything on it with
     * removeCallbacksAndMessages(null).
     */
    public final Handler commandHandler;
    /**
     * The three checks run 1, 3 and 5 seconds after a notification command (see
     * schedulePollChecks).
     */
    public final ServiceStopper firstCheckRunnable;
    public final ServiceStopper secondCheckRunnable;
    public final ServiceStopper thirdCheckRunnable;

    /**
     * Does only plain field setup. Anything that needs the service's Context waits for onCreate,
     * because the base context is attached only after construction.
     */
    public BikeBackgroundService() {
        this.bound = false;
        this.binder = new ServiceBinder(this);
        this.lastSaveTime = 0L;
        this.lastTickTime = 0L;
        this.telemetry = new TripStats();
        this.notificationTitle = "DTC Bike";
        // -1 marks that no resource message is pending, and onConfigurationChanged checks for it.
        this.pendingMessageRes = -1;
        this.pendingMessage = null;
        this.pendingAlert = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
        new Handler(Looper.getMainLooper());
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.startupRunnable = new WatchdogTask(this, 0);
        this.ready = false;
        this.authPending = false;
        this.foregroundStarted = false;
        this.weakSignal = false;
        this.pendingCommands = new LinkedList<>();
        this.lastNotifyTime = 0L;
        this.debounceHandler = new Handler(Looper.getMainLooper());
        this.refreshRunnable = new ServiceStopper(this, 4);
        this.stateListener = new BikeEventSink(this, 0);
        this.sessionListener = new BikeEventSink(this, 1);
        this.wasDisconnected = false;
        this.rssiListener = new BikeEventSink(this, 2);
        this.tempListener = new BikeEventSink(this, 3);
        this.statusListener = new BikeEventSink(this, 4);
        this.lockListener = new BikeEventSink(this, 5);
        this.batteryListener = new BikeEventSink(this, 6);
        this.lockStatusListener = new BikeEventSink(this, 7);
        this.pollRunnable = new WatchdogTask(this, 1);
        this.commandHandler = new Handler(Looper.getMainLooper());
        this.firstCheckRunnable = new ServiceStopper(this, 7);
        this.secondCheckRunnable = new ServiceStopper(this, 5);
        this.thirdCheckRunnable = new ServiceStopper(this, 6);
    }

    /**
     * Static, so callers without a service instance can remove a notification by id. It does
     * nothing when the system returns no NotificationManager.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        if(manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * Posts a one-off alert under the given id that goes away when tapped. During quiet hours it
     * goes to the silent channel at low priority with no sound or vibration; otherwise it goes to
     * the normal alert channel at default priority.
     */
    public static void showNotification(Context context, int id, String title, String text) {
        // Read once, so the channel choice and the audio settings below always agree for this
        // alert.
        boolean quiet = BikeHelper.isQuietHours();
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        if(manager != null) {
            // Channels exist only from API 26. Both are created on every call so that either can
            // be picked below, and creating an existing channel id again does not reset the user's
            // settings for it.
            if(Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(CompatUtils.createAlertChannel());
                NotificationChannel silentChannel = CompatUtils.createSilentAlertChannel();
                CompatUtils.clearSound(silentChannel);
                CompatUtils.disableVibration(silentChannel);
                silentChannel.setVibrationPattern(new long[]{0L});
                CompatUtils.hideBadge(silentChannel);
                manager.createNotificationChannel(silentChannel);
            }

            Intent intent = new Intent(context, StartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK. NEW_TASK lets the activity start
            // from outside an activity context.
            intent.setFlags(67108864 | 268435456);
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0xC000000);
            String channelId;
            if(quiet) {
                channelId = "BikeAlertSilentChannel";
            }
            else {
                channelId = "BikeAlertChannel";
            }

            NotifBuilder builder = new NotifBuilder(context, channelId);
            Notification notification = builder.notification;
            notification.icon = R.drawable.ic_notification;
            builder.contentTitle = NotifBuilder.toCharSequence(title);
            builder.contentText = NotifBuilder.toCharSequence(text);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(NotifBuilder.toCharSequence(text));
            builder.setStyle(style);
            // 2 and 16 are the platform's ongoing and auto-cancel bits, so the alert is not
            // ongoing and is removed when tapped.
            builder.setFlag(2, false);
            builder.setFlag(16, true);
            builder.contentIntent = contentIntent;
            if(quiet) {
                builder.priority = -1;
                builder.onlyAlertOnce = true;
                notification.defaults = 0;
                notification.sound = null;
                notification.audioStreamType = -1;
                // Content type 4 and usage 5 are the AudioAttributes values for sonification and
                // notification. Sound and vibrate are also nulled, so Android versions without
                // channels, which take sound from the notification itself, stay silent as well.
                notification.audioAttributes = AudioAttrs.build(AudioAttrs.setUsage(AudioAttrs.setContentType(AudioAttrs.create(), 4), 5));
                notification.vibrate = null;
            }
            else {
                builder.priority = 0;
            }

            // Reusing an id replaces the previous alert with that id instead of stacking a new
            // one.
            manager.notify(id, builder.build());
        }
    }

    /**
     * Translates a MSG_BG_ key into its localized text from BikeMessages and shows it. The key
     * itself is kept, so a later locale change can translate it again. An unknown key maps to "",
     * which updateNotification treats as blank: updateStatus("X", true) keeps the current title
     * but still speaks it.
     */
    public final void updateStatus(String message, boolean alert) {
        String text;
        // Clearing the resource id makes onConfigurationChanged fall through to the key branch.
        this.pendingMessageRes = -1;
        this.pendingMessage = message;
        this.pendingAlert = alert;
        if("MSG_BG_BIKE_READY".equals(message)) {
            text = BikeMessages.bikeReadyText;
        }
        else {
            if("MSG_BG_DISCONNECTED".equals(message)) {
                text = BikeMessages.disconnectedText;
            }
            else {
                if("MSG_BG_TURNING_ON".equals(message)) {
                    text = BikeMessages.turningOnText;
                }
                else {
                    if("MSG_BG_TURNING_OFF".equals(message)) {
                        text = BikeMessages.turningOffText;
                    }
                    else {
                        if("MSG_BG_UNLOCKING".equals(message)) {
                            text = BikeMessages.unlockingText;
                        }
                        else {
                            if("MSG_BG_LOCKING".equals(message)) {
                                text = BikeMessages.lockingText;
                            }
                            else {
                                if("MSG_BG_FINDING".equals(message)) {
                                    text = BikeMessages.findingText;
                                }
                                else {
                                    if("MSG_BG_POWER_ON_WAIT_CARD".equals(message)) {
                                        text = BikeMessages.powerOnWaitCardText;
                                    }
                                    else {
                                        if("MSG_BG_PARK".equals(message)) {
                                            text = BikeMessages.parkText;
                                        }
                                        else {
                                            if("MSG_BG_MODE_D".equals(message)) {
                                                text = BikeMessages.modeDText;
                                            }
                                            else {
                                                if("MSG_BG_MODE_S".equals(message)) {
                                                    text = BikeMessages.modeSText;
                                                }
                                                else {
                                                    text = "MSG_BG_POWER_OFF".equals(message) ? BikeMessages.powerOffText : "";
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        this.updateNotification(text, alert);
    }

    /**
     * Coalesces refreshes on debounceHandler; removing before posting keeps at most one refresh
     * pending. Example: if lastNotifyTime was 200 ms ago, 200 is not over 500, so the refresh runs
     * 150 ms later and drops any earlier pending one. While lastNotifyTime is still 0, the elapsed
     * time is huge and the refresh posts at once.
     */
    public final void scheduleRefresh() {
        long elapsed = System.currentTimeMillis() - this.lastNotifyTime;
        Handler handler = this.debounceHandler;
        ServiceStopper refresh = this.refreshRunnable;
        // Debounce: refresh at once if the last update is old enough, otherwise shortly after
        if(elapsed > 500L) {
            handler.removeCallbacks(refresh);
            handler.post(refresh);
        }
        else {
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, 150L);
        }
    }

    /**
     * Sends the same WIDGET_LOADING broadcast explicitly to each of the two widget providers,
     * carrying the triggering action in LOADING_ACTION, so both widget styles show a loading
     * state.
     */
    public final void broadcastLoading(String action) {
        Intent intent = new Intent(this, BikeControlWidget.class);
        intent.setAction("com.du.dtc.bike.WIDGET_LOADING");
        intent.putExtra("LOADING_ACTION", action);
        this.sendBroadcast(intent);
        Intent fourButtonIntent = new Intent(this, BikeControl4ButtonWidgetProvider.class);
        fourButtonIntent.setAction("com.du.dtc.bike.WIDGET_LOADING");
        fourButtonIntent.putExtra("LOADING_ACTION", action);
        this.sendBroadcast(fourButtonIntent);
    }

    /**
     * Runs only when there is a BleManager, Bluetooth is on and a MAC is saved. It refreshes
     * savedMac from storage and connects only when the link is in none of the busy or linked
     * states, so it does nothing during CONNECTING, AUTHENTICATING, READY or PAIRING_REQUIRED. A
     * null state counts as idle and connects. It passes true as connect's second argument, while
     * reconnectLastBike passes false.
     */
    public final void reconnect() {
        if(this.bike == null) {
            return;
        }

        // isBluetoothOn also posts the Bluetooth-off message whenever it returns false.
        if(!this.isBluetoothOn()) {
            return;
        }

        String mac = BleManager.getSavedMac();
        if(mac == null) {
            return;
        }

        this.savedMac = mac;
        ConnectionState state = (ConnectionState) this.bike.stateLive.getValue();
        if(state != ConnectionState.CONNECTING && state != ConnectionState.AUTHENTICATING && state != ConnectionState.READY && state != ConnectionState.PAIRING_REQUIRED) {
            this.bike.connect(mac, true);
            return;
        }

        Objects.toString(state);
    }

    /**
     * Builds the ongoing, max-priority status notification on BikeBackgroundChannel. Action
     * buttons are added only when the session is active and authorized. When the PCB is off, it
     * offers turn on, then unlock if armed or lock if not, then find; when the PCB is on, it
     * offers turn off, lock and find. Each button is a PendingIntent back to this service with its
     * own request code from 1 to 7.
     */
    public final Notification buildNotification(String text) {
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(67108864 | 268435456);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0xC000000);
        NotifBuilder builder = new NotifBuilder(this, "BikeBackgroundChannel");
        builder.contentTitle = NotifBuilder.toCharSequence("DTC Bike");
        builder.contentText = NotifBuilder.toCharSequence(text);
        builder.notification.icon = R.drawable.ic_notification;
        builder.setFlag(2, true);
        builder.priority = 2;
        builder.contentIntent = contentIntent;
        BleManager manager = this.bike;
        // Boolean.TRUE.equals treats a null authorizedLive value as not authorized.
        if(manager != null && manager.isSessionActive() && Boolean.TRUE.equals(this.bike.authorizedLive.getValue())) {
            BikeData data = bikeData;
            if(data != null) {
                if(data.isPCBOff()) {
                    Intent turnOnIntent = new Intent(this, BikeBackgroundService.class);
                    turnOnIntent.setAction("com.du.dtc.bike.NOTIF_TURN_ON");
                    PendingIntent turnOn = PendingIntent.getService(this, 1, turnOnIntent, 0xC000000);
                    builder.addAction(R.drawable.assets_icons_turnoff, this.resolveString(R.string.notif_action_turn_on), turnOn);
                    if(bikeData.isArmed) {
                        Intent unlockIntent = new Intent(this, BikeBackgroundService.class);
                        unlockIntent.setAction("com.du.dtc.bike.NOTIF_UNLOCK");
                        PendingIntent unlock = PendingIntent.getService(this, 2, unlockIntent, 0xC000000);
                        builder.addAction(R.drawable.unlock, this.resolveString(R.string.notif_action_unlock), unlock);
                    }
                    else {
                        Intent lockIntent = new Intent(this, BikeBackgroundService.class);
                        lockIntent.setAction("com.du.dtc.bike.NOTIF_LOCK");
                        PendingIntent lock = PendingIntent.getService(this, 3, lockIntent, 0xC000000);
                        builder.addAction(R.drawable.lock, this.resolveString(R.string.notif_action_lock), lock);
                    }

                    Intent findIntent = new Intent(this, BikeBackgroundService.class);
                    findIntent.setAction("com.du.dtc.bike.NOTIF_FIND");
                    PendingIntent find = PendingIntent.getService(this, 4, findIntent, 0xC000000);
                    builder.addAction(R.drawable.find, this.resolveString(R.string.notif_action_find), find);
                }
                else {
                    Intent turnOffIntent = new Intent(this, BikeBackgroundService.class);
                    turnOffIntent.setAction("com.du.dtc.bike.NOTIF_TURN_OFF");
                    PendingIntent turnOff = PendingIntent.getService(this, 5, turnOffIntent, 0xC000000);
                    builder.addAction(R.drawable.assets_icons_turnoff, this.resolveString(R.string.notif_action_turn_off), turnOff);
                    Intent lockIntent = new Intent(this, BikeBackgroundService.class);
                    lockIntent.setAction("com.du.dtc.bike.NOTIF_LOCK");
                    PendingIntent lock = PendingIntent.getService(this, 6, lockIntent, 0xC000000);
                    builder.addAction(R.drawable.lock, this.resolveString(R.string.notif_action_lock), lock);
                    Intent findIntent = new Intent(this, BikeBackgroundService.class);
                    findIntent.setAction("com.du.dtc.bike.NOTIF_FIND");
                    PendingIntent find = PendingIntent.getService(this, 7, findIntent, 0xC000000);
                    builder.addAction(R.drawable.find, this.resolveString(R.string.notif_action_find), find);
                }
            }
        }

        return builder.build();
    }

    /**
     * Treats either an enabled adapter or state code 1 from getBluetoothState as on. Any other
     * code counts as off, and codes other than 2 are also passed to ErrorReporter.describe. Every
     * false result shows the Bluetooth-off message as an alert, which is recorded in
     * pendingMessageRes and spoken, so callers that simply return on false still inform the user.
     */
    public final boolean isBluetoothOn() {
        boolean enabled;
        if(!EdgeToEdgeHelper.isBluetoothEnabled(this)) {
            int state = EdgeToEdgeHelper.getBluetoothState(this);
            if(state != 1) {
                enabled = false;
                if(state != 2) {
                    ErrorReporter.describe(state);
                }
            }
            else {
                enabled = true;
            }
        }
        else {
            enabled = true;
        }

        if(!enabled) {
            this.showMessageRes(R.string.notification_bluetooth_off, true);
        }

        return enabled;
    }

    /**
     * Resolves strings through the localized context from EdgeToEdgeHelper instead of the
     * service's own resources, so they follow that context's locale.
     */
    public final String resolveString(int resId) {
        return EdgeToEdgeHelper.getLocalizedContext(this).getString(resId);
    }

    /**
     * Decides whether a startForeground failure was the system refusing a foreground start. It
     * checks the class name, then a reflective instance test on API 31+, then the message text.
     * Only in that case does it post a tap-to-settings notification on its own channel that opens
     * this app's details page. In every case the service then stops itself.
     */
    public final void handleForegroundError(Exception error) {
        error.getMessage();
        boolean blocked;
        if(error.getClass().getName().contains("ForegroundServiceStartNotAllowedException")) {
            blocked = true;
        }
        else if(Build.VERSION.SDK_INT >= 31) {
            try {
                blocked = Class.forName("android.app.ForegroundServiceStartNotAllowedException").isInstance(error);
            }
            catch(ClassNotFoundException ignored) {
                blocked = false;
            }
        }
        else {
            blocked = false;
        }

        if(!blocked) {
            String message = error.getMessage();
            if(message != null) {
                String lower = message.toLowerCase();
                // Message fallback: matches either the exception name in lower case, or both "not
                // allowed to start foreground" and "service".
                if(lower.contains("foregroundservicestartnotallowedexception") || lower.contains("not allowed to start foreground") && lower.contains("service")) {
                    blocked = true;
                }
            }
        }

        if(blocked) {
            try {
                NotificationManager manager = (NotificationManager) this.getSystemService("notification");
                if(manager != null) {
                    int sdk = Build.VERSION.SDK_INT;
                    if(sdk >= 26) {
                        CompatUtils.prepareChannel();
                        NotificationChannel channel = CompatUtils.createFgsBlockedChannel();
                        CompatUtils.describeChannel(channel);
                        manager.createNotificationChannel(channel);
                    }

                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                    intent.addFlags(67108864 | 268435456);
                    // 8802 serves as both the PendingIntent request code and the notification id
                    // below.
                    PendingIntent settingsIntent = PendingIntent.getActivity(this, 8802, intent, 0xC000000);
                    NotifBuilder builder = new NotifBuilder(this, "FgsBlockedChannel");
                    builder.notification.icon = R.drawable.ic_notification;
                    builder.contentTitle = NotifBuilder.toCharSequence("DTC Bike b\u1ecb ch\u1eb7n ch\u1ea1y n\u1ec1n");
                    builder.contentText = NotifBuilder.toCharSequence("H\u1ec7 th\u1ed1ng Android \u0111ang ch\u1eb7n DTC Bike ch\u1ea1y n\u1ec1n");
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(NotifBuilder.toCharSequence("H\u1ec7 th\u1ed1ng Android \u0111ang ch\u1eb7n DTC Bike ch\u1ea1y n\u1ec1n. B\u1ea5m \u0111\u1ec3 thi\u1ebft l\u1eadp quy\u1ec1n ch\u1ea1y n\u1ec1n v\u00e0 t\u1ed1i \u01b0u ho\u00e1 pin."));
                    builder.setStyle(style);
                    builder.priority = 1;
                    builder.setFlag(16, true);
                    builder.contentIntent = settingsIntent;
                    // From API 33, posting needs the POST_NOTIFICATIONS runtime permission (0 is
                    // PERMISSION_GRANTED); earlier versions always allow it.
                    boolean canNotify = sdk >= 33 ? PermissionUtils.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0 : true;
                    if(canNotify) {
                        manager.notify(8802, builder.build());
                    }
                }
            }
            catch(Exception notifyError) {
                notifyError.getMessage();
            }
        }

        this.stopSelf();
    }

    /**
     * The runtime scan and connect permissions exist only from API 31, so older versions always
     * report true here.
     */
    public final boolean hasBluetoothPermissions() {
        if(Build.VERSION.SDK_INT >= 31) {
            return PermissionUtils.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == 0 && PermissionUtils.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0;
        }

        return true;
    }

    /**
     * Snapshots the running telemetry into one BikeLogEntity, resets the averaging filters and
     * counters for the next window, and queues the write on logExecutor. Averages come from each
     * RunningStat's value, while extremes and totals are copied as they stand. Speed is rounded to
     * an int, so 23.6 becomes 24.
     */
    public final void saveLogEntry() {
        TripStats stats = this.telemetry;
        BikeLogEntity entity = new BikeLogEntity();
        entity.timestamp = System.currentTimeMillis();
        RunningStat accelFilter = stats.alpha;
        entity.speed = (int) Math.round(accelFilter.value());
        entity.odo = stats.totalDistance;
        RunningStat gyroFilter = stats.beta;
        entity.voltage = gyroFilter.value();
        RunningStat magFilter = stats.gamma;
        entity.current = magFilter.value();
        RunningStat pressureFilter = stats.delta;
        entity.soc = pressureFilter.value();
        entity.maxCharge = stats.iota;
        entity.maxDischarge = stats.kappa;
        RunningStat speedFilter = stats.epsilon;
        entity.tempFet = speedFilter.value();
        RunningStat altitudeFilter = stats.zeta;
        entity.tempMotor = altitudeFilter.value();
        RunningStat cadenceFilter = stats.eta;
        entity.tempController = cadenceFilter.value();
        entity.tempPin1 = stats.minX;
        entity.tempPin2 = stats.minY;
        entity.tempPin3 = stats.maxX;
        entity.tempPin4 = stats.maxY;
        entity.tempBalanceReg = stats.sumLat;
        entity.adc1 = stats.sumLon;
        entity.adc2 = stats.lastLat;
        entity.throttle = stats.lastLon;
        if(stats.points != null) {
            // Copied so the queued entity keeps this window's list even if stats.points changes
            // before the executor runs.
            entity.cellVoltages = new ArrayList<>(stats.points);
        }

        // Resetting starts only after every value has been read. points, totalDistance and the
        // min, max, sum and last fields are not reset here.
        accelFilter.reset();
        gyroFilter.reset();
        magFilter.reset();
        pressureFilter.reset();
        speedFilter.reset();
        altitudeFilter.reset();
        cadenceFilter.reset();
        stats.theta.reset();
        stats.iota = 0.0F;
        stats.kappa = 0.0F;
        // count doubles as the last current direction in updateSample, which sets it again right
        // after a direction-change save.
        stats.count = 0;
        stats.startTime = 0L;
        // Hands the entity to the log thread, wrapped in an ActivityMessage built with index 10.
        this.logExecutor.execute(new ActivityMessage(this, 10, entity));
    }

    /**
     * A null manager and a null lock status both count as not limited. Every bike command path in
     * onStartCommand returns early when this is true.
     */
    public final boolean isInLimitedMode() {
        BleManager manager = this.bike;
        if(manager == null) {
            return false;
        }

        LockStatus status = (LockStatus) manager.lockStatusLive.getValue();
        return status != null && status.isLimitedMode();
    }

    /**
     * A manual disconnect stamped at time T blocks reconnects at T+4000 ms but not at T+12000 ms.
     * A stored 0 never blocks, while the persisted flag blocks with no time limit.
     */
    public final boolean isManuallyDisconnected() {
        SharedPreferences prefs = this.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        if(prefs.getBoolean("is_manual_disconnected", false)) {
            return true;
        }

        long disconnectedAt = prefs.getLong("last_manual_disconnect_at", 0L);
        // A manual disconnect blocks reconnects for 10 seconds
        return disconnectedAt > 0L && System.currentTimeMillis() - disconnectedAt < 10000L;
    }

    /**
     * Stores both elapsedRealtime, which keeps counting through sleep and ignores clock changes,
     * and wall time, so a reader can measure gaps either way.
     */
    public final void recordHeartbeat() {
        long elapsed = SystemClock.elapsedRealtime();
        long wallTime = System.currentTimeMillis();
        this.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit().putLong("last_heartbeat_elapsed", elapsed).putLong("last_heartbeat_wall_time", wallTime).apply();
    }

    /**
     * Shows at most one freeze warning per six hours. It first records the warning as pending in
     * the freeze_watchdog prefs, then tries to open AppFreezeWarningActivity, and posts
     * notification 8801 instead if that start throws.
     */
    public final void showFreezeWarning(long gapMs) {
        long now = System.currentTimeMillis();
        long lastWarning;
        try {
            lastWarning = this.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).getLong("last_warning_wall_time", 0L);
        }
        catch(Exception ignored) {
            // The value may have been stored as an int by older versions
            try {
                lastWarning = this.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).getInt("last_warning_wall_time", 0);
            }
            catch(Exception ignoredInt) {
                lastWarning = 0L;
            }

            try {
                this.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit().remove("last_warning_wall_time").apply();
            }
            catch(Exception ignoredRemove) {
            }
        }

        // At most one warning every 6 hours
        if(lastWarning > 0L && now - lastWarning < 21600000L) {
            return;
        }

        // The warning time is stored before the dont_show_again check, so a suppressed warning
        // still starts a new six-hour window.
        this.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit().putLong("last_warning_wall_time", now).apply();
        if(this.getApplicationContext().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).getBoolean("dont_show_again", false)) {
            return;
        }

        // The pending fields are saved first, so they exist even if neither the activity nor the
        // notification can be shown.
        this.getApplicationContext().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit().putBoolean("pending_warning", true).putLong("pending_gap_ms", gapMs).putString("pending_source", "watchdog_timer").putLong("pending_created_at", System.currentTimeMillis()).apply();
        try {
            Intent intent = new Intent(this, AppFreezeWarningActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; the
            // next flag is FLAG_ACTIVITY_CLEAR_TOP.
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            intent.putExtra("extra_gap_ms", gapMs);
            intent.putExtra("extra_source", "watchdog_timer");
            this.startActivity(intent);
        }
        catch(Exception startError) {
            startError.getMessage();
            // Starting the activity from the background failed, fall back to a notification
            try {
                Intent intent = new Intent(this, AppFreezeWarningActivity.class);
                intent.addFlags(268435456);
                intent.addFlags(67108864);
                intent.putExtra("extra_gap_ms", gapMs);
                intent.putExtra("extra_source", "watchdog_timer");
                // 8801 serves as both the request code and the notification id.
                PendingIntent warningIntent = PendingIntent.getActivity(this, 8801, intent, 0xC000000);
                if(Build.VERSION.SDK_INT >= 26) {
                    CompatUtils.prepareChannel();
                    NotificationChannel channel = CompatUtils.createFreezeWarningChannel();
                    NotificationManager channelManager = this.getSystemService(NotificationManager.class);
                    if(channelManager != null) {
                        channelManager.createNotificationChannel(channel);
                    }
                }

                NotifBuilder builder = new NotifBuilder(this, "FreezeWarningChannel");
                builder.notification.icon = R.drawable.ic_notification;
                builder.contentTitle = NotifBuilder.toCharSequence("DTC Bike c\u00f3 th\u1ec3 \u0111\u00e3 b\u1ecb t\u1ea1m d\u1eebng");
                builder.contentText = NotifBuilder.toCharSequence("B\u1ea5m \u0111\u1ec3 xem h\u01b0\u1edbng d\u1eabn t\u1eaft t\u1ed1i \u01b0u ho\u00e1 pin/\u0111\u00f3ng b\u0103ng \u1ee9ng d\u1ee5ng.");
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                // The gap is shown in whole seconds, with a minimum of 1: 450 ms shows 1, and
                // 95000 ms shows 95.
                style.bigText(NotifBuilder.toCharSequence("DTC Bike ph\u00e1t hi\u1ec7n app \u0111\u00e3 kh\u00f4ng ch\u1ea1y n\u1ec1n trong kho\u1ea3ng " + Math.max(1L, gapMs / 1000L) + " gi\u00e2y. B\u1ea5m \u0111\u1ec3 xem h\u01b0\u1edbng d\u1eabn ki\u1ec3m tra c\u00e0i \u0111\u1eb7t pin v\u00e0 ch\u1ea1y n\u1ec1n."));
                builder.setStyle(style);
                builder.priority = 1;
                builder.setFlag(16, true);
                builder.contentIntent = warningIntent;
                NotificationManager manager = (NotificationManager) this.getSystemService("notification");
                if(manager != null) {
                    manager.notify(8801, builder.build());
                }
            }
            catch(Exception notifyError) {
                notifyError.getMessage();
            }
        }
    }

    /**
     * Called for each telemetry sample. It stamps bikeData, saves a log entry on a
     * charge/discharge switch or once the scan interval has passed, then pushes the data to the
     * observer and schedules a notification refresh. Current above 0.5 counts as 1, below -0.5 as
     * -1, and anything between as 0, so small noise around zero never counts as a switch.
     */
    public final void updateSample() {
        bikeData.lastSampleTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        double current = bikeData.current;
        int direction;
        if(current > 0.5) {
            direction = 1;
        }
        else if(current < -0.5) {
            direction = -1;
        }
        else {
            direction = 0;
        }

        TripStats stats = this.telemetry;
        int lastDirection = stats.count;
        RunningStat accelFilter = stats.alpha;
        // Save a log entry when the current changes between charging and discharging
        if(lastDirection != 0 && direction != 0 && lastDirection != direction && accelFilter.samples > 0) {
            this.saveLogEntry();
            this.lastSaveTime = now;
            stats.count = direction;
        }

        long lastSave = this.lastSaveTime;
        if(lastSave == 0L) {
            // The first sample back-dates lastSaveTime so the first periodic save comes 600000 ms
            // later, whatever the interval. With an 1800000 ms interval, lastSaveTime becomes now
            // - 1200000, and now - lastSave reaches 1800000 after another 600000 ms.
            this.lastSaveTime = now - (BikeHelper.getScanIntervalMs() - 600000);
        }
        else if(now - lastSave >= BikeHelper.getScanIntervalMs()) {
            // With no samples gathered, the timer still moves on, so empty windows are never
            // written.
            if(accelFilter.samples > 0) {
                this.saveLogEntry();
            }

            this.lastSaveTime = now;
        }

        DataObserver observer = this.dataObserver;
        if(observer != null) {
            observer.update(bikeData);
        }

        this.scheduleRefresh();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Reloads the BikeMessages texts and shows the last message again in the new configuration. It
     * prefers a resource id, then a MSG_BG_ key, then the current title as it is. pendingAlert is
     * reused, so an alert message is spoken again after the change.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        BikeMessages.loadLocalized(this);
        int messageRes = this.pendingMessageRes;
        if(messageRes != -1) {
            this.updateNotification(this.resolveString(messageRes), this.pendingAlert);
            return;
        }

        String message = this.pendingMessage;
        if(message != null) {
            this.updateStatus(message, this.pendingAlert);
            return;
        }

        this.updateNotification(this.notificationTitle, this.pendingAlert);
    }

    /**
     * Order matters here: first the foreground, then the permission check, then the receiver,
     * speaker, observers and reconnect, and only at the end the session manager and data observer.
     * An early return leaves the receiver, sessionManager and dataObserver null, and onDestroy
     * allows for that.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        BikeBackgroundService.instance = this;
        this.bike = BleManager.getInstance();
        boolean started;
        // In a guest session the shipper notification is the foreground one. Its outcome is read
        // from foregroundStarted because showShipperNotification returns nothing.
        if(BikeHelper.guestSessionActive) {
            this.showShipperNotification();
            started = this.foregroundStarted;
        }
        else {
            started = this.startForegroundCompat();
        }

        if(!started) {
            this.stopForeground(true);
            this.stopSelf();
            return;
        }

        if(!BikeHelper.guestSessionActive && !this.hasBluetoothPermissions()) {
            // Without scan and connect permission, no Bluetooth work is set up; ServiceStopper
            // index 0 runs after 500 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new ServiceStopper(this, 0), 500L);
            return;
        }

        // The adapter state-change receiver is registered only after the permission check passes,
        // and onDestroy unregisters it.
        this.registerReceiver(this.bluetoothReceiver = new ActionReceiver(5, this), new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        if(AlarmSpeaker.instance == null) {
            AlarmSpeaker speaker = new AlarmSpeaker(this);
            AlarmSpeaker.instance = speaker;
            // Load spoken message times and drop entries older than 30 days
            try {
                SharedPreferences prefs = speaker.appContext.getSharedPreferences("BikeTTSLogPrefs", Context.MODE_PRIVATE);
                Map<String, ?> all = prefs.getAll();
                long now = System.currentTimeMillis();
                Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
                SharedPreferences.Editor editor = null;
                while(iterator.hasNext()) {
                    ConcurrentHashMap spokenAt = AlarmSpeaker.spokenAt;
                    Map.Entry<String, ?> entry = iterator.next();
                    try {
                        // Keys must parse as a long and values must be Long; anything else throws
                        // and is removed just like an expired entry. One editor is opened only
                        // when needed and applied once after the loop.
                        long key = Long.parseLong(entry.getKey());
                        Long value = (Long) entry.getValue();
                        if(now - value < 2592000000L) {
                            spokenAt.put(key, value);
                            continue;
                        }

                        if(editor == null) {
                            editor = prefs.edit();
                        }

                        editor.remove(entry.getKey());
                    }
                    catch(Exception invalidEntry) {
                        if(editor == null) {
                            editor = prefs.edit();
                        }

                        editor.remove(entry.getKey());
                    }
                }

                if(editor != null) {
                    editor.apply();
                }

                AlarmSpeaker.spokenAt.size();
            }
            catch(Exception loadError) {
                loadError.getMessage();
            }
        }

        // observeForever keeps each listener until removeObserver is called, so each line here has
        // a matching removal in onDestroy. The pairing of LiveData and listener must stay the same
        // in both places.
        this.bike.stateLive.observeForever(this.stateListener);
        this.bike.authorizedLive.observeForever(this.sessionListener);
        this.bike.rssiLive.observeForever(this.rssiListener);
        this.bike.bikeInfoLive.observeForever(this.tempListener);
        this.bike.dashboardLive.observeForever(this.statusListener);
        this.bike.batteryLive.observeForever(this.lockListener);
        this.bike.armedState.observeForever(this.batteryListener);
        this.bike.lockStatusLive.observeForever(this.lockStatusListener);
        this.savedMac = BleManager.getSavedMac();
        this.recordHeartbeat();
        this.uiHandler.post(this.startupRunnable);
        // A manual disconnect also clears savedMac, so later code will not reconnect to it. With
        // no saved MAC, nothing is reconnected.
        boolean manuallyDisconnected = this.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false);
        if(this.savedMac != null && !manuallyDisconnected) {
            if(this.isBluetoothOn()) {
                this.reconnectLastBike();
            }
        }
        else if(manuallyDisconnected) {
            this.savedMac = null;
        }

        // Created after the reconnect. Until then, updateNotification finds dataObserver null and
        // skips it.
        this.sessionManager = new BikeSessionManager(this, this.bike);
        this.dataObserver = new DataObserver(this, this.bike);
    }

    /**
     * Tears down roughly in reverse of onCreate and tolerates the fields that onCreate may have
     * left null.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Shut down first, so an auth that ends while the link is torn down does not restart polling.
        if(this.authExecutor != null) {
            this.authExecutor.shutdownNow();
        }

        ActionReceiver receiver = this.bluetoothReceiver;
        if(receiver != null) {
            this.unregisterReceiver(receiver);
        }

        // Silent, so no hint is spoken. It acts only if the bike had reached ready.
        this.disconnectBike(true);
        this.mainHandler.removeCallbacks(this.pollRunnable);
        this.uiHandler.removeCallbacks(this.startupRunnable);
        // The GATT connection is dropped below only when the user has not already disconnected
        // manually.
        boolean manuallyDisconnected = this.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false);
        if(this.bike != null) {
            this.bike.stateLive.removeObserver(this.stateListener);
            this.bike.authorizedLive.removeObserver(this.sessionListener);
            this.bike.rssiLive.removeObserver(this.rssiListener);
            this.bike.bikeInfoLive.removeObserver(this.tempListener);
            this.bike.dashboardLive.removeObserver(this.statusListener);
            this.bike.batteryLive.removeObserver(this.lockListener);
            this.bike.armedState.removeObserver(this.batteryListener);
            this.bike.lockStatusLive.removeObserver(this.lockStatusListener);
            if(!manuallyDisconnected) {
                this.bike.disconnectGatt(true, true);
            }
        }

        BikeSessionManager sessions = this.sessionManager;
        if(sessions != null) {
            sessions.stop();
            SafetyMonitor monitor = sessions.alarmManager;
            ((Handler) monitor.store).removeCallbacksAndMessages(null);
            monitor.flag = false;
        }

        DataObserver observer = this.dataObserver;
        if(observer != null) {
            observer.handler.removeCallbacksAndMessages(null);
            observer.running = false;
        }

        this.commandHandler.removeCallbacksAndMessages(null);
        if(this.logExecutor != null) {
            this.logExecutor.shutdownNow();
        }

        // Stops and shuts down text-to-speech, cancels its duration stopper, and restores the
        // media stream (3 is STREAM_MUSIC) to its saved volume; -1 means nothing needs restoring.
        // Clearing the static instance makes the next onCreate build and reload a fresh speaker.
        AlarmSpeaker speaker = AlarmSpeaker.instance;
        if(speaker != null) {
            TextToSpeech tts = speaker.textToSpeech;
            if(tts != null) {
                tts.stop();
                AlarmSpeaker.instance.textToSpeech.shutdown();
            }

            AlarmSpeaker current = AlarmSpeaker.instance;
            current.handler.removeCallbacks(current.durationStopper);
            AlarmSpeaker restoring = AlarmSpeaker.instance;
            AudioManager audioManager = restoring.audioManager;
            if(audioManager != null) {
                int volume = restoring.restoreVolume;
                if(volume != -1) {
                    audioManager.setStreamVolume(3, volume, 0);
                    restoring.restoreVolume = -1;
                }
            }

            AlarmSpeaker.instance = null;
        }

        BikeBackgroundService.instance = null;
    }

    /**
     * Returns 1 (START_STICKY) for handled or ignored actions and 2 (START_NOT_STICKY) when the
     * service is about to stop. A manual disconnect stops any start except STOP_SERVICE, including
     * a null restart intent. Before any action runs, the service enters the foreground once.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if(this.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false) && (intent == null || !"com.du.dtc.bike.STOP_SERVICE".equals(intent.getAction()))) {
            new Handler(Looper.getMainLooper()).postDelayed(new ServiceStopper(this, 1), 500L);
            return 2;
        }

        if(!BikeHelper.guestSessionActive && !this.foregroundStarted) {
            if(!this.hasBluetoothPermissions()) {
                // Enters the foreground even though ServiceStopper index 2 stops the service 500
                // ms later.
                this.startForegroundCompat();
                new Handler(Looper.getMainLooper()).postDelayed(new ServiceStopper(this, 2), 500L);
                return 2;
            }

            // Uses the last title, so a restart keeps showing the current status.
            Notification notification = this.buildNotification(this.notificationTitle);
            try {
                if(Build.VERSION.SDK_INT >= 29) {
                    ForegroundCompat.startForeground(this, notification);
                }
                else {
                    this.startForeground(888, notification);
                }

                this.foregroundStarted = true;
            }
            catch(Exception startError) {
                // handleForegroundError always ends with stopSelf.
                this.handleForegroundError(startError);
                return 2;
            }
        }

        if(intent != null) {
            String action = intent.getAction();
            // Persists the manual-disconnect flag and time, which makes later starts and
            // reconnects stand down. savedMac is cleared before disconnecting, so nothing
            // reconnects to it. The service returns not sticky whether or not a BleManager exists.
            if("com.du.dtc.bike.STOP_SERVICE".equals(action)) {
                if(this.bike != null) {
                    this.savedMac = null;
                    this.disconnectBike(true);
                    this.mainHandler.removeCallbacks(this.pollRunnable);
                    this.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", true).putLong("last_manual_disconnect_at", System.currentTimeMillis()).apply();
                    this.bike.disconnect();
                    this.updateStatus("MSG_BG_DISCONNECTED", true);
                    this.stopSelf();
                    DataObserver observer = this.dataObserver;
                    if(observer != null) {
                        observer.callback = null;
                        observer.stop();
                    }
                }

                return 2;
            }

            if("com.du.dtc.bike.REFRESH_POLLING".equals(action)) {
                this.refreshPolling();
            }
            else if("FORCE_AUTH".equals(action)) {
                this.bike.authRequired = false;
                if(this.bike != null && this.isBluetoothOn()) {
                    this.authPending = true;
                    Integer rssi = (Integer) this.bike.rssiLive.getValue();
                    if(rssi != null && rssi.intValue() < SIGNAL_CRITICAL_DBM) {
                        this.weakSignal = true;
                    }

                    this.authExecutor.execute(new ServiceStopper(this, 9));
                }
            }
            else if("PAUSE_FOR_AUTH".equals(action)) {
                this.bike.authRequired = true;
            }
            else if("RESUME_POLLING".equals(action)) {
                this.bike.authRequired = false;
                this.refreshPolling();
            }
            else if("com.du.dtc.bike.NOTIF_TURN_ON".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        return 1;
                    }

                    Settings.getInstance(this).getActiveAuthCode();
                    this.bike.turnOnBike();
                    this.updateStatus("MSG_BG_TURNING_ON", true);
                    this.schedulePollChecks();
                }
            }
            else if("com.du.dtc.bike.NOTIF_TURN_OFF".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        return 1;
                    }

                    this.bike.turnOffBike();
                    this.updateStatus("MSG_BG_TURNING_OFF", true);
                    this.schedulePollChecks();
                }
            }
            else if("com.du.dtc.bike.NOTIF_UNLOCK".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        return 1;
                    }

                    Settings.getInstance(this).getActiveAuthCode();
                    this.bike.unlockBike();
                    this.updateStatus("MSG_BG_UNLOCKING", true);
                    this.schedulePollChecks();
                }
            }
            else if("com.du.dtc.bike.NOTIF_LOCK".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        return 1;
                    }

                    this.bike.lockBike();
                    this.updateStatus("MSG_BG_LOCKING", true);
                    this.schedulePollChecks();
                }
            }
            else if("com.du.dtc.bike.NOTIF_FIND".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        return 1;
                    }

                    BleManager manager = this.bike;
                    // Find is queued by name on BleManager, with a BikeCommand bound to the same
                    // manager.
                    manager.enqueueCommand("CMD_FIND_BIKE", new BikeCommand(manager));
                    this.updateStatus("MSG_BG_FINDING", true);
                    this.schedulePollChecks();
                }
            }
            else if("ACTION_WIDGET_TURN_ON".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                this.broadcastLoading(action);
                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        this.scheduleWidgetReset();
                        return 1;
                    }

                    Settings.getInstance(this).getActiveAuthCode();
                    this.bike.turnOnBike();
                    this.scheduleWidgetReset();
                }
            }
            else if("ACTION_WIDGET_TURN_OFF".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                this.broadcastLoading(action);
                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        this.scheduleWidgetReset();
                        return 1;
                    }

                    this.bike.turnOffBike();
                    this.scheduleWidgetReset();
                }
            }
            else if("ACTION_WIDGET_UNLOCK".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                this.broadcastLoading(action);
                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        this.scheduleWidgetReset();
                        return 1;
                    }

                    Settings.getInstance(this).getActiveAuthCode();
                    this.bike.unlockBike();
                    this.scheduleWidgetReset();
                }
            }
            else if("ACTION_WIDGET_LOCK".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                this.broadcastLoading(action);
                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        this.scheduleWidgetReset();
                        return 1;
                    }

                    this.bike.lockBike();
                    this.scheduleWidgetReset();
                }
            }
            else if("ACTION_WIDGET_FIND".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                this.broadcastLoading(action);
                if(this.bike != null) {
                    if(this.isInLimitedMode()) {
                        this.scheduleWidgetReset();
                        return 1;
                    }

                    BleManager manager = this.bike;
                    manager.enqueueCommand("CMD_FIND_BIKE", new BikeCommand(manager));
                    this.scheduleWidgetReset();
                }
            }
            else if("START_PAIRING_AUTH".equals(action)) {
                if(!this.isBluetoothOn()) {
                    return 1;
                }

                // Sets authRequired and authPending before queuing auth task 3 on the auth thread.
                this.bike.authRequired = true;
                this.authPending = true;
                this.authExecutor.execute(new ServiceStopper(this, 3));
            }
            else if("ACTION_SHIPPER_NOTIF_DISMISSED".equals(action) && BikeHelper.guestSessionActive) {
                this.showShipperNotification();
            }
        }

        return 1;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Swiping the app out of recents stops the service unless BikeHelper.sessionActive is set.
        if(!BikeHelper.sessionActive) {
            this.stopForeground(true);
            this.foregroundStarted = false;
            this.stopSelf();
        }
    }

    /**
     * Restarts the three checks from the latest command. Taps at 0 s and 2 s give checks only at
     * 3, 5 and 7 s.
     */
    public final void schedulePollChecks() {
        Handler handler = this.commandHandler;
        handler.removeCallbacks(this.firstCheckRunnable);
        handler.removeCallbacks(this.secondCheckRunnable);
        handler.removeCallbacks(this.thirdCheckRunnable);
        handler.postDelayed(this.firstCheckRunnable, 1000L);
        handler.postDelayed(this.secondCheckRunnable, 3000L);
        handler.postDelayed(this.thirdCheckRunnable, 5000L);
    }

    /**
     * Each call posts its own reset on a new Handler, so resets are not coalesced and
     * commandHandler cannot remove them.
     */
    public final void scheduleWidgetReset() {
        new Handler(Looper.getMainLooper()).postDelayed(new ServiceStopper(this, 8), 5000L);
    }

    public final void refreshPolling() {
        this.mainHandler.removeCallbacks(this.pollRunnable);
        this.mainHandler.post(this.pollRunnable);
    }

    /**
     * The first call after a disconnect marks the bike ready, restarts the poll, sets BleManager
     * polling to 700 and posts the ready status, spoken only when the bike is not armed. Later
     * calls only restart a poll that looks stalled: with a 2000 ms reconnect delay, a last tick
     * 3000 ms ago exceeds 2500 and restarts it, while one 2000 ms ago does not.
     */
    public final void handleBikeReady() {
        if(this.ready) {
            int interval = BikeHelper.getReconnectDelayMs();
            if(System.currentTimeMillis() - this.lastTickTime > interval + 500) {
                this.refreshPolling();
            }
        }
        else {
            this.ready = true;
            this.refreshPolling();
            BleManager manager = this.bike;
            if(manager != null) {
                manager.startPolling(700);
            }

            this.updateStatus("MSG_BG_BIKE_READY", !bikeData.isArmed);
        }
    }

    /**
     * Creates the background channel on API 26+ before the notification that uses it, then starts
     * the foreground with id 888; API 29+ goes through ForegroundCompat. On failure it stops the
     * service and returns false, and onCreate then also calls stopForeground and stopSelf.
     */
    public final boolean startForegroundCompat() {
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= 26) {
            NotificationChannel channel = CompatUtils.createBackgroundChannel();
            this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // This starting text stays until the first status message replaces it.
        Notification notification = this.buildNotification("DTC Bike: \u0110ang kh\u1edfi \u0111\u1ed9ng...");
        try {
            if(sdk >= 29) {
                ForegroundCompat.startForeground(this, notification);
            }
            else {
                this.startForeground(888, notification);
            }

            this.foregroundStarted = true;
            return true;
        }
        catch(Exception startError) {
            startError.getMessage();
            this.stopSelf();
            return false;
        }
    }

    /**
     * Resets local state with a silent disconnectBike and cancels the poll before connecting, so
     * no poll stays queued from the previous link.
     */
    public final void reconnectLastBike() {
        if(this.savedMac == null) {
            return;
        }

        if(this.isManuallyDisconnected()) {
            return;
        }

        this.disconnectBike(true);
        this.mainHandler.removeCallbacks(this.pollRunnable);
        String mac = this.savedMac;
        this.bike.connect(mac, false);
    }

    /**
     * Posts the guest-mode notification as the foreground notification with id 1001: ongoing, not
     * auto-cancelled, max priority, category service. The channel is created only when it is
     * missing. Tapping opens MainActivity with CLEAR_TOP and SINGLE_TOP (603979776), and
     * dismissing sends ACTION_SHIPPER_NOTIF_DISMISSED back here. It calls startForeground directly
     * at every API level, and a failure goes to handleForegroundError.
     */
    public final void showShipperNotification() {
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = this.getSystemService(NotificationManager.class);
            if(manager != null && CompatUtils.getShipperChannel(manager) == null) {
                manager.createNotificationChannel(CompatUtils.createShipperChannel());
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(603979776);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0xC000000);
        Intent dismissIntent = new Intent(this, BikeBackgroundService.class);
        dismissIntent.setAction("ACTION_SHIPPER_NOTIF_DISMISSED");
        PendingIntent deleteIntent = PendingIntent.getService(this, 0, dismissIntent, 0xC000000);
        NotifBuilder builder = new NotifBuilder(this, "bike_shipper_channel");
        builder.contentTitle = NotifBuilder.toCharSequence("\ud83d\udeb4 Ch\u1ebf \u0111\u1ed9 Shipper \u0111ang ho\u1ea1t \u0111\u1ed9ng");
        builder.contentText = NotifBuilder.toCharSequence("Xe s\u1ebd t\u1ef1 \u0111\u1ed9ng m\u1edf/kho\u00e1 theo kho\u1ea3ng c\u00e1ch. M\u1edf app \u0111\u1ec3 t\u1eaft.");
        builder.notification.icon = R.drawable.ic_notification;
        builder.setFlag(2, true);
        builder.setFlag(16, false);
        builder.priority = 2;
        builder.category = "service";
        builder.contentIntent = contentIntent;
        builder.notification.deleteIntent = deleteIntent;
        try {
            this.startForeground(1001, builder.build());
            this.foregroundStarted = true;
        }
        catch(Exception startError) {
            this.handleForegroundError(startError);
        }
    }

    /**
     * Acts only on a ready-to-not-ready transition, so repeated calls do nothing. It drops
     * BleManager polling to 1000 and shows the vehicle-off message without an alert. Only when
     * silent is false and auto-reconnect is on does it speak the hint.
     */
    public final void disconnectBike(boolean silent) {
        if(!this.ready) {
            return;
        }

        this.ready = false;
        BleManager manager = this.bike;
        if(manager != null) {
            manager.startPolling(1000);
        }

        this.showMessageRes(R.string.notification_vehicle_off, false);
        if(!silent && BikeHelper.autoReconnect) {
            AlarmSpeaker.speakWithCooldown(BikeMessages.ttsAutoOnHintText, 2);
        }
    }

    /**
     * Keeping the resource id rather than the resolved text lets onConfigurationChanged resolve it
     * again after a locale change. Clearing pendingMessage keeps that method from picking a stale
     * key.
     */
    public final void showMessageRes(int messageRes, boolean alert) {
        this.pendingMessageRes = messageRes;
        this.pendingMessage = null;
        this.pendingAlert = alert;
        this.updateNotification(this.resolveString(messageRes), alert);
    }

    /**
     * Central sink for status text. A null or blank title keeps the previous one, and alerts are
     * spoken through AlarmSpeaker with cooldown argument 2. After the title is logged, the method
     * rebuilds notification 888 and refreshes the data observer, unless a guest session is active.
     */
    public final void updateNotification(String title, boolean alert) {
        if(title != null && !title.trim().isEmpty()) {
            this.notificationTitle = title;
        }

        if(alert) {
            AlarmSpeaker.speakWithCooldown(this.notificationTitle, 2);
        }

        BleDebugLogger.log("BikeBackgroundService", this.notificationTitle);
        // During a guest session, the shipper notification with id 1001 holds the foreground, so
        // neither notification 888 nor the data observer is updated here.
        if(BikeHelper.guestSessionActive) {
            return;
        }

        NotificationManager manager = this.getSystemService(NotificationManager.class);
        if(manager != null) {
            manager.notify(888, this.buildNotification(this.notificationTitle));
        }

        DataObserver observer = this.dataObserver;
        if(observer != null) {
            observer.update(bikeData);
        }
    }
}
