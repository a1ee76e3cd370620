/*
 * One edge of a search over QR segmentations. Each edge extends previous by length characters in
 * one mode and carries the running bit cost up to and including its own characters. A segment
 * header (4 bits plus the character count field for the version) is charged when the mode changes
 * or a new charset needs an ECI. Byte-mode cost is the actual encoded length from the owner's
 * encoder set.
 */
package app.core;

import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

/**
 * One QR segment step: {@code length} characters from {@code fromPosition} in {@code mode}, after
 * {@code previous}. {@code cost} is the total bit count of the encoding up to here.
 */
public final class EncodingEdge {
    public final Mode mode;
    public final int fromPosition;
    public final int charsetIndex;
    public final int length;
    public final EncodingEdge previous;
    public final int cost;

    public EncodingEdge(QrSegmentEncoder owner, Mode mode, int fromPosition, int charsetIndex, int length, EncodingEdge previous, Version version) {
        this.mode = mode;
        this.fromPosition = fromPosition;
        // Only byte mode chooses a charset. Other modes inherit the previous charset, so a later
        // byte segment can tell whether the charset changed.
        this.charsetIndex = mode == Mode.BYTE || previous == null ? charsetIndex : previous.charsetIndex;
        this.length = length;
        this.previous = previous;
        int size = previous != null ? previous.cost : 0;
        boolean needEci = mode == Mode.BYTE
                && (previous == null ? this.charsetIndex != 0 : this.charsetIndex != previous.charsetIndex);
        if (previous == null || mode != previous.mode || needEci) {
            // A new header is charged when this edge starts the chain, switches mode, or needs an
            // ECI. Consecutive edges in the same mode share the header already paid for.
            size += 4 + mode.getCharacterCountBits(version);
        }
        switch (mode) {
            case KANJI:
                size += 13;
                break;
            case ALPHANUMERIC:
                // Alphanumeric characters cost 11 bits per pair and 6 bits for a single character.
                size += length == 1 ? 6 : 11;
                break;
            case NUMERIC:
                // Numeric digits cost 10 bits for three, 7 for two and 4 for one. For example, an
                // edge of "12" adds 7 bits.
                size += length == 1 ? 4 : length == 2 ? 7 : 10;
                break;
            case BYTE:
                CharsetEncoderSet encoders = (CharsetEncoderSet) owner.encoder;
                String text = (String) owner.payload;
                // The cost is eight bits per byte that the chosen charset produces for this
                // substring, so multi-byte characters count in full.
                size += 8 * encoders.encode(text.substring(fromPosition, fromPosition + length), this.charsetIndex).length;
                // needEci adds 12 bits on top of the encoded bytes.
                if (needEci) size += 12;
                break;
            default:
                break;
        }
        this.cost = size;
    }
}
