/*
 * Pairs an int type tag with a byte payload; the array isn't copied.
 */
package app.core;

public final class IndexedBytes {
    public final byte[] payload;
    public final int type;

    public IndexedBytes(int i, byte[] bArr) {
        this.type = i;
        this.payload = bArr;
    }
}
