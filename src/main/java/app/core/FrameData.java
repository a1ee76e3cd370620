package app.core;

/** A camera frame: its plane, image format and rotation in degrees. */
public final class FrameData {
    public final YuvPlane plane;
    public final int format;
    public final int rotation;

    public FrameData(YuvPlane plane, int format, int rotation) {
        this.plane = plane;
        this.format = format;
        this.rotation = rotation;
    }
}
