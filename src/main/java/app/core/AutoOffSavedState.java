/*
 * Saved view state that keeps one boolean beside the parent view state, written to a Parcel.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

// Estado guardado de una vista con un valor booleano
public final class AutoOffSavedState extends View.BaseSavedState {
    public boolean checked;

    public AutoOffSavedState(Parcelable superState) {
        super(superState);
    }

    public AutoOffSavedState(Parcel in) {
        super(in);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // checked is stored as one byte, 1 or 0, after the superclass data.
        out.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<AutoOffSavedState> CREATOR = new SavedStateCreator(1);
}
