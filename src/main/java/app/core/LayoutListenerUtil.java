/*
 * Static helper that detaches one global-layout listener from the given view tree observer.
 */
package app.core;

import android.view.ViewTreeObserver;

public abstract class LayoutListenerUtil {
  public static void removeLayoutListener(
      final ViewTreeObserver observer,
      final ViewTreeObserver.OnGlobalLayoutListener listener) {
    observer.removeOnGlobalLayoutListener(listener);
  }
}
