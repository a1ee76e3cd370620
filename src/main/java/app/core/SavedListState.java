/*
 * Parcelable snapshot of a list screen's state, holding several lists, a typed array, a count and
 * a title. Only the writing side is here. CREATOR must read the fields back in the same order.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedListState implements Parcelable {

    public static final Creator<SavedListState> CREATOR = new ParcelCreator(7);

    public TypedItem[] entries;
    public ArrayList items;
    public ArrayList names;
    public ArrayList extras;
    public ArrayList notes;
    public ArrayList tags;
    public String title;
    public int count;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flag) {
        // Write order is items, names, entries, count, title, tags, extras, notes. Reordering or
        // adding a field here without the same change on the reading side breaks restoring.
        parcel.writeTypedList(this.items);
        parcel.writeStringList(this.names);
        parcel.writeTypedArray(this.entries, flag);
        parcel.writeInt(this.count);
        parcel.writeString(this.title);
        parcel.writeStringList(this.tags);
        parcel.writeTypedList(this.extras);
        parcel.writeTypedList(this.notes);
    }
}
