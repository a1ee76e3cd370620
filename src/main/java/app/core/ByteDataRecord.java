/*
 * Holds a byte payload with its type string, name, optional parts list and three fixed integers;
 * width, height and tag are the only fields that can change after construction.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ByteDataRecord {
    public final String name;
    public final String mimeType;
    public final List items;
    public final byte[] bytes;
    public final int rowCount;
    public final int columnCount;
    public final int level;
    public Integer width;
    public Integer height;
    public Object tag;

    public ByteDataRecord(String mimeType, String name, byte[] data) {
        // Short form: no parts list, rowCount and columnCount set to -1 and level to 0. Note the
        // argument order differs from the long constructor (type first, bytes last).
        this(data, mimeType, null, name, -1, -1, 0);
    }

    public ByteDataRecord(byte[] bytes, String type, ArrayList parts, String name, int width, int height, int size) {
        this.bytes = bytes;

        if (bytes != null) {
            int length = bytes.length;
        }

        mimeType = type;
        items = parts;
        this.name = name;
        rowCount = width;
        columnCount= height;
        level = size;
    }
}
