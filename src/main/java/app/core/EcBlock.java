package app.core;

/** A group of {@code count} Data Matrix blocks with {@code dataCodewords} data codewords each. */
public final class EcBlock {
    public final int count;
    public final int dataCodewords;
    public final int flags;

    public EcBlock(int count, int dataCodewords, int flags) {
        this.count = count;
        this.dataCodewords = dataCodewords;
        this.flags = flags;
    }
}
