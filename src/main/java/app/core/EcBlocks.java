package app.core;

/** The block groups of one symbol size and the error correction codewords of each block. */
public final class EcBlocks {
    public final int ecCodewords;
    public final EcBlock[] blocks;

    public EcBlocks(int ecCodewords, EcBlock... blocks) {
        this.ecCodewords = ecCodewords;
        this.blocks = blocks;
    }
}
