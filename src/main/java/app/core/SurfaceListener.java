/*
 * Keeps a CameraPreview in step with its TextureView surface. Whenever the surface becomes
 * available or changes size, it records the width and height as owner.surfaceSize and asks the
 * owner to recompute its transform. Frame updates are ignored.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final CameraPreview owner;

    public SurfaceListener(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Availability is handled as a size change, so the first size reaches the owner.
        onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.owner.surfaceSize = new CameraPoint(width, height);
        this.owner.updateTransform();
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
