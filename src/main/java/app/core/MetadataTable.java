package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A flatbuffer table in the emoji metadata: the buffer and the table's position in it. */
public class MetadataTable {
    public final ByteBuffer buffer;
    public final int position;

    public MetadataTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** The offset of a field from the table start, or 0 when the table lacks that field. */
    public int fieldOffset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** The table at the offset stored in the vector element at elementPosition. */
    public MetadataTable indirect(int elementPosition) {
        return new MetadataTable(buffer, elementPosition + buffer.getInt(elementPosition));
    }

    /**
     * Finds the emoji metadata list in an OpenType font: the "Emji" entry of the font's "meta"
     * table holds the flatbuffer whose root table is the list.
     */
    public static MetadataTable read(ByteBuffer font) throws IOException {
        ByteBuffer bb = font.duplicate().order(ByteOrder.BIG_ENDIAN);
        int numTables = bb.getShort(4) & 0xFFFF;
        if (numTables > 100) throw new IOException("Cannot read metadata.");
        long metaOffset = -1;
        for (int i = 0; i < numTables; i++) {
            int record = 12 + i * 16;
            if (bb.getInt(record) == 0x6D657461) { // "meta"
                metaOffset = bb.getInt(record + 8) & 0xFFFFFFFFL;
                break;
            }
        }
        if (metaOffset == -1) throw new IOException("Cannot read metadata.");
        int meta = (int) metaOffset;
        long dataMaps = bb.getInt(meta + 12) & 0xFFFFFFFFL;
        for (int i = 0; i < dataMaps; i++) {
            int map = meta + 16 + i * 12;
            if (bb.getInt(map) == 0x456D6A69) { // "Emji"
                int start = (int) (metaOffset + (bb.getInt(map + 4) & 0xFFFFFFFFL));
                ByteBuffer list = font.duplicate();
                list.position(start);
                ByteBuffer little = list.slice().order(ByteOrder.LITTLE_ENDIAN);
                return new MetadataTable(little, little.getInt(0));
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
