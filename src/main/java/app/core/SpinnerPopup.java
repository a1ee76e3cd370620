/*
 * Shows a spinner's choices in an alert dialog instead of a drop-down list. setAdapter and setHint
 * store the adapter and title. showWithOffsets builds the dialog from them with the current
 * selection checked, and onClick pushes the chosen position back to the SpinnerView and closes the
 * dialog. The dialog field is set only between a show and a dismiss. Offset, background and
 * prompt-position setters do nothing, and their getters report zero or null.
 */
package app.core;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

public final class SpinnerPopup implements ListPopup, DialogInterface.OnClickListener
{
    public ListAdapter adapter;
    public final SpinnerView anchor;
    public ConnectionDialog dialog;
    public CharSequence title;

    public SpinnerPopup(final SpinnerView spinnerView) {
        this.anchor = spinnerView;
    }

    @Override
    public final boolean isShowing() {
        final ConnectionDialog dialog = this.dialog;
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    @Override
    public final void setHorizontalOffset(final int n) {
    }

    @Override
    public final int getHorizontalOffset() {
        return 0;
    }

    @Override
    public final void dismiss() {
        final ConnectionDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes isShowing report false and lets a later show build a fresh
            // dialog.
            this.dialog = null;
        }
    }

    @Override
    public final void showWithOffsets(final int n, final int n2) {
        // With no adapter there is nothing to list, so no dialog is built.
        if (this.adapter == null) {
            return;
        }
        final SpinnerView anchor = this.anchor;
        final ActivityStep popupContext = new ActivityStep(anchor.getPopupContext());
        final CharSequence title = this.title;
        final AlertParams params = (AlertParams) popupContext.params;
        // A null title leaves the builder's own title setting untouched.
        if (title != null) {
            params.title = title;
        }
        final ListAdapter adapter = this.adapter;
        final int selectedItemPosition = anchor.getSelectedItemPosition();
        params.adapter = adapter;
        // Item clicks come back to this popup's onClick, which applies the selection.
        params.onClickListener = this;
        params.checkedItem = selectedItemPosition;
        params.checked = true;
        final ConnectionDialog create = popupContext.create();
        final AlertController$RecycleListView listView = (this.dialog = create).controller.listView;
        // The two offsets are passed to SpinnerMetrics for the list view before the dialog is
        // shown.
        SpinnerMetrics.setWidth(listView, n);
        SpinnerMetrics.setHeight(listView, n2);
        create.show();
    }

    @Override
    public final int getVerticalOffset() {
        return 0;
    }

    @Override
    public final Drawable getBackground() {
        return null;
    }

    @Override
    public final CharSequence getHint() {
        return this.title;
    }

    @Override
    public final void setBackground(final Drawable drawable) {
    }

    @Override
    public final void setHint(final CharSequence o) {
        this.title = o;
    }

    @Override
    public final void setVerticalOffset(final int n) {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final SpinnerView anchor = this.anchor;
        anchor.setSelection(n);
        // setSelection always runs, while performItemClick runs only when the spinner has an item
        // click listener.
        if (anchor.getOnItemClickListener() != null) {
            anchor.performItemClick(null, n, this.adapter.getItemId(n));
        }
        this.dismiss();
    }

    @Override
    public final void setAdapter(final ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void setPromptPosition(final int n) {
    }
}
