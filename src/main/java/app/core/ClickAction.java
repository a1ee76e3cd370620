package app.core;

import android.view.View;

/** Kind 5 closes a dialog (the close icon of the connection-mode dialog). Kind 7: a tap on the update banner checks again and starts the update. */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5:
                ((ConnectionDialog) target).dismiss();
                break;
            case 7:
                ((UpdatePrompt) target).checker.checkForUpdate();
                break;
        }
    }
}
