/*
 * Precomputes, once at class load, the widths of the eight alternating bar and space runs in each
 * of ZXing's 2787 PDF417 symbol patterns, by walking each pattern's bits.
 */
package app.core;

public abstract class BitWeightTable {
    // Width of each of the eight runs of equal bits per symbol pattern, in 17ths.
    public static final float[][] bitWeights = new float[2787][8];

    static {
        int bit;
        for (int symbolIndex = 0; symbolIndex < 2787; symbolIndex++) {
            int symbol = com.google.zxing.pdf417.PDF417Common.SYMBOL_TABLE[symbolIndex];
            int currentBit = symbol & 1;
            for (int run = 0; run < 8; run++) {
                float size = 0.0f;
                while (true) {
                    bit = symbol & 1;
                    if (bit != currentBit) {
                        break;
                    }
                    size += 1.0f;
                    symbol >>= 1;
                }
                // Runs are read from the lowest bit upward, so they are stored back to front and
                // each row ends up in highest-bit-first order.
                bitWeights[symbolIndex][7 - run] = size / 17.0f;
                currentBit = bit;
            }
        }
    }
}
