/*
 * Styles the system bars for a window drawn behind them. It calls WindowHelper.setDecorFits with
 * false, then colours the status bar from the forced flag and the navigation bar with its dark
 * colour. It picks an insets controller by API level to set the status-bar icon appearance.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemBarStyler extends PermissionUtils {

    @Override
    public void applyStyles(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarForced, boolean navigationBarForced) {
        BytesParser impl26InsetsController;
        Checks.requireNotNull(statusBarStyle, "statusBarStyle");
        Checks.requireNotNull(navigationBarStyle, "navigationBarStyle");
        Checks.requireNotNull(window, "window");
        Checks.requireNotNull(view, "view");
        WindowHelper.setDecorFits(window, false);
        // Colour and icon appearance stay paired: forced gives darkColor with light icons turned
        // off, and unforced gives lightColor with them on.
        window.setStatusBarColor(statusBarForced ? statusBarStyle.darkColor : statusBarStyle.lightColor);
        window.setNavigationBarColor(navigationBarStyle.darkColor);
        ControllerBase controllerBase = new ControllerBase(view);
        // API 30 and up uses the window's own insets controller, 26 to 29 uses one implementation,
        // and older levels use a legacy one; all three are driven through the same BytesParser
        // type.
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsControllerImpl insetsControllerImpl = new InsetsControllerImpl(window.getInsetsController(), controllerBase);
            impl26InsetsController = insetsControllerImpl;
            insetsControllerImpl.window = window;
        } else if (Build.VERSION.SDK_INT >= 26) {
            impl26InsetsController = new Api26InsetsController(window, controllerBase);
        } else {
            impl26InsetsController = new InsetsControllerLegacy(window, controllerBase);
        }
        impl26InsetsController.setLightStatusBars(!statusBarForced);
    }
}
