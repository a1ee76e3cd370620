package com.du.dtc.bike.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * The live state of the connected bike, shared by the service, the screens and the widgets.
 */
public class BikeData {
    /** 0 off, 2 on (park), 3 drive D, 4 drive S; -1 after the BMS was turned off. */
    public int pcbState;
    public boolean isArmed;
    public boolean eceMode;
    public boolean idleOff;

    public double speed;
    public double odo;
    public double soc;
    public double voltage;
    public double current;
    public double tempMotor;
    public double tempBms;
    public double tempFet;
    public double tempController;
    public double tempBalanceReg;
    public double tempPin1;
    public double tempPin2;
    public double tempPin3;
    public double tempPin4;
    public double cycles;
    public double adc1;
    public double adc2;
    public double throttle;
    public double currentAh;
    public double absAh;
    public double vMin;
    public double vMax;
    public double cellDiff;

    public int bmsError;
    public int pcbError;
    public int rssi = -100;

    public String name = "";
    public String frame = "";
    public String fw = "";
    public String fwHash = "";
    public String vin = "";
    public String deviceErrorString = "";

    public List<Double> cellVoltages = new ArrayList<>();
    public List<Integer> protections = new ArrayList<>();

    public long lastSampleTime;

    public boolean isPCBOff() {
        return pcbState == 0;
    }

    /** Positive current flows into the pack. */
    public boolean isCharging() {
        return current > 0;
    }
}
