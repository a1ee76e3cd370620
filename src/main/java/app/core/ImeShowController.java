/*
 * Shows the soft keyboard by choosing an insets controller, trying the assigned one first and then
 * the view's own. Both public fields are left unset by the constructor, so callers assign them
 * before calling show().
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class ImeShowController extends ControllerBase {
    public View view;
    public WindowInsetsController controller;

    // Shows the soft keyboard through the insets controller, falling back to the base implementation.
    @Override
    public void show() {
        View view = this.view;
        if(view != null && Build.VERSION.SDK_INT < 33) {
            Object service = view.getContext().getSystemService("input_method");
            ((InputMethodManager)service).isActive();
        }

        // An explicitly assigned controller wins; otherwise the view's insets controller is
        // fetched, and that lookup can also yield null.
        WindowInsetsController controller = this.controller;
        if(controller == null) {
            View view2 = this.view;
            if(view2 != null) {
                controller = view2.getWindowInsetsController();
            } else {
                controller = null;
            }
        }

        // WindowInsets.Type.ime() limits the request to the keyboard inset alone.
        if(controller != null) {
            controller.show(WindowInsets.Type.ime());
        } else {
            super.show();
        }
    }

    public ImeShowController(Object target) {
        super(target);
    }
}
