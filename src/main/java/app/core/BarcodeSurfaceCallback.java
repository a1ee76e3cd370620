/*
 * Relays surface events to the scanner view. When a surface reports its dimensions, they are
 * stored as the scanner's surface size and a preview start is tried. When the surface is
 * destroyed, the stored size is cleared.
 */
package app.core;

import android.view.SurfaceHolder;

import com.journeyapps.barcodescanner.BarcodeView;

public final class BarcodeSurfaceCallback implements SurfaceHolder.Callback {
    public final CameraPreviewView scanner;

    public BarcodeSurfaceCallback(BarcodeView barcodeView) {
        this.scanner = barcodeView;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder == null) {
            return;
        }
        CameraPoint size = new CameraPoint(width, height);
        this.scanner.surfaceSize = size;
        this.scanner.startPreviewIfReady();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.scanner.surfaceSize = null;
    }
}
