/*
 * A Handler.Callback whose type picks the target's class and the messages it reacts to. Type 0
 * triggers focus on a CameraFocusManager. Type 1 passes decode results and candidate points to a
 * BarcodeView's callback. Type 2 works out a CameraPreviewView's surface and framing rectangles
 * once the preview size arrives, and reports camera errors and closure. Type 3 runs one decode
 * step for a DecodeWorker: it rotates and crops the frame, decodes it, posts success or failure
 * and the mapped points to the result handler, then asks for the next preview frame. Returning
 * true tells the Handler the message was consumed.
 */
package app.core;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.du.dtc.bike.R;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageDispatcher implements Handler.Callback {
    /**
     * Selects both the branch and the class that target is cast to. A target of another class
     * throws ClassCastException on the first matching message.
     */
    public final int type;
    public final Object target;

    public MessageDispatcher(int type, Object obj) {
        this.type = type;
        this.target = obj;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        switch (this.type) {
            case 0:
                // Only what == 1 is handled here. Returning false leaves other messages to the
                // Handler itself.
                if (message.what == 1) {
                    ((CameraFocusManager) this.target).focus();
                    return true;
                }
                return false;
            case 1:
                int decodeWhat = message.what;
                BarcodeView barcodeView = (BarcodeView) this.target;
                if (decodeWhat == R.id.zxing_decode_succeeded) {
                    DecodeMessage decodeMessage = (DecodeMessage) message.obj;
                    // Nothing is forwarded while C is null or B equals 1. When B is 2, one
                    // delivery sets B to 1, clears C and calls i(), so only the first decoded
                    // result reaches the callback.
                    if (decodeMessage != null && barcodeView.C != null && barcodeView.B != 1) {
                        barcodeView.C.onChange(decodeMessage);
                        if (barcodeView.B == 2) {
                            barcodeView.B = 1;
                            barcodeView.C = null;
                            barcodeView.i();
                        }
                    }
                    return true;
                } else if (decodeWhat == R.id.zxing_decode_failed) {
                    // A failed decode is consumed with no action, and the callback hears nothing.
                    return true;
                } else {
                    if (decodeWhat == R.id.zxing_possible_result_points) {
                        List points = (List) message.obj;
                        if (barcodeView.C != null && barcodeView.B != 1) {
                            barcodeView.C.onBatch(points);
                        }
                        return true;
                    }
                    return false;
                }
            case 2:
                int previewWhat = message.what;
                CameraPreviewView cameraPreview = (CameraPreviewView) this.target;
                // The preview size is stored first. Layout is computed only once containerSize is
                // known too; otherwise the size just waits for a later run.
                if (previewWhat == R.id.zxing_prewiew_size_ready) {
                    CameraPoint previewSize = (CameraPoint) message.obj;
                    cameraPreview.previewSize = previewSize;
                    CameraPoint containerSize = cameraPreview.containerSize;
                    if (containerSize != null) {
                        // With the container known, a null previewSize or displayConfig clears all
                        // three rectangles and throws.
                        if (previewSize != null && cameraPreview.displayConfig != null) {
                            int containerWidth = containerSize.width;
                            int containerHeight = containerSize.height;
                            Rect surface = ((ScalingStrategy) cameraPreview.displayConfig.scaling).scaledRect(previewSize, (CameraPoint) cameraPreview.displayConfig.viewSize);
                            // An empty scaled surface skips the framing update, but requestLayout
                            // and startPreviewIfReady below still run.
                            if (surface.width() > 0 && surface.height() > 0) {
                                cameraPreview.surfaceRect = surface;
                                Rect container = new Rect(0, 0, containerWidth, containerHeight);
                                Rect surfaceRect = cameraPreview.surfaceRect;
                                // The framing area starts as the part of the container that the
                                // scaled surface covers.
                                Rect framing = new Rect(container);
                                framing.intersect(surfaceRect);
                                CameraPoint framingSize = cameraPreview.framingRectSize;
                                if (framingSize != null) {
                                    // A fixed framing size is centred by insetting half the excess
                                    // on each side. A 1080x1920 area with a 600x600 size insets by
                                    // 240 and 660, leaving 600x600. max(0, ...) keeps the area
                                    // unchanged where it is already smaller than requested.
                                    framing.inset(Math.max(0, (framing.width() - framingSize.width) / 2), Math.max(0, (framing.height() - cameraPreview.framingRectSize.height) / 2));
                                } else {
                                    // Without a fixed size, the margin is marginFraction times the
                                    // shorter side. With 1080x1920 and 0.1 the margin is min(108,
                                    // 192) = 108, giving 864x1704. That is taller than wide, so
                                    // the next step insets (1704-864)/2 = 420 from top and bottom,
                                    // leaving an 864x864 square.
                                    int margin = (int) Math.min(framing.width() * cameraPreview.marginFraction, framing.height() * cameraPreview.marginFraction);
                                    framing.inset(margin, margin);
                                    if (framing.height() > framing.width()) {
                                        framing.inset(0, (framing.height() - framing.width()) / 2);
                                    }
                                }
                                cameraPreview.framingRect = framing;
                                // framing rect relative to the surface, scaled to preview pixels
                                Rect relative = new Rect(cameraPreview.framingRect);
                                Rect offsetRect = cameraPreview.surfaceRect;
                                relative.offset(-offsetRect.left, -offsetRect.top);
                                int left = relative.left;
                                int previewWidth = previewSize.width;
                                // Multiplying before dividing keeps precision under integer
                                // division. For example, left 108 on a 1080-wide surface with a
                                // 1920-wide preview gives 108*1920/1080 = 192.
                                int scaledLeft = (left * previewWidth) / cameraPreview.surfaceRect.width();
                                int top = relative.top;
                                int previewHeight = previewSize.height;
                                Rect previewFraming = new Rect(scaledLeft, (top * previewHeight) / cameraPreview.surfaceRect.height(), (relative.right * previewWidth) / cameraPreview.surfaceRect.width(), (relative.bottom * previewHeight) / cameraPreview.surfaceRect.height());
                                cameraPreview.previewFramingRect = previewFraming;
                                // The listener hears previewSized only when the scaled rectangle
                                // has area; otherwise both framing rectangles are cleared.
                                if (previewFraming.width() > 0 && cameraPreview.previewFramingRect.height() > 0) {
                                    cameraPreview.stateListener.previewSized();
                                } else {
                                    cameraPreview.previewFramingRect = null;
                                    cameraPreview.framingRect = null;
                                }
                            }
                            cameraPreview.requestLayout();
                            cameraPreview.startPreviewIfReady();
                        } else {
                            cameraPreview.previewFramingRect = null;
                            cameraPreview.framingRect = null;
                            cameraPreview.surfaceRect = null;
                            throw new IllegalStateException("containerSize or previewSize is not set yet");
                        }
                    }
                    return true;
                } else if (previewWhat == R.id.zxing_camera_error) {
                    Exception exc = (Exception) message.obj;
                    // Pausing and reporting happen only while a camera instance exists. Both error
                    // and closed messages still return false.
                    if (cameraPreview.cameraInstance != null) {
                        cameraPreview.pause();
                        cameraPreview.stateListener.cameraError(exc);
                    }
                    return false;
                } else if (previewWhat == R.id.zxing_camera_closed) {
                    cameraPreview.stateListener.cameraClosed();
                    return false;
                } else {
                    return false;
                }
            case 3:
                int workerWhat = message.what;
                DecodeWorker worker = (DecodeWorker) this.target;
                if (workerWhat == R.id.zxing_decode) {
                    FrameData frameData = (FrameData) message.obj;
                    System.currentTimeMillis();
                    // The worker's crop rectangle is copied onto the frame. If it is null, no
                    // decode is attempted and a failure message is posted below.
                    frameData.cropRect = worker.cropRect;
                    ActionResult actionResult = null;
                    RequestParams project = null;
                    if (frameData.cropRect != null) {
                        // rotate the frame to the display orientation, then crop it to the scan area
                        YuvPlane yuvPlane = frameData.image;
                        byte[] data = yuvPlane.data;
                        int rotation = frameData.rotation;
                        int height = yuvPlane.height;
                        int width = yuvPlane.width;
                        YuvPlane rotated;
                        // Only rotations of 90, 180 and 270 change the plane; any other value uses
                        // it as is. Only the first width*height bytes are used, one per pixel.
                        if (rotation != 90) {
                            if (rotation != 180) {
                                if (rotation != 270) {
                                    rotated = yuvPlane;
                                } else {
                                    // Fills the output backwards in the same order as the 90 case,
                                    // which turns the plane the other way. Rows [a b], [c d], [e
                                    // f] become rows [b d f] and [a c e].
                                    int size = width * height;
                                    byte[] output = new byte[size];
                                    int out = size - 1;
                                    for (int x = 0; x < width; x++) {
                                        for (int y = height - 1; y >= 0; y--) {
                                            output[out] = data[y * width + x];
                                            out--;
                                        }
                                    }
                                    rotated = new YuvPlane(output, height, width);
                                }
                            } else {
                                // Reversing the byte order turns the plane half a turn and keeps
                                // its size.
                                int size = width * height;
                                byte[] output = new byte[size];
                                int out = size - 1;
                                for (int index = 0; index < size; index++) {
                                    output[out] = data[index];
                                    out--;
                                }
                                rotated = new YuvPlane(output, width, height);
                            }
                        } else {
                            // Reads each column from bottom to top into one output row. Rows [a
                            // b], [c d], [e f] (width 2, height 3) become rows [e c a] and [f d b]
                            // (width 3, height 2).
                            byte[] output = new byte[width * height];
                            int out = 0;
                            for (int x = 0; x < width; x++) {
                                for (int y = height - 1; y >= 0; y--) {
                                    output[out] = data[y * width + x];
                                    out++;
                                }
                            }
                            rotated = new YuvPlane(output, height, width);
                        }
                        Rect crop = frameData.cropRect;
                        int cropWidth = crop.width();
                        int cropHeight = crop.height();
                        byte[] cropped = new byte[cropWidth * cropHeight];
                        int rowWidth = rotated.width;
                        // Starts at pixel (left, top) of the rotated plane and steps one full row
                        // width per copied row. The crop must fit inside the rotated plane, or
                        // arraycopy throws.
                        int offset = crop.top * rowWidth + crop.left;
                        for (int row = 0; row < cropHeight; row++) {
                            System.arraycopy(rotated.data, offset, cropped, row * cropWidth, cropWidth);
                            offset += rowWidth;
                        }
                        project = new RequestParams(cropped, cropWidth, cropHeight, cropWidth, cropHeight);
                    }
                    if (project != null) {
                        ObserverRegistry registry = worker.registry;
                        Request request = registry.createRequest(project);
                        RequestHandler requestHandler = registry.dispatcher;
                        // The list is emptied before decoding, so the points read back after the
                        // attempt hold only what was added during it.
                        registry.listeners.clear();
                        try {
                            if (requestHandler instanceof ManagerHost) {
                                ManagerHost managerHost = (ManagerHost) requestHandler;
                                if (managerHost.handlers == null) {
                                    // A ManagerHost without handlers is configured with null
                                    // before its first use.
                                    managerHost.configure(null);
                                }
                                actionResult = managerHost.prepareWithHandlers(request);
                            } else {
                                actionResult = requestHandler.prepare(request);
                            }
                        } catch (Exception unused) {
                            // a frame that cannot be decoded leaves the result null
                        } finally {
                            // The finally block resets the handler after both success and
                            // exception, so the next frame starts clean.
                            requestHandler.reset();
                        }
                    }
                    Handler handler = worker.resultHandler;
                    // A success message carries the result and the frame together; a failure
                    // message carries nothing. Neither is sent while resultHandler is null.
                    if (actionResult != null) {
                        System.currentTimeMillis();
                        if (handler != null) {
                            DecodeMessage decoded = new DecodeMessage();
                            decoded.result = actionResult;
                            decoded.frame = frameData;
                            Message succeeded = Message.obtain(handler, R.id.zxing_decode_succeeded, decoded);
                            succeeded.setData(new Bundle());
                            succeeded.sendToTarget();
                        }
                    } else if (handler != null) {
                        Message.obtain(handler, R.id.zxing_decode_failed).sendToTarget();
                    }
                    if (handler != null) {
                        ObserverRegistry registry = worker.registry;
                        registry.getClass();
                        // Maps each point from crop coordinates to frame coordinates. A point (10,
                        // 20) with crop left 100 and top 50 becomes (110, 70). When mirrored, x is
                        // flipped against the image's width, so 110 in a 640-wide image becomes
                        // 530.
                        ArrayList points = new ArrayList(registry.listeners);
                        ArrayList mapped = new ArrayList(points.size());
                        Iterator it = points.iterator();
                        while (it.hasNext()) {
                            FloatPoint point = (FloatPoint) it.next();
                            float scaledX = point.x * 1.0f;
                            Rect crop = frameData.cropRect;
                            float x = scaledX + crop.left;
                            float y = (point.y * 1.0f) + crop.top;
                            if (frameData.mirrored) {
                                x = frameData.image.width - x;
                            }
                            mapped.add(new FloatPoint(x, y));
                        }
                        Message.obtain(handler, R.id.zxing_possible_result_points, mapped).sendToTarget();
                    }
                    DeviceSession deviceSession = worker.session;
                    // The next frame is requested after every decode attempt, whatever its
                    // outcome, and also after a preview failure below. This is what keeps scanning
                    // going frame after frame.
                    deviceSession.workerHandler.post(new PreviewRequestTask(deviceSession, worker.previewCallback, 0));
                } else if (workerWhat == R.id.zxing_preview_failed) {
                    DeviceSession deviceSession = worker.session;
                    deviceSession.workerHandler.post(new PreviewRequestTask(deviceSession, worker.previewCallback, 0));
                    return true;
                }
                return true;
            default:
                // Only what == 0 is handled; its obj is passed to ErrorReporter.report.
                if (message.what != 0) {
                    return false;
                }
                MediaBrowserCompatImpl mediaBrowserCompatImpl = (MediaBrowserCompatImpl) this.target;
                ErrorReporter.report(message.obj);
                synchronized (mediaBrowserCompatImpl.impl) {
                    throw null;
                }
        }
    }
}
