/*
 * Exposes BLE service and characteristic UUIDs, plus a few one-byte payloads, as constants filled
 * in once when the class is initialized. The first static block loads the native library. The
 * second calls the native getters and passes each returned String through BytesParser.parseString.
 * For most getters it then converts the result with UUID.fromString and stores it in a public
 * static final field. Static blocks and field initializers run in textual order, so the library is
 * loaded before any native method is called. Any exception in this chain aborts class
 * initialization, and every later use of the class then fails as well.
 */
package com.du.dtc.bike.ble;

import app.core.BytesParser;

import java.util.Arrays;
import java.util.UUID;

/**
 * Central repository for BLE Service and Characteristic UUIDs.
 */
public abstract class BLEConstants {

    static {
        // Must run before the first native call below. If the library cannot be found or loaded,
        // loadLibrary throws UnsatisfiedLinkError, the class fails to initialize, and none of the
        // constants here can be read.
        System.loadLibrary("bike_secrets");
    }

    /**
     * These are blank finals, so Java requires each one to be assigned exactly once in a static
     * initializer; the second static block does this. Adding a field here without assigning it
     * there is a compile error.
     */
    public static final UUID authServiceUuid;
    public static final UUID configServiceUuid;
    public static final UUID mainServiceUuid;

    /**
     * Implemented in the library loaded above; calling a declaration with no matching native
     * implementation throws UnsatisfiedLinkError. Each return value is passed straight to
     * BytesParser.parseString.
     */
    private static native String getDefaultAuthPin();
    private static native String getDeviceNamePrefix();
    private static native String getDeviceNameAltPrefix();
    private static native String getServiceScanUuid();
    private static native String getServiceAuthUuid();
    private static native String getServiceConfigUuid();
    private static native String getServiceMainUuid();
    private static native String getServiceExtUuid();
    private static native String getServiceAltScanUuid();
    private static native String getMasterConfigServiceUuid();
    private static native String getOtaServiceUuid();
    private static native String getCharAuthChallengeUuid();
    private static native String getCharAuthResponseUuid();
    private static native String getCharAuthTokenUuid();
    private static native String getCharAutoUnlockUuid();
    private static native String getCharBatteryDataUuid();
    private static native String getCharBikeConfigUuid();
    private static native String getCharCommitHashUuid();
    private static native String getCharDashboardDataUuid();
    private static native String getCharDeviceModelUuid();
    private static native String getCharDeviceSerialUuid();
    private static native String getCharFindBikeUuid();
    private static native String getCharFwVersionUuid();
    private static native String getCharServiceChangedUuid();
    private static native String getCharSmartkeyEchoUuid();
    private static native String getCharSmartkeyFlagUuid();
    private static native String getCharStatusFlagsUuid();
    private static native String getCharTimeSyncUuid();
    private static native String getCharUnlockCmdUuid();
    private static native String getCharVehicleStatusUuid();
    private static native String getCharBmsHealthUuid();
    private static native String getCharTurnOffBmsUuid();
    private static native String getDescriptorCccdUuid();
    private static native String getAuthorizationCharacteristicUuid();
    private static native String getAddCardCharacteristicUuidV2();
    private static native String getAuthenticationCharacteristicUuidV2();
    private static native String getInfoServiceUuidV2();
    private static native String getDashboardServiceUuidV2();
    private static native String getOtaServiceUuidV2();
    private static native String getMainPcbFirmwareCharacteristicUuidV2();
    private static native String getOtaStatusCharacteristicUuidV2();
    private static native String getNameCharacteristicUuidV2();
    private static native String getLockBikeUuid();
    private static native String getOnOffBikeCharUuid();
    private static native String getBeepActiveCharUuid();
    private static native String getBeepScanCharUuid();
    private static native String getIdlingTurnOffUuid();
    private static native String getResetCharacteristicUuid();
    private static native String getTurnOffBmsCharacteristicUuid();
    private static native String getEceModeCharUuid();
    private static native String getGrabModeCharUuid();
    private static native String getVescCharUuid();
    private static native String getErrorCharacteristicUuid();
    private static native String getVescProgrammingCharacteristicUuid();
    private static native String getFrontFirmwareCharacteristicUuid();
    private static native String getBmsFirmwareCharacteristicUuid();
    private static native String getControllerFirmwareCharacteristicUuid();
    private static native String getOtaStatusCharacteristicUuid();
    private static native String getMainPcbFirmwareCharacteristicUuid();
    private static native String getMemoryInfoUuid();
    private static native String getDistanceCharacteristicUuid();
    private static native String getNameCharacteristicUuid();

