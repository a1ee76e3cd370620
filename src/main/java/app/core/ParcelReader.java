/*
 * Walks fields in a Parcel between a start and end position, where each field begins with an int
 * length and an int tag. seekField skips forward field by field until it finds or passes the
 * wanted tag. createChildReader starts a nested reader at the parcel's current position with a
 * deeper indent prefix. beginField writes such headers and back-fills the previous field's length
 * once the next field begins, using offsets and currentTag as state shared between calls.
 */
package app.core;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelReader extends ParcelReaderBase {
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public int position;
    public final String prefix;
    public final SparseIntArray offsets = new SparseIntArray();
    public int currentTag = -1;
    public int nextTag = -1;

    public ParcelReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ParcelData(), new ParcelData(), new ParcelData());
    }

    public ParcelReader(Parcel parcel, int start, int end, String prefix, ParcelData primaryData, ParcelData secondaryData, ParcelData tertiaryData) {
        super(primaryData, secondaryData, tertiaryData);
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public final ParcelReader createChildReader() {
        Parcel p = this.parcel;
        int nextPos = p.dataPosition();
        // A reader that has not advanced gives the child its own end. Otherwise the child ends at
        // position, where the next unread field starts.
        int end = this.position == this.startPosition ? this.endPosition : this.position;
        String newPrefix = StateHelper.appendIndent(new StringBuilder(), this.prefix, "  ");
        ParcelData parcelData = this.tertiaryData;
        return new ParcelReader(p, nextPos, end, newPrefix, this.primaryData, this.secondaryData, parcelData);
    }

    /**
     * Tags are compared as decimal strings, so 10 sorts before 9, and the loop stops once the
     * pending tag is greater in that order. Each step reads the header at position, keeps its tag,
     * and advances by the stored length, which includes the 8-byte header.
     */
    @Override
    public final boolean seekField(int tag) {
        int end;
        while (true) {
            int pos = this.position;
            end = this.endPosition;
            if (pos >= end) {
                break;
            }
            int next = this.nextTag;
            if (next == tag) {
                return true;
            }
            if (String.valueOf(next).compareTo(String.valueOf(tag)) > 0) {
                break;
            }
            Parcel p = this.parcel;
            p.setDataPosition(pos);
            int dataSize = p.readInt();
            this.nextTag = p.readInt();
            this.position += dataSize;
        }
        return this.nextTag == tag;
    }

    /**
     * Example: a field starts at 0 and the next one begins at 40. The int at 0 is overwritten with
     * 40, the previous field's full size. The new field's length is written as 0 until a later
     * call fills it.
     */
    @Override
    public final void beginField(int tag) {
        int previousTag = this.currentTag;
        SparseIntArray sparseIntArray = this.offsets;
        Parcel p = this.parcel;
        if (previousTag >= 0) {
            int prevStart = sparseIntArray.get(previousTag);
            int currentPos = p.dataPosition();
            p.setDataPosition(prevStart);
            p.writeInt(currentPos - prevStart);
            p.setDataPosition(currentPos);
        }
        this.currentTag = tag;
        sparseIntArray.put(tag, p.dataPosition());
        p.writeInt(0);
        p.writeInt(tag);
    }
}
