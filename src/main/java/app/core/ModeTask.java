package app.core;

import com.du.dtc.bike.activity.StartActivity;

/**
 * Kind 0 connects the saved bike (mac). Kind 1 reconnects it after its mode changed, so the new
 * mode applies to the session.
 */
public final class ModeTask implements Runnable {
    public final StartActivity activity;
    public final String mac;
    public final int kind;

    public ModeTask(StartActivity activity, String mac, int kind) {
        this.activity = activity;
        this.mac = mac;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && activity.bikeRepository.isSessionActive()) {
            activity.bikeRepository.disconnect();
        }
        activity.connectToBike();
    }
}
