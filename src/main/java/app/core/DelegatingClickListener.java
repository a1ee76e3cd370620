/*
 * Forwards a click to the listener of a TutorialOverlay: action 0 calls onPrimaryClick and any
 * other value calls onSecondaryClick.
 */
package app.core;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
   public final int action;
   public final TutorialOverlay target;

   public DelegatingClickListener(TutorialOverlay target, int action) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      TutorialListener listener;
      switch(this.action) {
      case 0:
         // The listener is read at click time, so a null listener makes the click do nothing.
         listener = this.target.listener;
         if(listener != null) {
            listener.onPrimaryClick();
         }
         break;
      default:
         listener = this.target.listener;
         if(listener != null) {
            listener.onSecondaryClick();
         }
      }

   }
}
