/*
 * Runs one camera step for a DeviceSession and reports results as messages to the session's
 * uiHandler rather than by return or throw. In modes 0 to 2 a failure is posted as a camera-error
 * message and is dropped when uiHandler is null; mode 1 also posts the preview size, turned to
 * match the display rotation. The close mode stops focus and preview and releases the camera, then
 * always sends the closed message and decrements the OrientationHost open count, quitting the
 * camera thread once that count reaches zero.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.du.dtc.bike.R;

/**
 * Camera step run on the camera thread: 0 opens, 1 configures, 2 starts the preview, others close.
 */
public final class CameraTask implements Runnable {
    /**
     * 0 to 2 pick a lifecycle step; any other value closes the camera.
     */
    public final int mode;
    public final DeviceSession cameraHolder;

    public CameraTask(DeviceSession deviceSession, int i) {
        this.mode = i;
        this.cameraHolder = deviceSession;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                DeviceSession deviceSession = this.cameraHolder;
                try {
                    deviceSession.protocol.open();
                } catch (Exception e) {
                    // A failed open is reported to the UI as an error message instead of being
                    // thrown; with no uiHandler the failure is dropped.
                    Handler handler = deviceSession.uiHandler;
                    if (handler != null) {
                        handler.obtainMessage(R.id.zxing_camera_error, e).sendToTarget();
                    }
                }
                return;
            }
            case 1: {
                DeviceSession deviceSession = this.cameraHolder;
                try {
                    deviceSession.protocol.configure();
                    Handler handler = deviceSession.uiHandler;
                    if (handler != null) {
                        CameraController cameraController = deviceSession.protocol;
                        // previewSize may be null, in which case null is posted as the size and
                        // rotation is not checked.
                        CameraPoint cameraPoint = cameraController.previewSize;
                        if (cameraPoint != null) {
                            int rotation = cameraController.rotation;
                            // -1 marks rotation as not yet computed; hitting it turns this step
                            // into an error message instead of a size message.
                            if (rotation == -1) {
                                throw new IllegalStateException("Rotation not calculated yet. Call configure() first.");
                            }
                            // Swap width and height for portrait rotations.
                            if (rotation % 180 != 0) {
                                // At rotation 90 or 270 a 1920 by 1080 preview is posted as 1080
                                // by 1920; at 0 or 180 it is posted unchanged.
                                cameraPoint = new CameraPoint(cameraPoint.height, cameraPoint.width);
                            }
                        }
                        handler.obtainMessage(R.id.zxing_prewiew_size_ready, cameraPoint).sendToTarget();
                    }
                } catch (Exception e) {
                    Handler handler = deviceSession.uiHandler;
                    if (handler != null) {
                        handler.obtainMessage(R.id.zxing_camera_error, e).sendToTarget();
                    }
                }
                return;
            }
            case 2: {
                DeviceSession deviceSession = this.cameraHolder;
                try {
                    CameraController cameraController = deviceSession.protocol;
                    PreviewSurface surface = deviceSession.connection;
                    Camera camera = cameraController.camera;
                    SurfaceHolder holder = (SurfaceHolder) surface.surfaceHolder;
                    // The SurfaceHolder takes priority; the SurfaceTexture is used only when the
                    // holder is null, and a null camera throws into the error path.
                    if (holder == null) {
                        camera.setPreviewTexture((SurfaceTexture) surface.surfaceTexture);
                    } else {
                        camera.setPreviewDisplay(holder);
                    }
                    deviceSession.protocol.startPreview();
                } catch (Exception e) {
                    Handler handler = deviceSession.uiHandler;
                    if (handler != null) {
                        handler.obtainMessage(R.id.zxing_camera_error, e).sendToTarget();
                    }
                }
                return;
            }
            default: {
                try {
                    CameraController cameraController = this.cameraHolder.protocol;
                    // Focus is stopped first: flags set, queued message 1 removed and autofocus
                    // cancelled, all before the camera is released further down.
                    CameraFocusManager focusManager = cameraController.focusManager;
                    if (focusManager != null) {
                        focusManager.stopped = true;
                        focusManager.focusing = false;
                        focusManager.handler.removeMessages(1);
                        if (focusManager.autoFocusEnabled) {
                            try {
                                focusManager.camera.cancelAutoFocus();
                            } catch (RuntimeException ignored) {
                            }
                        }
                        cameraController.focusManager = null;
                    }
                    if (cameraController.previewCallback != null) {
                        cameraController.previewCallback = null;
                    }
                    Camera camera = cameraController.camera;
                    // Preview is stopped only while the previewing flag is set, and the frame
                    // listener and flag are cleared together with it.
                    if (camera != null && cameraController.previewing) {
                        camera.stopPreview();
                        cameraController.frameCallback.listener = null;
                        cameraController.previewing = false;
                    }
                    // The controller is read again from the session before release; a null camera
                    // skips release.
                    CameraController currentController = this.cameraHolder.protocol;
                    Camera currentCamera = currentController.camera;
                    if (currentCamera != null) {
                        currentCamera.release();
                        currentController.camera = null;
                    }
                } catch (Exception ignored) {
                }
                DeviceSession deviceSession = this.cameraHolder;
                deviceSession.scanning = true;
                deviceSession.uiHandler.sendEmptyMessage(R.id.zxing_camera_closed);
                OrientationHost orientationHost = this.cameraHolder.controller;
                // openCount is shared by every user of the camera thread; the decrement and the
                // quit use the same lock, and the nested synchronized on it re-enters the monitor
                // already held.
                synchronized (orientationHost.lock) {
                    int remaining = orientationHost.openCount - 1;
                    orientationHost.openCount = remaining;
                    // Quit the camera thread once the last user has closed.
                    if (remaining == 0) {
                        synchronized (orientationHost.lock) {
                            ((HandlerThread) orientationHost.thread).quit();
                            orientationHost.thread = null;
                            orientationHost.handler = null;
                        }
                    }
                }
                return;
            }
        }
    }
}
