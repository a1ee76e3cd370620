/*
 * Immutable identity record for one bike: name, serial, model, firmware text and device token.
 * Each is stored as passed and returned by its getter.
 */
package com.du.dtc.bike.model;

public final class BikeInfo {
    public final String name;
    public final String serial;
    public final String model;
    public final String firmware;
    public final String deviceToken;

    /**
     * Nulls are accepted and stored unchanged.
     */
    public BikeInfo(String name, String serial, String model, String firmware, String deviceToken) {
        this.name = name;
        this.serial = serial;
        this.model = model;
        this.firmware = firmware;
        this.deviceToken = deviceToken;
    }

    public String getName() { return name; }
    public String getSerial() { return serial; }
    public String getModel() { return model; }
    public String getFirmware() { return firmware; }
    public String getDeviceToken() { return deviceToken; }
}
