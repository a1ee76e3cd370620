/*
 * Holds one session's collaborators, three CameraTask timers, scanning and connected flags, and
 * two Handlers as public mutable fields; it has no methods.
 */
package app.core;

import android.os.Handler;

public final class DeviceSession {
    public static final int DEFAULT_MODE = 0;
    public OrientationHost controller;
    public Request connection;
    public CameraController protocol;
    public CameraTask timer;
    public CameraTask retryTimer;
    public CameraTask idleTimer;
    public ComplexColor reader;
    public IndexHolder writer;
    public boolean scanning;
    public boolean connected;
    public Handler workerHandler;
    public Handler uiHandler;
}
