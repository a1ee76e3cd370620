package app.core;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.view.View;

/** The dropdown arrow of a text field with a popup menu; the arrow shows whether the popup is open. */
public final class DropdownMenuDelegate {
    public final AutoCompleteTextView autoCompleteTextView;
    public final View endIcon;
    public boolean dropdownPopupDirty;

    public DropdownMenuDelegate(AutoCompleteTextView autoCompleteTextView, View endIcon) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.endIcon = endIcon;
    }

    public void setEndIconChecked(boolean checked) {
        if (endIcon instanceof Checkable) ((Checkable) endIcon).setChecked(checked);
    }
}
