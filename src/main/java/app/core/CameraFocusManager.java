package app.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/** Keeps the scanner camera focused: asks for auto-focus again two seconds after each focus ends. */
public final class CameraFocusManager {
    public static final long FOCUS_INTERVAL_MS = 2000L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Camera camera;
    public boolean scheduled;
    public boolean stopped;

    public CameraFocusManager(Camera camera) {
        this.camera = camera;
    }

    /** Plans the next focus unless stopped or one is already under way. */
    public void evaluate() {
        if (stopped || scheduled) return;
        handler.postDelayed(() -> {
            if (stopped || scheduled) return;
            scheduled = true;
            camera.autoFocus(new AutoFocusListener(this));
        }, FOCUS_INTERVAL_MS);
    }
}
