package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

/** What AlertDialogBuilder puts into the dialog (appcompat's AlertController.AlertParams). */
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public View customTitleView;
    public CharSequence message;
    public View view;
    public CharSequence[] items;
    /** Rows of the list when there are no {@link #items}. */
    public ListAdapter adapter;
    /** Receives item clicks of {@link #items}. */
    public DialogInterface.OnClickListener onClickListener;
    public int checkedItem = -1;
    public boolean isSingleChoice;
    public boolean cancelable = true;
    public DialogInterface.OnDismissListener onDismissListener;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    /** The neutral button. */
    public CharSequence secondaryButtonText;
    public DialogInterface.OnClickListener secondaryButtonListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