    // Characteristic UUIDs
    public static final UUID authChallengeCharUuid;
    public static final UUID authResponseCharUuid;
    public static final UUID authTokenCharUuid;
    public static final UUID autoUnlockCharUuid;
    public static final UUID batteryDataCharUuid;
    public static final UUID bikeConfigCharUuid;
    public static final UUID commitHashCharUuid;
    public static final UUID dashboardDataCharUuid;
    public static final UUID deviceModelCharUuid;
    public static final UUID deviceSerialCharUuid;
    public static final UUID findBikeCharUuid;
    public static final UUID firmwareVersionCharUuid;
    public static final UUID serviceChangedCharUuid;
    public static final UUID smartkeyEchoCharUuid;
    public static final UUID statusFlagsCharUuid;
    public static final UUID timeSyncCharUuid;
    public static final UUID unlockCmdCharUuid;
    public static final UUID vehicleStatusCharUuid;
    public static final UUID bmsHealthCharUuid;
    public static final UUID turnOffBmsCharUuid;

    /**
     * Assigned in the second static block alongside the characteristic UUIDs, each from its own
     * native getter.
     */
    public static final UUID descriptorCccdUuid;
    public static final UUID authorizationCharUuid;
    public static final UUID addCardCharUuidV2;
    public static final UUID authenticationCharUuidV2;

    public static final UUID idlingTurnOffUuid;
    public static final UUID resetCharUuid;

    /**
     * These four are filled near the end of the second block, in the same order as they are
     * declared here.
     */
    public static final UUID eceModeCharUuid;
    public static final UUID vescCharUuid;
    public static final UUID errorCharUuid;
    public static final UUID vescProgrammingCharUuid;
    
    public static final UUID memoryInfoUuid;
    
    public static final UUID distanceCharUuid;
    public static final UUID nameCharUuid;

    /**
     * Shared single-byte arrays. A final array reference still allows element writes, so code that
     * changes an element changes the value for every reader; callers should copy an array before
     * modifying it.
     */
    public static final byte[] oneByteA = {49};

    public static final byte[] zeroByteB = {48};

    public static final byte[] zeroByteC = {48};

    public static final byte[] zeroByteD = {48};

    public static final byte[] oneByteE = {49};

    public static final byte[] oneByteF = {49};

