package com.du.dtc.bike.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Dashboard packet, 12 bytes little-endian: pcbState u8, flags u8 (bit0 armed), speed u16 in
 * 0.1 km/h, odometer u32 in metres, motor and controller temperature s16 in 0.1 °C.
 * The bike's real dashboard packet layout is not in this repository: this one is made up, and the stand-in bike
 * (stubs/robolectric) speaks it.
 */
public final class DashboardTelemetry {
    public static final int SIZE = 12;

    public final int pcbState;
    public final boolean armed;
    public final double speed;
    public final double odo;
    public final double tempMotor;
    public final double tempController;

    public DashboardTelemetry(int pcbState, boolean armed, double speed, double odo, double tempMotor, double tempController) {
        this.pcbState = pcbState;
        this.armed = armed;
        this.speed = speed;
        this.odo = odo;
        this.tempMotor = tempMotor;
        this.tempController = tempController;
    }

    /** Null for a missing or short packet. */
    public static DashboardTelemetry fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < SIZE) return null;
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int pcbState = buf.get(0) & 0xFF;
        boolean armed = (buf.get(1) & 0x01) != 0;
        double speed = (buf.getShort(2) & 0xFFFF) / 10.0;
        double odo = (buf.getInt(4) & 0xFFFFFFFFL) / 1000.0;
        double tempMotor = buf.getShort(8) / 10.0;
        double tempController = buf.getShort(10) / 10.0;
        return new DashboardTelemetry(pcbState, armed, speed, odo, tempMotor, tempController);
    }

    public boolean isArmed() { return armed; }
    public double getSpeed() { return speed; }
    public double getOdo() { return odo; }
    public double getTempMotor() { return tempMotor; }
}
