package app.core;

import java.nio.charset.Charset;

/** Character tables of the QR encoder. */
public final class QrEncoderTables {
    /** The alphanumeric-mode value of each character below 96, or -1. */
    public static final int[] alphanumericTable = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        36, -1, -1, -1, 37, 38, -1, -1, -1, -1, 39, 40, -1, 41, 42, 43,
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 44, -1, -1, -1, -1, -1,
        -1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
        25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, -1, -1, -1, -1, -1,
    };

    /** True when every character is a two-byte Shift_JIS kanji (lead byte 0x81-0x9F or 0xE0-0xEB). */
    public static boolean isOnlyDoubleByteKanji(String content) {
        byte[] bytes = content.getBytes(Charset.forName("Shift_JIS"));
        if (bytes.length % 2 != 0) return false;
        for (int i = 0; i < bytes.length; i += 2) {
            int lead = bytes[i] & 0xFF;
            if ((lead < 0x81 || lead > 0x9F) && (lead < 0xE0 || lead > 0xEB)) return false;
        }
        return true;
    }
}
