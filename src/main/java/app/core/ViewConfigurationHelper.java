/*
 * Static pass-throughs to ViewConfiguration for the scaled hover slop and for whether menu
 * shortcuts show when a keyboard is present.
 */
package app.core;

import android.view.ViewConfiguration;

public abstract class ViewConfigurationHelper {
   public static int getHoverSlop(ViewConfiguration configuration) {
      return configuration.getScaledHoverSlop();
   }

   public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration) {
      return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
   }
}
