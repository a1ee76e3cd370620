/*
 * A Runnable that performs one of many small jobs, chosen by the type code given at construction.
 * target and payload are plain Objects, cast inside each case, so the caller must pass objects
 * that match the chosen type. The jobs include menu popup display, activity stop by reflection,
 * font delivery, work scheduling, a limited dispatcher loop, serial executor chaining, drag
 * settling, worker future chaining and task result callbacks. The SwipeDismissBehavior constructor
 * always selects type 9. Type 6 changes payload as it runs, and types 6 and 9 can put this same
 * instance back on a queue.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.work.Worker;
import androidx.work.impl.model.WorkSpec;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.WeakHashMap;

public final class TaskRunnable3 implements Runnable {
    public final int type;
    public final Object target;
    public Object payload;

    public TaskRunnable3(Object instance, int type, Object data) {
        this.type = type;
        this.target = instance;
        this.payload = data;
    }

    /**
     * The trailing boolean is ignored; it only gives this constructor a different signature from
     * the one above.
     */
    public TaskRunnable3(Object data, Object instance, int type, boolean ignored) {
        this.type = type;
        this.payload = data;
        this.target = instance;
    }

    public TaskRunnable3(SwipeDismissBehavior swipeDismissBehavior, View view, boolean z) {
        this.type = 9;
        this.target = swipeDismissBehavior;
        this.payload = view;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Type 0 tells the menu callback first, then shows the overflow popup only while
                // the menu view is attached to a window.
                MenuPresenter mp = (MenuPresenter) this.target;
                MenuModel menu = mp.menu;
                if (menu != null) {
                    MenuModelCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                Object menuView = mp.menuView;
                if (menuView != null && ((View) menuView).getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.payload;
                    // A popup that is already showing is just recorded. A hidden popup is shown
                    // only if it has an anchor; otherwise it is not recorded.
                    if (popup.isShowing()) {
                        mp.overflowPopup = popup;
                    } else if (popup.anchorView != null) {
                        popup.showPopup(0, 0, false, false);
                        mp.overflowPopup = popup;
                    }
                }
                // Clearing the pending runnable marks this post as done, even if no popup was
                // shown.
                mp.pendingOverflowRunnable = null;
                return;
            case 1:
                ActivityLifecycleWatcher obj = (ActivityLifecycleWatcher) this.payload;
                obj.watchedObject = this.target;
                return;
            case 2:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((ActivityLifecycleWatcher) this.target);
                return;
            case 3:
                // Type 3 calls the stop method by reflection, preferring the variant that takes a
                // reason string and falling back to the two-argument one.
                try {
                    Method method = ActivityRecreatorCompat.performStopMethod;
                    Object obj2 = this.target;
                    Object obj3 = this.payload;
                    if (method != null) {
                        method.invoke(obj3, obj2, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        ActivityRecreatorCompat.performStopLegacyMethod.invoke(obj3, obj2, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Every other failure, including subclasses, is swallowed.
                    if (e.getClass() == RuntimeException.class) {
                        String message = e.getMessage();
                        if (message != null && message.startsWith("Unable to stop")) {
                            throw e;
                        }
                    }
                } catch (Throwable unused) {
                }
                return;
            case 4:
                Object controller = this.payload;
                FontCallbackAdapter adapter = (FontCallbackAdapter) controller;
                // A null adapter means nobody is waiting for the font, so the typeface is dropped.
                if (adapter != null) {
                    adapter.onFontRetrieved((Typeface) this.target);
                }
                return;
            case 5:
                Logger logger = Logger.get();
                String i2 = WorkScheduler.TAG;
                Object obj4 = this.payload;
                // Type 5 wraps the single WorkSpec in a one-element array for the scheduler's
                // delegate.
                String workSpecId = ((WorkSpec) obj4).id;
                WorkSpec[] arr = {(WorkSpec) obj4};
                logger.getClass();
                WorkScheduler scheduler = (WorkScheduler) this.target;
                scheduler.delegate.schedule(arr);
                return;
            case 6:
                LimitedDispatcher limitedDispatcher = (LimitedDispatcher) this.target;
                int i3 = 0;
                // Type 6 runs tasks one after another on this thread. Each throwable goes to the
                // coroutine handler, so one failing task does not stop the loop.
                while (true) {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable th) {
                        FontCallbackAdapter.handleCoroutineException(EmptyContext.INSTANCE, th);
                    }
                    Runnable takeNextTask = limitedDispatcher.takeNextTask();
                    if (takeNextTask != null) {
                        this.payload = takeNextTask;
                        // The count is local, so a re-dispatched run starts again from zero. When
                        // no dispatch is needed, every task after the 16th repeats the check.
                        i3++;
                        // Yield the thread back to the dispatcher after a batch of 16 tasks
                        if (i3 >= 16) {
                            Dispatcher dispatcher = limitedDispatcher.dispatcher;
                            if (dispatcher.isDispatchNeeded()) {
                                dispatcher.dispatch(limitedDispatcher, this);
                                return;
                            }
                        }
                    } else {
                        // An empty queue ends the loop.
                        return;
                    }
                }
            case 7:
                ((ResultConsumer) this.payload).accept(this.target);
                return;
            case 8:
                // Type 8 runs the task, and the finally block advances the serial executor under
                // its lock even when the task throws, so the queue never stalls.
                try {
                    ((Runnable) this.target).run();
                    return;
                } finally {
                    SerialExecutor serialExecutor = (SerialExecutor) this.payload;
                    synchronized (serialExecutor.lock) {
                        serialExecutor.runNext();
                    }
                }
            case 9:
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
                SheetController sheetController = swipeDismissBehavior.viewDragHelper;
                // Type 9 posts itself again on the next animation frame while the drag helper is
                // still settling, and stops once it settles or the helper is missing.
                if (sheetController != null && sheetController.continueSettling()) {
                    WeakHashMap weakHashMap = ContentPerformer.viewStates;
                    ((View) this.payload).postOnAnimation(this);
                    return;
                }
                return;
            case 10:
                scheduleWorkSpec();
                return;
            case 11:
                RequestHolder requestHolder = (RequestHolder) this.target;
                ResultFuture resultFuture = requestHolder.future;
                // Type 11 does nothing if the outer future was already cancelled.
                if (!(resultFuture.value instanceof CancelState)) {
                    try {
                        ForegroundInfo foregroundInfo = (ForegroundInfo) ((ResultFuture) this.payload).get();
                        // A worker marked important must supply ForegroundInfo; a null fails the
                        // outer future through the catch block below.
                        if (foregroundInfo == null) {
                            String message = "Worker was marked important (" + requestHolder.workSpec.workerClassName
                                    + ") but did not provide ForegroundInfo";
                            throw new IllegalStateException(message);
                        }
                        Logger logger2 = Logger.get();
                        String i4 = RequestHolder.TAG;
                        String workerName = requestHolder.workSpec.workerClassName;
                        logger2.getClass();
                        ForegroundStateUpdater updater = requestHolder.foregroundUpdater;
                        Context context = requestHolder.context;
                        UUID id_uuid = requestHolder.worker.c.a;
                        WorkSpecUpdater workSpecUpdater = (WorkSpecUpdater) updater;
                        workSpecUpdater.getClass();
                        ResultFuture temp = new ResultFuture();
                        // The update runs on the task executor, and the outer future is chained to
                        // the temporary future, so it completes when that update completes.
                        ForegroundUpdateTask task = new ForegroundUpdateTask(workSpecUpdater, temp, id_uuid, foregroundInfo, context);
                        workSpecUpdater.taskExecutor.executeTask(task);
                        resultFuture.setFuture(temp);
                    } catch (Throwable th2) {
                        resultFuture.setException(th2);
                    }
                }
                return;
            case 12:
                // Type 12 always fails the payload future, because a plain Worker gives no
                // foreground info for expedited work.
                try {
                    ((Worker) this.target).getClass();
                    throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
                } catch (Throwable th3) {
                    ((ResultFuture) this.payload).setException(th3);
                    return;
                }
            case 13:
                // Type 13 waits for the payload future, then starts the worker and chains its
                // future into the result. A failure in either step sets the exception instead.
                if (!(((FutureHolder) this.target).resultFuture.value instanceof CancelState)) {
                    try {
                        ((ExecutableFuture) this.payload).get();
                        Logger logger3 = Logger.get();
                        String i5 = FutureHolder.TAG;
                        String workerName2 = ((FutureHolder) this.target).workSpec.workerClassName;
                        logger3.getClass();
                        FutureHolder futureHolder = (FutureHolder) this.target;
                        futureHolder.resultFuture.setFuture(futureHolder.worker.startWork());
                        return;
                    } catch (Throwable th4) {
                        ((FutureHolder) this.target).resultFuture.setException(th4);
                        return;
                    }
                }
                return;
            case 14:
                notifyFailure();
                return;
            default:
                // Any type not listed above, including negative values, delivers the task's result
                // to the success listener, but only if one is still registered under the lock.
                synchronized (((ListenerHolder) this.target).lock) {
                    TaskSuccessListener listener = (TaskSuccessListener) ((ListenerHolder) this.target).listener;
                    if (listener != null) {
                        listener.onResult(((TaskHandle) this.payload).getResult());
                    }
                }
                return;
        }
    }

    /**
     * Looks up the running work's spec under the processor lock, then releases that lock before
     * taking the dispatcher's lock. Only specs with constraints are recorded, and a tracking job
     * is started for each. Both maps are keyed by the same resolved id.
     */
    private final void scheduleWorkSpec() {
        WorkSpec workSpec;
        ForegroundDispatcher owner = (ForegroundDispatcher) this.target;
        String str = (String) this.payload;
        WorkProcessor processor = owner.workManager.processor;
        synchronized (processor.lock) {
            FutureHolder runtimeFuture = processor.getWorkerWrapper(str);
            if (runtimeFuture != null) {
                workSpec = runtimeFuture.workSpec;
            } else {
                workSpec = null;
            }
        }
        if (workSpec != null && workSpec.hasConstraints()) {
            synchronized (((ForegroundDispatcher) this.target).lock) {
                ((ForegroundDispatcher) this.target).workSpecsById.put(IdResolver.resolve(workSpec), workSpec);
                ForegroundDispatcher owner2 = (ForegroundDispatcher) this.target;
                JobHandle job = ConstraintsTracking.listen(owner2.constraintsTracker, workSpec, (Dispatcher) owner2.taskExecutor.insertAdapter, owner2);
                ((ForegroundDispatcher) this.target).trackedJobs.put(IdResolver.resolve(workSpec), job);
            }
        }
    }

    /**
     * Reads the task's exception under the task's own lock while still holding the listener lock.
     * A null exception throws instead of reaching onFailure, and a missing listener skips the
     * callback entirely.
     */
    private final void notifyFailure() {
        synchronized (((ListenerHolder) this.target).lock) {
            UpdateCheckListener listener = (UpdateCheckListener) ((ListenerHolder) this.target).listener;
            if (listener != null) {
                TaskHandle task = (TaskHandle) this.payload;
                Exception exception;
                synchronized (task.lock) {
                    exception = (Exception) task.exception;
                }
                if (exception == null) {
                    throw new NullPointerException("null reference");
                }
                listener.onFailure(exception);
            }
        }
    }
}
