/*
 * Immutable scan result holding a device address, a name and an rssi value, each returned
 * unchanged by its getter.
 */
package com.du.dtc.bike.model;

public final class DiscoveredBike {
    public final String address;
    public final String name;
    public final int rssi;

    public DiscoveredBike(String address, String name, int rssi) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
    }

    public String getAddress() { return address; }
    public String getName() { return name; }
    public int getRssi() { return rssi; }
}
