/*
 * Comparator whose kind picks the ordering. LabeledValue is ordered by code ascending for kind 5
 * and unlisted kinds, and descending for kinds 0 and 3. File is ordered by last-modified time,
 * newest first (1). Byte arrays go by length, then content (2), and Integer goes by its
 * CollectionUtil.toText text, ignoring case (4).
 */
package app.core;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        switch (this.kind) {
            default:
                return Integer.compare(((LabeledValue) o).code, ((LabeledValue) o2).code);
            case 1:
                // Newest file first.
                return Long.compare(((File) o2).lastModified(), ((File) o).lastModified());
            case 2:
                // Shorter arrays first, then the first differing byte.
                final byte[] array = (byte[]) o;
                final byte[] array2 = (byte[]) o2;
                if (array.length == array2.length) {
                    for (int i = 0; i < array.length; ++i) {
                        final byte b = array[i];
                        final byte b2 = array2[i];
                        if (b != b2) {
                            // Bytes compare as signed values, so (byte) 0xFF is -1 and sorts
                            // before 0x01.
                            return b - b2;
                        }
                    }
                    return 0;
                }
                // Lengths are non-negative, so this difference cannot overflow.
                return array.length - array2.length;
            case 3:
                return Integer.compare(((LabeledValue) o2).code, ((LabeledValue) o).code);
            case 4:
                return CollectionUtil.toText((Integer) o).compareToIgnoreCase(CollectionUtil.toText((Integer) o2));
            case 5:
                return Integer.compare(((LabeledValue) o).code, ((LabeledValue) o2).code);
            case 0:
                return Integer.compare(((LabeledValue) o2).code, ((LabeledValue) o).code);
        }
    }
}
