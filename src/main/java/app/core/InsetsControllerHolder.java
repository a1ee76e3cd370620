/*
 * Chooses and holds a window-insets controller implementation. On API 30 and above it wraps the
 * window's WindowInsetsController and records the window. On API 26 to 29 it uses
 * Api26InsetsController, and below 26 the legacy implementation, all sharing one ControllerBase
 * built from the view.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsControllerHolder {
    public final BytesParser impl;

    public InsetsControllerHolder(WindowInsetsController windowInsetsController) {
        // Here the given controller is used directly: an ImeShowController pointing at it is wired
        // into the ControllerBase, and no window is recorded.
        ControllerBase controllerBase = new ControllerBase();
        ImeShowController imeController = new ImeShowController(null);
        imeController.controller = windowInsetsController;
        controllerBase.showController = imeController;
        this.impl = new InsetsControllerImpl(windowInsetsController, controllerBase);
    }

    public InsetsControllerHolder(Window window, View view) {
        ControllerBase controllerBase = new ControllerBase(view);
        InsetsControllerImpl controllerImpl;
        if (Build.VERSION.SDK_INT >= 30) {
            controllerImpl = new InsetsControllerImpl(window.getInsetsController(), controllerBase);
            controllerImpl.window = window;
            this.impl = controllerImpl;
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.impl = new Api26InsetsController(window, controllerBase);
        } else {
            this.impl = new InsetsControllerLegacy(window, controllerBase);
        }
    }
}
