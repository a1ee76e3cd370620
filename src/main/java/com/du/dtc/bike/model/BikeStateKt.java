/*
 * Static helper that turns raw bytes into spaced, uppercase hex text.
 */
package com.du.dtc.bike.model;

public final class BikeStateKt {
    private BikeStateKt() {}

    /** "0A FF 31" for {0x0A, 0xFF, 0x31}; "" for null. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            // Masking makes byte -1 print as FF rather than FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