    static {
        // Every native value is decoded, including those whose result is not kept
        BytesParser.parseString(getDefaultAuthPin());
        BytesParser.parseString(getDeviceNamePrefix());
        BytesParser.parseString(getDeviceNameAltPrefix());
        // UUID.fromString throws IllegalArgumentException for text that is not in the
        // dash-separated hex form, so even a value that is never stored can stop initialization
        // here.
        UUID.fromString(BytesParser.parseString(getServiceScanUuid()));
        
        // The three service fields come from the decoded native strings. UUID is immutable and the
        // fields are final, so the values cannot change once this block completes.
        authServiceUuid = UUID.fromString(BytesParser.parseString(getServiceAuthUuid()));
        configServiceUuid = UUID.fromString(BytesParser.parseString(getServiceConfigUuid()));
        mainServiceUuid = UUID.fromString(BytesParser.parseString(getServiceMainUuid()));
        // Kept only in a local variable, not exposed as a field.
        UUID ext = UUID.fromString(BytesParser.parseString(getServiceExtUuid()));
        UUID.fromString(BytesParser.parseString(getServiceAltScanUuid()));
        UUID.fromString(BytesParser.parseString(getMasterConfigServiceUuid()));
        UUID.fromString(BytesParser.parseString(getOtaServiceUuid()));

        Arrays.asList(new UUID[]{
                authServiceUuid, configServiceUuid, mainServiceUuid, ext
        });

        // Each assignment follows the same three steps: native getter, BytesParser.parseString,
        // then UUID.fromString. The getters run in source order, so the first one that fails
        // decides which exception aborts initialization.
        authChallengeCharUuid = UUID.fromString(BytesParser.parseString(getCharAuthChallengeUuid()));
        authResponseCharUuid = UUID.fromString(BytesParser.parseString(getCharAuthResponseUuid()));
        authTokenCharUuid = UUID.fromString(BytesParser.parseString(getCharAuthTokenUuid()));
        autoUnlockCharUuid = UUID.fromString(BytesParser.parseString(getCharAutoUnlockUuid()));
        batteryDataCharUuid = UUID.fromString(BytesParser.parseString(getCharBatteryDataUuid()));
        bikeConfigCharUuid = UUID.fromString(BytesParser.parseString(getCharBikeConfigUuid()));
        commitHashCharUuid = UUID.fromString(BytesParser.parseString(getCharCommitHashUuid()));
        dashboardDataCharUuid = UUID.fromString(BytesParser.parseString(getCharDashboardDataUuid()));
        deviceModelCharUuid = UUID.fromString(BytesParser.parseString(getCharDeviceModelUuid()));
        deviceSerialCharUuid = UUID.fromString(BytesParser.parseString(getCharDeviceSerialUuid()));
        findBikeCharUuid = UUID.fromString(BytesParser.parseString(getCharFindBikeUuid()));
        firmwareVersionCharUuid = UUID.fromString(BytesParser.parseString(getCharFwVersionUuid()));
        serviceChangedCharUuid = UUID.fromString(BytesParser.parseString(getCharServiceChangedUuid()));
        smartkeyEchoCharUuid = UUID.fromString(BytesParser.parseString(getCharSmartkeyEchoUuid()));
        // Converted like its neighbours but not stored, so this call only checks that the decoded
        // text is a valid UUID.
        UUID.fromString(BytesParser.parseString(getCharSmartkeyFlagUuid()));
        statusFlagsCharUuid = UUID.fromString(BytesParser.parseString(getCharStatusFlagsUuid()));
        timeSyncCharUuid = UUID.fromString(BytesParser.parseString(getCharTimeSyncUuid()));
        unlockCmdCharUuid = UUID.fromString(BytesParser.parseString(getCharUnlockCmdUuid()));
        vehicleStatusCharUuid = UUID.fromString(BytesParser.parseString(getCharVehicleStatusUuid()));
        bmsHealthCharUuid = UUID.fromString(BytesParser.parseString(getCharBmsHealthUuid()));
        turnOffBmsCharUuid = UUID.fromString(BytesParser.parseString(getCharTurnOffBmsUuid()));
        descriptorCccdUuid = UUID.fromString(BytesParser.parseString(getDescriptorCccdUuid()));
        authorizationCharUuid = UUID.fromString(BytesParser.parseString(getAuthorizationCharacteristicUuid()));
        addCardCharUuidV2 = UUID.fromString(BytesParser.parseString(getAddCardCharacteristicUuidV2()));
        authenticationCharUuidV2 = UUID.fromString(BytesParser.parseString(getAuthenticationCharacteristicUuidV2()));
        // From here to idlingTurnOffUuid, each conversion is parsed and checked but its result is
        // not kept in any field.
        UUID.fromString(BytesParser.parseString(getInfoServiceUuidV2()));
        UUID.fromString(BytesParser.parseString(getDashboardServiceUuidV2()));
        UUID.fromString(BytesParser.parseString(getOtaServiceUuidV2()));
        UUID.fromString(BytesParser.parseString(getMainPcbFirmwareCharacteristicUuidV2()));
        UUID.fromString(BytesParser.parseString(getOtaStatusCharacteristicUuidV2()));
        UUID.fromString(BytesParser.parseString(getNameCharacteristicUuidV2()));
        UUID.fromString(BytesParser.parseString(getLockBikeUuid()));
        UUID.fromString(BytesParser.parseString(getOnOffBikeCharUuid()));
        UUID.fromString(BytesParser.parseString(getBeepActiveCharUuid()));
        UUID.fromString(BytesParser.parseString(getBeepScanCharUuid()));
        // The first stored field after that run of unstored conversions; resetCharUuid follows it
        // the same way.
        idlingTurnOffUuid = UUID.fromString(BytesParser.parseString(getIdlingTurnOffUuid()));
        resetCharUuid = UUID.fromString(BytesParser.parseString(getResetCharacteristicUuid()));
        UUID.fromString(BytesParser.parseString(getTurnOffBmsCharacteristicUuid()));
        eceModeCharUuid = UUID.fromString(BytesParser.parseString(getEceModeCharUuid()));
        UUID.fromString(BytesParser.parseString(getGrabModeCharUuid()));
        vescCharUuid = UUID.fromString(BytesParser.parseString(getVescCharUuid()));
        errorCharUuid = UUID.fromString(BytesParser.parseString(getErrorCharacteristicUuid()));
        vescProgrammingCharUuid = UUID.fromString(BytesParser.parseString(getVescProgrammingCharacteristicUuid()));
        UUID.fromString(BytesParser.parseString(getFrontFirmwareCharacteristicUuid()));
        UUID.fromString(BytesParser.parseString(getBmsFirmwareCharacteristicUuid()));
        UUID.fromString(BytesParser.parseString(getControllerFirmwareCharacteristicUuid()));
        UUID.fromString(BytesParser.parseString(getOtaStatusCharacteristicUuid()));
        UUID.fromString(BytesParser.parseString(getMainPcbFirmwareCharacteristicUuid()));
        
        // Stored between two more unstored conversions above and the final pair below.
        memoryInfoUuid = UUID.fromString(BytesParser.parseString(getMemoryInfoUuid()));
        
        distanceCharUuid = UUID.fromString(BytesParser.parseString(getDistanceCharacteristicUuid()));
        // The last assignment. Once this block returns, every blank final field declared above has
        // been assigned and the class is initialized.
        nameCharUuid = UUID.fromString(BytesParser.parseString(getNameCharacteristicUuid()));
    }
}
