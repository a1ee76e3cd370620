package app.core;

import android.window.OnBackInvokedDispatcher;

public final class BackDispatcherObserver implements LifecycleObserver {
    public final androidx.activity.a_2 dispatcher;
    public final ActivityHolder owner;

    public BackDispatcherObserver(androidx.activity.a_2 dispatcher, ActivityHolder activityHolder) {
        this.dispatcher = dispatcher;
        this.owner = activityHolder;
    }

    @Override // androidx.lifecycle.LifecycleObserver
    public final void onStateChanged(CollectionMarker collectionMarker, LifecycleEvent lifecycleEvent) {
        androidx.activity.a_2 dispatcher = this.dispatcher;
        Checks.requireNotNull(dispatcher, "$dispatcher");
        ActivityHolder activityHolder = this.owner;
        Checks.requireNotNull(activityHolder, "this$0");
        // Only ON_CREATE is handled. Other lifecycle events leave the dispatcher untouched.
        if (lifecycleEvent == LifecycleEvent.ON_CREATE) {
            // The invoker comes from the owner and must be stored before d is called.
            OnBackInvokedDispatcher invoker = BackDispatchHelper.helper.createDispatcher(activityHolder);
            Checks.requireNotNull(invoker, "invoker");
            dispatcher.e = invoker;
            dispatcher.d(dispatcher.g);
        }
    }
}
