/*
 * Parcelable view state that adds one boolean after the superclass state, written as the int 1 or
 * 0.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends SavedStateBase {
    public boolean enabled;
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(2);

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Must read in the same order writeToParcel writes. Any value other than 1 reads as false.
        this.enabled = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.enabled ? 1 : 0);
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }
}
