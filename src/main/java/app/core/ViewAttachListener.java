/*
 * One attach-state listener whose mode picks the target's class and reaction. Mode 0 (on detach)
 * and any mode above 2 (on detach) remove a popup's global layout listener and then unregister
 * this listener. Mode 1 adds a touch-exploration listener to an EndIconLayout's accessibility
 * manager on attach and removes one on detach. Mode 2, on attach, unregisters itself and requests
 * window insets for the target view.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import java.util.WeakHashMap;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final Object target;
    /**
     * Fixes the branch and the class that target is cast to in both callbacks.
     */
    public final int mode;

    public ViewAttachListener(int mode, Object obj) {
        this.mode = mode;
        this.target = obj;
    }

    private final void ignoreAttach(View view) {
    }

    private final void ignoreDetach(View view) {
    }

    private final void ignoreDetachAlt(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                break;
            case 2:
                View attachedView = (View) this.target;
                // Removing itself first means insets are requested only on the first attach.
                attachedView.removeOnAttachStateChangeListener(this);
                WeakHashMap views = ViewCompatBase.viewMap;
                ViewCompatHelper2.requestApplyInsets(attachedView);
                return;
            default:
                return;
        }
        // Reached only in mode 1.
        EndIconLayout layout = (EndIconLayout) this.target;
        if (layout.touchExplorationHandler != null) {
            AccessibilityManager accessibilityManager = layout.accessibilityManager;
            if (accessibilityManager != null) {
                WeakHashMap views = ViewCompatBase.viewMap;
                // Registers only while the handler and the accessibility manager both exist and
                // the layout is attached.
                if (layout.isAttachedToWindow()) {
                    MultiTargetHandler multiTargetHandler = layout.touchExplorationHandler;
                    accessibilityManager.addTouchExplorationStateChangeListener(new TouchExplorationListener(multiTargetHandler));
                }
            }
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.mode) {
            case 0:
                CascadingPopup cascadingPopup = (CascadingPopup) this.target;
                ViewTreeObserver viewTreeObserver = cascadingPopup.treeObserver;
                if (viewTreeObserver != null) {
                    // A dead ViewTreeObserver throws IllegalStateException on use, so it is
                    // swapped for the view's current observer before the layout listener is
                    // removed.
                    if (!viewTreeObserver.isAlive()) {
                        cascadingPopup.treeObserver = view.getViewTreeObserver();
                    }
                    cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.layoutListener);
                }
                // Unregistering makes this cleanup run on the first detach only.
                view.removeOnAttachStateChangeListener(this);
                return;
            case 1:
                EndIconLayout layout = (EndIconLayout) this.target;
                MultiTargetHandler multiTargetHandler = layout.touchExplorationHandler;
                if (multiTargetHandler != null) {
                    AccessibilityManager accessibilityManager = layout.accessibilityManager;
                    if (accessibilityManager != null) {
                        // Removal passes a new wrapper built from the same handler that was used
                        // at registration.
                        accessibilityManager.removeTouchExplorationStateChangeListener(new TouchExplorationListener(multiTargetHandler));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                return;
            default:
                SimplePopup simplePopup = (SimplePopup) this.target;
                ViewTreeObserver observer = simplePopup.treeObserver;
                if (observer != null) {
                    if (!observer.isAlive()) {
                        simplePopup.treeObserver = view.getViewTreeObserver();
                    }
                    simplePopup.treeObserver.removeGlobalOnLayoutListener(simplePopup.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
        }
    }
}
