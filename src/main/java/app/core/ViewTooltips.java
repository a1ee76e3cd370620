/*
 * Sets a view's tooltip text through one static call.
 */
package app.core;

import android.view.View;

public abstract class ViewTooltips {

    public static void setTooltip(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }
}
