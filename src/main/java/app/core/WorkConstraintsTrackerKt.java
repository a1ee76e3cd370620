/*
 * Starts constraint tracking for a work spec on a coroutine scope built from the given dispatcher
 * and a fresh job. The static block builds the logger tag and checks that it is non-null.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;

public abstract class WorkConstraintsTrackerKt {

    public static final int ZERO_INDEX;

    static {
        ZERO_INDEX = 0;
        String tag = Logger.tagWithPrefix("WorkConstraintsTracker");
        Checks.checkExpressionNotNull(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
    }

    public static final TrackingJob startTracking(ControllerBase controllerBase, WorkSpec workSpec, Dispatcher dispatcher, ConstraintsListener listener) {
        Checks.checkParameterNotNull(controllerBase, "<this>");
        Checks.checkParameterNotNull(dispatcher, "dispatcher");
        Checks.checkParameterNotNull(listener, "listener");
        // The job is combined into the launch scope and returned, so the caller holds the handle
        // of the TrackingTask running under it.
        TrackingJob job = Checks.newJob();
        Checks.launch(CollectionUtil.createScope(Checks.plus(dispatcher, job)), new TrackingTask(controllerBase, workSpec, listener, null));
        return job;
    }
}
