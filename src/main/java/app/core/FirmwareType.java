/*
 * Sorts firmware-version text into one of three families by comparing its first three dotted
 * numbers with 1.1.10.
 */
package app.core;

/**
 * Bike firmware family, from the firmware-version text: 1.1.10 and later is FW_V111X, any other
 * readable version FW_LEGACY.
 */
public enum FirmwareType {
    UNKNOWN,
    FW_LEGACY,
    FW_V111X;

    public static FirmwareType fromVersion(String version) {
        if (version == null) return UNKNOWN;
        String v = version.trim();
        if (v.startsWith("v") || v.startsWith("V")) v = v.substring(1);
        String[] parts = v.split("\\.");
        if (parts.length < 3) return UNKNOWN;
        try {
            int major = Integer.parseInt(parts[0].trim());
            int minor = Integer.parseInt(parts[1].trim());
            // Only the leading digits of the patch count, so "10-beta" reads as 10; a patch with
            // no leading digit becomes "" and parseInt throws, giving UNKNOWN.
            int patch = Integer.parseInt(parts[2].trim().replaceAll("[^0-9].*$", ""));
            // Compared field by field: "v1.1.9" gives 1,1,9 and is FW_LEGACY, while "1.2.0" is
            // FW_V111X because minor 2 exceeds 1 whatever the patch.
            if (major > 1 || (major == 1 && (minor > 1 || (minor == 1 && patch >= 10)))) return FW_V111X;
            return FW_LEGACY;
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }
}
