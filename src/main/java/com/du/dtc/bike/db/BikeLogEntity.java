/*
 * Mutable holder for one logged telemetry sample: speed, odometer, pack electricals, temperatures,
 * cell voltages and analog inputs. Every field is public, and nothing is checked or defaulted
 * beyond Java's zero values.
 */
package com.du.dtc.bike.db;

import java.util.List;

/**
 * One row of `bike_logs`. cellVoltages is stored in a TEXT column (see FontCallback).
 */
public class BikeLogEntity {
    /**
     * A long, unlike TripEntity's int id.
     */
    public long id;
    public long timestamp;
    public int speed;
    public double odo;
    public double voltage;
    public double current;
    public double soc;
    public float maxCharge;
    public float maxDischarge;
    public double tempBalanceReg;
    public double tempFet;
    public double tempPin1;
    public double tempPin2;
    public double tempPin3;
    public double tempPin4;
    public double tempMotor;
    public double tempController;
    public List<Double> cellVoltages;
    public double adc1;
    public double adc2;
    public double throttle;
}
