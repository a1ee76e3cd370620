/*
 * Immutable snapshot of battery, board and bike readings. Every field is a boxed, nullable value,
 * so absent data stays distinct from zero. The short constructor fills the first thirteen fields
 * and delegates to the full one with null for the remaining twenty-five. The full constructor only
 * stores its arguments, and each getter returns its field as stored. Lists are kept by reference,
 * so a caller that later changes a passed list also changes what this snapshot reports.
 */
package com.du.dtc.bike.model;

import java.util.List;

/**
 * One battery/board snapshot. Null means "not reported yet".
 */
public final class BatteryTelemetry {
    public final Double voltage;
    public final Double current;
    public final Double soc;
    public final Double cycles;
    /**
     * Null, not false, when the state was never reported; check for null before unboxing.
     */
    public final Boolean charging;
    public final Boolean discharging;
    public final Double tempFet;
    public final Double tempBalanceReg;
    public final Double tempBms;
    public final Double tempPin1;
    public final Double tempPin2;
    public final Double tempPin3;
    public final Double tempPin4;
    public final Double currentAh;
    public final Double absAh;
    public final Integer bmsError;
    /**
     * Null until cell data is supplied; otherwise the list object passed in, in its given order.
     */
    public final List<Double> cellVoltages;
    public final Double vMin;
    public final Double vMax;
    /**
     * Stored as given; it is not computed here from vMin and vMax.
     */
    public final Double cellDiff;
    public final String fwVersion;
    public final String fwHash;
    public final Double adc1;
    public final Double adc2;
    public final Double tempMotor;
    public final String bikeName;
    public final String bikeModel;
    public final String bikeFrame;
    public final Boolean idleOff;
    public final Double odo;
    public final Double speed;
    public final Double kmLeft;
    public final Double throttle;
    public final Integer pcbError;
    public final Boolean turnLeft;
    public final Boolean turnRight;
    public final Boolean headlight;
    public final List<Integer> protections;

    /** The cycle count and the four pin temperatures of a BMS health read; the rest stays unknown. */
    public BatteryTelemetry(Double voltage, Double current, Double soc, Double cycles, Boolean charging, Boolean discharging, Double tempFet, Double tempBalanceReg, Double tempBms, Double tempPin1, Double tempPin2, Double tempPin3, Double tempPin4) {
        // The first thirteen arguments must line up with the full constructor's parameters.
        // Neighbouring parameters share the type Double, so a swapped pair would still compile.
        this(voltage, current, soc, cycles, charging, discharging, tempFet, tempBalanceReg, tempBms, tempPin1, tempPin2, tempPin3, tempPin4, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Thirty-eight positional parameters, many of them adjacent Doubles or Booleans. A misplaced
     * argument compiles and lands in the wrong field, so keep this order in step with every call
     * site.
     */
    public BatteryTelemetry(Double voltage,
            Double current,
            Double soc,
            Double cycles,
            Boolean charging,
            Boolean discharging,
            Double tempFet,
            Double tempBalanceReg,
            Double tempBms,
            Double tempPin1,
            Double tempPin2,
            Double tempPin3,
            Double tempPin4,
            Double currentAh,
            Double absAh,
            Integer bmsError,
            List<Double> cellVoltages,
            Double vMin,
            Double vMax,
            Double cellDiff,
            String fwVersion,
            String fwHash,
            Double adc1,
            Double adc2,
            Double tempMotor,
            String bikeName,
            String bikeModel,
            String bikeFrame,
            Boolean idleOff,
            Double odo,
            Double speed,
            Double kmLeft,
            Double throttle,
            Integer pcbError,
            Boolean turnLeft,
            Boolean turnRight,
            Boolean headlight,
            List<Integer> protections) {
        // No validation or copying: each argument, including null, is assigned as is.
        this.voltage = voltage;
        this.current = current;
        this.soc = soc;
        this.cycles = cycles;
        this.charging = charging;
        this.discharging = discharging;
        this.tempFet = tempFet;
        this.tempBalanceReg = tempBalanceReg;
        this.tempBms = tempBms;
        this.tempPin1 = tempPin1;
        this.tempPin2 = tempPin2;
        this.tempPin3 = tempPin3;
        this.tempPin4 = tempPin4;
        this.currentAh = currentAh;
        this.absAh = absAh;
        this.bmsError = bmsError;
        this.cellVoltages = cellVoltages;
        this.vMin = vMin;
        this.vMax = vMax;
        this.cellDiff = cellDiff;
        this.fwVersion = fwVersion;
        this.fwHash = fwHash;
        this.adc1 = adc1;
        this.adc2 = adc2;
        this.tempMotor = tempMotor;
        this.bikeName = bikeName;
        this.bikeModel = bikeModel;
        this.bikeFrame = bikeFrame;
        this.idleOff = idleOff;
        this.odo = odo;
        this.speed = speed;
        this.kmLeft = kmLeft;
        this.throttle = throttle;
        this.pcbError = pcbError;
        this.turnLeft = turnLeft;
        this.turnRight = turnRight;
        this.headlight = headlight;
        this.protections = protections;
    }

    /**
     * The getters return boxed values, so unboxing a null one, e.g. double v = t.getVoltage(),
     * throws NullPointerException.
     */
    public Double getVoltage() { return voltage; }
    public Double getCurrent() { return current; }
    public Double getSoc() { return soc; }
    public Double getCycles() { return cycles; }
    public Boolean getCharging() { return charging; }
    public Boolean getDischarging() { return discharging; }
    public Double getTempFet() { return tempFet; }
    public Double getTempBalanceReg() { return tempBalanceReg; }
    public Double getTempBms() { return tempBms; }
    public Double getTempPin1() { return tempPin1; }
    public Double getTempPin2() { return tempPin2; }
    public Double getTempPin3() { return tempPin3; }
    public Double getTempPin4() { return tempPin4; }
    public Double getCurrentAh() { return currentAh; }
    public Double getAbsAh() { return absAh; }
    public Integer getBmsError() { return bmsError; }
    public List<Double> getCellVoltages() { return cellVoltages; }
    public Double getVMin() { return vMin; }
    public Double getVMax() { return vMax; }
    public Double getCellDiff() { return cellDiff; }
    public String getFwVersion() { return fwVersion; }
    public String getFwHash() { return fwHash; }
    public Double getAdc1() { return adc1; }
    public Double getAdc2() { return adc2; }
    public Double getTempMotor() { return tempMotor; }
    public String getBikeName() { return bikeName; }
    public String getBikeModel() { return bikeModel; }
    public String getBikeFrame() { return bikeFrame; }
    public Boolean getIdleOff() { return idleOff; }
    public Double getOdo() { return odo; }
    public Double getSpeed() { return speed; }
    public Double getKmLeft() { return kmLeft; }
    public Double getThrottle() { return throttle; }
    public Integer getPcbError() { return pcbError; }
    public Boolean getTurnLeft() { return turnLeft; }
    public Boolean getTurnRight() { return turnRight; }
    public Boolean getHeadlight() { return headlight; }
    public List<Integer> getProtections() { return protections; }
}
