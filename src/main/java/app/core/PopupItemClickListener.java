/*
 * One item-click listener for three popup owners, chosen by type. Type 0 drives a spinner-style
 * popup, type 1 a dropdown text view, and any other value a SearchView.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final int type;
    public final Object owner;

    public PopupItemClickListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (type) {
            case 0:
                PopupHelper popup = (PopupHelper) owner;
                popup.spinner.setSelection(position);
                // The click is replayed to the spinner only when it has its own listener. The
                // popup is dismissed either way.
                if (popup.spinner.getOnItemClickListener() != null) {
                    popup.spinner.performItemClick(v, position, popup.adapter.getItemId(position));
                }
                popup.dismiss();
                break;

            case 1:
                DropdownTextView spinner = (DropdownTextView) owner;
                Object item;
                // A negative position means no real row was clicked. The popup's current selection
                // is used instead, or null if the popup is hidden.
                if (position < 0) {
                    ListPopup current = spinner.popup;
                    item = !current.popupWindow.isShowing() ? null : current.listView.getSelectedItem();
                } else {
                    item = spinner.getAdapter().getItem(position);
                }
                DropdownTextView.updateText(spinner, item);
                AdapterView.OnItemClickListener listener = spinner.getOnItemClickListener();
                ListPopup listPopup = spinner.popup;

                if (listener != null) {
                    // When the view or position is missing, the popup's current selection is
                    // passed on. If the popup is hidden, the values are null, -1 and
                    // Long.MIN_VALUE.
                    if (v == null || position < 0) {
                        v = !listPopup.popupWindow.isShowing() ? null : listPopup.listView.getSelectedView();
                        position = !listPopup.popupWindow.isShowing() ? -1 : listPopup.listView.getSelectedItemPosition();
                        id = !listPopup.popupWindow.isShowing() ? Long.MIN_VALUE : listPopup.listView.getSelectedItemId();
                    }
                    listener.onItemClick(listPopup.listView, v, position, id);
                }
                // The popup is dismissed whether or not a listener exists.
                listPopup.dismiss();
                break;

            default:
                // SearchView item click
                ((SearchView) owner).p(position);
                break;
        }
    }
}
