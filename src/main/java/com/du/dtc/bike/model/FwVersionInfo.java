package com.du.dtc.bike.model;

import app.core.FirmwareType;

public final class FwVersionInfo {
    public final FirmwareType version;
    public final String versionString;

    public FwVersionInfo(FirmwareType version, String versionString) {
        this.version = version;
        this.versionString = versionString;
    }
}
