/*
 * Turns AlertParams into a ConnectionDialog. Each setter writes to params and returns this so
 * calls can be chained. create applies only the fields that are set, and show is create followed
 * by show.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Builds a {@link ConnectionDialog} (an appcompat AlertDialog) from its {@link AlertParams}. */
public class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertDialogBuilder setTitle(int titleRes) {
        // Resolves the resource text through the params' context at the time of the call.
        params.title = params.context.getText(titleRes);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(params.context.getText(textRes), listener);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeButtonText = text;
        params.negativeButtonListener = listener;
        return this;
    }

    public ConnectionDialog create() {
        AlertParams p = params;
        ConnectionDialog dialog = new ConnectionDialog(p.context);
        // A custom title view takes the place of the plain title when both are set.
        if (p.customTitleView != null) {
            dialog.setCustomTitle(p.customTitleView);
        } else if (p.title != null) {
            dialog.setTitle(p.title);
        }
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        // A list, built from items or from the adapter, takes precedence over a custom view. It is
        // also kept in dialog.listView.
        if (p.items != null || p.adapter != null) {
            dialog.listView = createList(dialog);
            dialog.setView(dialog.listView);
        } else if (p.view != null) {
            dialog.setView(p.view);
        }
        // A button is added only when its text is non-null. A null listener is passed on as it is.
        if (p.positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
        }
        if (p.secondaryButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, p.secondaryButtonText, p.secondaryButtonListener);
        }
        dialog.setCancelable(p.cancelable);
        // Touch-outside cancel is switched on only for a cancelable dialog. A non-cancelable one
        // cannot be dismissed by back or by an outside tap.
        if (p.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        if (p.onDismissListener != null) {
            dialog.setOnDismissListener(p.onDismissListener);
        }
        return dialog;
    }

    public ConnectionDialog show() {
        ConnectionDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /** The item list: a plain list dismisses on click, a single-choice list keeps the dialog open. */
    private ListView createList(ConnectionDialog dialog) {
        AlertParams p = params;
        ListView list = new ListView(p.context);
        // Single-choice rows get radio buttons, and plain rows get one text line each.
        int row = p.isSingleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        // items win over the adapter when both are set. Items are wrapped in an ArrayAdapter with
        // the chosen row layout.
        list.setAdapter(p.items != null ? new ArrayAdapter<>(p.context, row, p.items) : p.adapter);
        if (p.isSingleChoice) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The default checkedItem of -1 leaves nothing checked. Any other value is checked and
            // scrolled into view.
            if (p.checkedItem >= 0) {
                list.setItemChecked(p.checkedItem, true);
                list.setSelection(p.checkedItem);
            }
        }
        list.setOnItemClickListener((parent, v, position, id) -> {
            if (p.onClickListener != null) {
                // The clicked position is passed on as the which argument.
                p.onClickListener.onClick(dialog, position);
            }
            // A single-choice list stays open so the choice can change. A plain list dismisses on
            // each tap.
            if (!p.isSingleChoice) {
                dialog.dismiss();
            }
        });
        return list;
    }
}
