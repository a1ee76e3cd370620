package app.core;

import java.nio.ByteBuffer;

/** Entry index of the emoji metadata list held by a metadata repo. */
public final class EmojiMetadata {
    public final BikeLogDaoImpl repo;
    public final int index;

    public EmojiMetadata(BikeLogDaoImpl repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** The list's item table for this entry (the list's field 6 is the item vector). */
    public MetadataTable getMetadataItem() {
        MetadataTable list = (MetadataTable) repo.database;
        int vector = list.position + list.fieldOffset(6);
        vector += list.buffer.getInt(vector);
        return list.indirect(vector + 4 + index * 4);
    }

    /** The number of codepoints of this emoji (the item's field 16 is the codepoint vector). */
    public int getCodepointsLength() {
        MetadataTable item = getMetadataItem();
        int offset = item.fieldOffset(16);
        if (offset == 0) return 0;
        int vector = item.position + offset;
        return item.buffer.getInt(vector + item.buffer.getInt(vector));
    }

    public int getCodepointAt(int i) {
        MetadataTable item = getMetadataItem();
        int vector = item.position + item.fieldOffset(16);
        vector += item.buffer.getInt(vector);
        ByteBuffer buffer = item.buffer;
        return buffer.getInt(vector + 4 + i * 4);
    }
}
