package app.core;

/** The pixel data of a camera frame and its size. */
public final class YuvPlane {
    public final byte[] data;
    public final int width;
    public final int height;

    public YuvPlane(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
