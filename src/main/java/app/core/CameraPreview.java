package app.core;

import android.content.Context;
import android.widget.FrameLayout;

/** The camera preview of the barcode scanner; restarting it reopens the preview after a rotation. */
public class CameraPreview extends FrameLayout {
    public boolean active;

    public CameraPreview(Context context) {
        super(context);
    }

    public static void restartPreview(CameraPreview preview) {
        if (preview.active) {
            preview.pause();
            preview.resume();
        }
    }

    public void pause() {
        active = false;
    }

    public void resume() {
        active = true;
        requestLayout();
    }
}
