package app.core;

import android.app.NotificationManager;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.model.ConnectionState;

/**
 * The service's posted and background steps, by kind:
 * 0, 1, 2 stop the service (missing permissions, manual disconnect);
 * 3 pairing authentication, 9 forced authentication (on authExecutor);
 * 4 status notification refresh; 7, 5, 6 status re-reads 1, 3 and 5 s after a command;
 * 8 end of the widgets' loading state.
 */
public final class ServiceStopper implements Runnable {
    public final BikeBackgroundService service;
    public final int kind;

    public ServiceStopper(BikeBackgroundService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        BikeBackgroundService svc = this.service;
        switch (kind) {
            case 0:
            case 1:
            case 2:
                svc.stopForeground(true);
                svc.foregroundStarted = false;
                svc.stopSelf();
                return;
            case 3:
                authenticate(true, true, 1);
                return;
            case 9:
                // A weak link gets two more attempts, one second apart.
                authenticate(false, false, svc.weakSignal ? 3 : 1);
                return;
            case 4: {
                svc.lastNotifyTime = System.currentTimeMillis();
                if (BikeHelper.guestSessionActive) {
                    return;
                }
                NotificationManager manager = svc.getSystemService(NotificationManager.class);
                if (manager != null) {
                    manager.notify(888, svc.buildNotification(svc.notificationTitle));
                }
                return;
            }
            case 5:
            case 7: {
                BleManager bike = svc.bike;
                if (bike != null && bike.isSessionActive() && Boolean.TRUE.equals(bike.authorizedLive.getValue())) {
                    bike.enqueueCommand("READ_DASHBOARD", new BleCommandTask(bike, 22));
                }
                svc.scheduleRefresh();
                return;
            }
            case 6: {
                BleManager bike = svc.bike;
                if (bike != null && bike.isSessionActive() && Boolean.TRUE.equals(bike.authorizedLive.getValue())) {
                    bike.readAllStatus();
                }
                svc.scheduleRefresh();
                return;
            }
            default:
                svc.broadcastLoading("");
                return;
        }
    }

    /** Runs BleManager.authenticate, then lets the poll loop run again unless the service was destroyed. */
    public void authenticate(boolean isNewScan, boolean silent, int attempts) {
        BikeBackgroundService svc = this.service;
        try {
            for (int attempt = 1; attempt <= attempts; attempt++) {
                try {
                    svc.bike.authenticate(isNewScan, silent);
                    break;
                } catch (Exception e) {
                    if (attempt == attempts) {
                        // The last failure hands the bike back to pairing, as BikeGattCallback does.
                        if (svc.bike.state == ConnectionState.AUTHENTICATING) svc.bike.setState(ConnectionState.PAIRING_REQUIRED);
                    } else {
                        Thread.sleep(1000L);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            svc.authPending = false;
            svc.weakSignal = false;
            if (!svc.authExecutor.isShutdown()) svc.refreshPolling();
        }
    }
}
