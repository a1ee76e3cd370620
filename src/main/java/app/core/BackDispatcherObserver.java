/*
 * Lifecycle observer that, when the observed lifecycle reaches ON_CREATE, hands the owning
 * activity's platform back-invocation dispatcher to an OnBackPressedDispatcher. Both fields are
 * fixed by the constructor and checked non-null again on every event, before the event type is
 * looked at.
 */
package app.core;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class BackDispatcherObserver implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final ComponentActivity owner;

    public BackDispatcherObserver(OnBackPressedDispatcher dispatcher, ComponentActivity activityHolder) {
        this.dispatcher = dispatcher;
        this.owner = activityHolder;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner collectionMarker, Lifecycle.Event lifecycleEvent) {
        OnBackPressedDispatcher dispatcher = this.dispatcher;
        Checks.checkNotNull(dispatcher, "$dispatcher");
        ComponentActivity activityHolder = this.owner;
        Checks.checkNotNull(activityHolder, "this$0");
        // Only ON_CREATE does anything, and the LifecycleOwner argument is ignored, so the
        // activity always comes from the field rather than from the event source.
        if (lifecycleEvent == Lifecycle.Event.ON_CREATE) {
            // The invoker comes from the owner; setting it also registers the back callback state.
            OnBackInvokedDispatcher invoker = activityHolder.getOnBackInvokedDispatcher();
            Checks.checkNotNull(invoker, "invoker");
            dispatcher.setOnBackInvokedDispatcher(invoker);
        }
    }
}
