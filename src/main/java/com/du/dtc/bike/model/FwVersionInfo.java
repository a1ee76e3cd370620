/*
 * Immutable record of a FirmwareType, a version string and a device address; nothing is checked or
 * derived here.
 */
package com.du.dtc.bike.model;

import app.core.FirmwareType;

public final class FwVersionInfo {
    public final FirmwareType version;
    public final String versionString;
    /** The device the version was read from. */
    public final String address;

    public FwVersionInfo(FirmwareType version, String versionString, String address) {
        this.version = version;
        this.versionString = versionString;
        this.address = address;
    }
}
