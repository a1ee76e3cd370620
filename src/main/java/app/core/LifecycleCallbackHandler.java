/*
 * One lifecycle observer serving three kinds of target. Kind 0 cancels pending input events on an
 * activity's decor view at ON_STOP. Kind 1 releases an activity holder's state at ON_DESTROY. Any
 * other kind lets a saved-state registry save only between ON_START and ON_STOP. All other events
 * are ignored.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public final class LifecycleCallbackHandler implements LifecycleEventListener {
    public final int kind;
    public final Object target;

    public LifecycleCallbackHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(CollectionMarker source, LifecycleEvent event) {
        switch (kind) {
            case 0:
                Activity activity = (ActivityHolder) target;
                BaseUiHelper.checkNotNull(activity, "this$0");
                if (event == LifecycleEvent.ON_STOP) {
                    Window window = activity.getWindow();
                    // peekDecorView returns null when no decor exists yet, so stopping never
                    // forces one to be created.
                    View decorView = window != null ? window.peekDecorView() : null;
                    if (decorView != null) {
                        decorView.cancelPendingInputEvents();
                    }
                }
                break;
            case 1:
                ActivityHolder holder = (ActivityHolder) target;
                BaseUiHelper.checkNotNull(holder, "this$0");
                if (event == LifecycleEvent.ON_DESTROY) {
                    holder.contextHelper.context = null;
                    // ViewModels are cleared only on a real destroy. During a configuration change
                    // the store is kept, so the recreated activity receives the same instances.
                    if (!holder.isChangingConfigurations()) {
                        holder.getViewModelStore().clear();
                    }
                    DrawFrameExecutor executor = holder.drawExecutor;
                    Activity drawActivity = executor.activity;
                    // Removes the executor both as a posted runnable and as a draw listener, so
                    // neither can run after the activity is destroyed.
                    drawActivity.getWindow().getDecorView().removeCallbacks(executor);
                    drawActivity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(executor);
                }
                break;
            default:
                SavedStateRegistry registry = (SavedStateRegistry) target;
                BaseUiHelper.checkNotNull(registry, "this$0");
                if (event == LifecycleEvent.ON_START) {
                    registry.savingAllowed = true;
                } else if (event == LifecycleEvent.ON_STOP) {
                    registry.savingAllowed = false;
                }
                break;
        }
    }
}
