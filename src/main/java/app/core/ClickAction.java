package app.core;

import android.view.View;

/**
 * Kind 5 closes a dialog (the close icon of the connection-mode dialog). Kind 7: a tap on the
 * update banner starts the update the store reported (flexible where allowed), else checks again.
 */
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
            case 7: {
                UpdatePrompt prompt = (UpdatePrompt) target;
                UpdateInfo info = prompt.updateInfo;
                if (info != null) {
                    prompt.checker.startUpdateResolution(prompt.activity, info, info.has(0) ? 0 : 1);
                } else {
                    prompt.checker.checkForUpdate();
                }
                break;
            }
        }
    }
}
