/*
 * A clickable text span that, when tapped, makes its accessibility node perform the stored action
 * id. It passes its span id in a Bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID so the handler can
 * tell which span was clicked.
 */
package app.core;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat owner;
    public final int actionId;

    public AccessibilityClickableSpan(int i, AccessibilityNodeInfoCompat owner, int actionId) {
        this.spanId = i;
        this.owner = owner;
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        owner.performAction(actionId, bundle);
    }
}
