/*
 * Switches light status and navigation bars through two paths at once. One path is the legacy
 * system-UI visibility flags on the decor view, used only when a Window has been set. The other is
 * the platform WindowInsetsController, reached through WindowInsetsControllerHelper. The window
 * field is public and starts null, so until a caller sets it, only the controller path runs.
 * Showing the system bars first asks the callbacks' owner to prepare.
 */
package app.core;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Insets controller that forwards to a platform {@link WindowInsetsController}.
 */
public final class InsetsControllerImpl extends BytesParser {
  public final WindowInsetsController insetsController;
  public final ControllerBase callbacks;
  public Window window;

  public InsetsControllerImpl(
      WindowInsetsController insetsController,
      ControllerBase callbacks) {
    this.insetsController = insetsController;
    this.callbacks = callbacks;
  }

  @Override
  public final void setLightStatusBars(final boolean light) {
    final Window window = this.window;
    if (light) {
      if (window != null) {
        final View decorView = window.getDecorView();
        final int systemUiVisibility = decorView.getSystemUiVisibility();
        // OR sets bit 8192 and leaves all other flags as they were.
        decorView.setSystemUiVisibility(systemUiVisibility | 8192);
      }
      WindowInsetsControllerHelper.applyLightStatusBars(insetsController);
    } else {
      if (window != null) {
        final View decorView2 = window.getDecorView();
        final int systemUiVisibility2 = decorView2.getSystemUiVisibility();
        // AND with the complement clears only bit 8192 and keeps every other flag, mirroring the
        // set branch.
        decorView2.setSystemUiVisibility(systemUiVisibility2 & ~8192);
      }
      WindowInsetsControllerHelper.clearLightStatusBars(insetsController);
    }
  }

  @Override
  public final void setLightNavigationBars(final boolean light) {
    final Window window = this.window;
    if (light) {
      if (window != null) {
        final View decorView = window.getDecorView();
        final int systemUiVisibility = decorView.getSystemUiVisibility();
        // Same pattern with bit 16: OR sets it here, the AND in the else branch clears it, and
        // other flags are kept.
        decorView.setSystemUiVisibility(systemUiVisibility | 16);
      }
      WindowInsetsControllerHelper.applyLightNavigationBars(insetsController);
    } else {
      if (window != null) {
        final View decorView2 = window.getDecorView();
        final int systemUiVisibility2 = decorView2.getSystemUiVisibility();
        decorView2.setSystemUiVisibility(systemUiVisibility2 & ~16);
      }
      WindowInsetsControllerHelper.clearLightNavigationBars(insetsController);
    }
  }

  @Override
  public final void showSystemBars() {
    // callbacks.owner must itself be a ControllerBase, or the cast throws ClassCastException
    // before anything is shown.
    final ControllerBase ownerController = (ControllerBase) this.callbacks.owner;
    ownerController.prepareForShow();
    insetsController.show(0);
  }
}
