/*
 * Runs one of many small jobs chosen by kind, and each job casts target to the type it needs, so
 * kind and target must be paired correctly or run() throws ClassCastException. Both constructors
 * only store kind and target; the String name is ignored. Several jobs clear a scheduled or
 * pending flag on their target before calling into it, so that call can set the flag again. The
 * font load and the bike log scan do their work on the calling thread and hand results back
 * through callbacks or runOnUiThread.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.provider.FontsContractCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.CoroutineWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.du.dtc.bike.activity.AddCardActivity;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.List;

public final class TaskRunner implements Runnable {
    /**
     * Selects the job in run(): values 0 to 25 each have their own case, and any other value falls
     * to the default vehicle-config timeout job.
     */
    public final int kind;
    /**
     * The object the job acts on. Each case casts it to a different type, and case 7 unwraps it
     * further through ActivityRef.target.
     */
    public final Object target;

    /**
     * Takes target first and kind last, unlike the (kind, target) constructor below; name is
     * accepted but never stored.
     */
    public TaskRunner(Object target, String name, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fetches a font, builds a Typeface and a metadata object from the mapped font file, and
     * reports the result or the failure to loader.callback while holding loader.lock. release() is
     * called after both the success and the failure report.
     */
    private final void loadEmojiFont() {
        FontMetadataLoader loader = (FontMetadataLoader) this.target;
        // With no callback registered there is no one to report to, so the method returns before
        // fetching, and release() is not called on this path.
        synchronized (loader.lock) {
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontsContractCompat.FontInfo font = loader.fetch();
            int resultCode = font.getResultCode();
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            // Any result code other than 0 becomes a RuntimeException carrying the code, which the
            // outer catch turns into onLoadFailed; for example, code 1 gives "fetchFonts result is
            // not OK. (1)".
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            BikeLogDaoImpl metadata;
            try {
                // The trace sections nest: the outer one covers the typeface and the mapping, and
                // the inner one covers the metadata parse. Each finally ends its own section, so
                // the sections stay balanced even when a step throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Typeface typeface = FontsContractCompat.buildTypeface(loader.context, null, new FontsContractCompat.FontInfo[]{font});
                MappedByteBuffer buffer = (MappedByteBuffer) TypefaceCompatUtil.mmap(loader.context, null, font.getUri());
                // Both the mapped buffer and the Typeface are required; if either is null, the
                // method takes the same failure path.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new BikeLogDaoImpl(typeface, MetadataTable.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // callback is read again under the lock because it may have been set to null while the
            // fetch ran; a null callback just skips the report.
            synchronized (loader.lock) {
                BikeHelper bikeHelper = loader.callback;
                if (bikeHelper != null) {
                    bikeHelper.onLoaded(metadata);
                }
            }
            loader.release();
        } catch (Throwable th) {
            synchronized (loader.lock) {
                BikeHelper bikeHelper = loader.callback;
                if (bikeHelper != null) {
                    bikeHelper.onLoadFailed(th);
                }
            }
            loader.release();
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Recreates the activity unless it is already finishing. API 28 and later call
            // recreate() directly; older levels try a reflective path first.
            case 0: {
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 28) {
                        Class<?> threadClass = ActivityRecreatorCompat.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class<?> threadClass = ActivityRecreatorCompat.activityThreadClass;
                        // API 26 and 27 need requestRelaunchMethod for the relaunch. Other levels
                        // below 28 call recreate() inside the same watcher setup.
                        boolean needsRelaunch = sdkInt == 26 || sdkInt == 27;
                        Method relaunchMethod = ActivityRecreatorCompat.requestRelaunchMethod;
                        // Any missing piece or failure of the reflective path ends in a plain recreate.
                        fallback: {
                            // The reflective path is tried only if the relaunch method is present
                            // when it is needed and at least one of the two performStop methods
                            // was found. Otherwise control drops to the plain recreate at the end.
                            if ((!needsRelaunch || relaunchMethod != null)
                                    && (ActivityRecreatorCompat.performStopLegacyMethod != null
                                            || ActivityRecreatorCompat.performStopMethod != null)) {
                                try {
                                    // token and the main thread object are read by reflection from
                                    // the activity; a null from either one ends in the plain
                                    // recreate.
                                    Object token = ActivityRecreatorCompat.tokenField.get(activity);
                                    if (token == null) {
                                        break fallback;
                                    }
                                    Object activityThread = ActivityRecreatorCompat.mainThreadField.get(activity);
                                    if (activityThread == null) {
                                        break fallback;
                                    }
                                    Application application = activity.getApplication();
                                    // The watcher is registered with the application before
                                    // anything is posted, and the post with kind 1 carries the
                                    // watcher and the token.
                                    ActivityLifecycleWatcher callbacks = new ActivityLifecycleWatcher(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    Handler mainHandler = ActivityRecreatorCompat.mainHandler;
                                    mainHandler.post(new TaskRunnable3(callbacks, token, 1, false));
                                    try {
                                        if (sdkInt != 26 && sdkInt != 27) {
                                            activity.recreate();
                                        } else {
                                            // Invokes the relaunch reflectively on the activity
                                            // thread with the token, a zero and fixed false or
                                            // null arguments.
                                            relaunchMethod.invoke(activityThread, token, null, null, Integer.valueOf(0),
                                                    Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        }
                                    } finally {
                                        // Posted in finally, so the kind 2 task with the
                                        // application and the watcher is queued even if recreate
                                        // or invoke throws.
                                        mainHandler.post(new TaskRunnable3(application, callbacks, 2, false));
                                    }
                                    // Returning here skips the plain recreate below.
                                    return;
                                } catch (Throwable th) {
                                    // Any Throwable from this block ends in the plain recreate
                                    // below.
                                    break fallback;
                                }
                            }
                        }
                        activity.recreate();
                    }
                }
                return;
            }
            case 1: {
                ((AddCardActivity) this.target).pollCardStatus();
                return;
            }
            // Clears scheduled first, then calls evaluate(). Cases 3, 4 and 22 use the same
            // clear-then-call order on their own flags.
            case 2: {
                CameraFocusManager safetyMonitor = ((AutoFocusListener) this.target).owner;
                safetyMonitor.scheduled = false;
                safetyMonitor.evaluate();
                return;
            }
            case 3: {
                DataObserver dataObserver = (DataObserver) this.target;
                dataObserver.scheduled = false;
                dataObserver.dispatchChange();
                return;
            }
            case 4: {
                SafetyMonitor freezeMonitorService = (SafetyMonitor) this.target;
                freezeMonitorService.flag = false;
                freezeMonitorService.markReset();
                return;
            }
            // Acts only while pendingNext is set. It clears speaking and pendingNext and then
            // calls playNext(), so playNext sees both flags false.
            case 5: {
                AlarmSpeaker alarmSpeaker = (AlarmSpeaker) this.target;
                if (alarmSpeaker.pendingNext) {
                    alarmSpeaker.speaking = false;
                    alarmSpeaker.pendingNext = false;
                    alarmSpeaker.playNext();
                }
                return;
            }
            // Unlike case 5, this clears pendingNext and calls playNext() without checking any
            // flag, and it leaves speaking untouched.
            case 6: {
                UtteranceListener utteranceListener = (UtteranceListener) this.target;
                utteranceListener.speaker.pendingNext = false;
                utteranceListener.speaker.playNext();
                return;
            }
            // Here target is an ActivityRef, and its target field holds the CameraPreview to
            // restart.
            case 7:
                CameraPreview.restartPreview((CameraPreview) ((ActivityRef) this.target).target);
                return;
            case 8:
                ((CarouselLayoutManager) this.target).e0();
                return;
            case 9:
                ((BottomSheetController) this.target).settle(true);
                return;
            // Runs pendingTask at most once per run and clears it only after the task returns; if
            // the task throws, it stays set.
            case 10: {
                DrawFrameExecutor drawFrameExecutor = (DrawFrameExecutor) this.target;
                Runnable runnable = drawFrameExecutor.pendingTask;
                if (runnable != null) {
                    runnable.run();
                    drawFrameExecutor.pendingTask = null;
                }
                return;
            }
            // Calls onBackPressed but swallows exactly two exceptions, matched by message: the
            // IllegalStateException raised after onSaveInstanceState, and the NullPointerException
            // about FragmentHostCallback.getHandler(). An exception of either type with any other
            // message is rethrown.
            case 11: {
                androidx.activity.ComponentActivity activityHolder = (androidx.activity.ComponentActivity) this.target;
                try {
                    activityHolder.onBackPressed();
                } catch (IllegalStateException e) {
                    if (!Checks.areEqual(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    if (!Checks.areEqual(e.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                return;
            }
            case 12:
                ConnectionDialog.onTimeout((ConnectionDialog) this.target);
                return;
            case 13: {
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                // Does nothing when the future is already cancelled. A missing or empty class
                // name, a delegate that cannot be created, or no WorkSpec for the id each set
                // a FAILURE result.
                if (!(constraintTrackingWorker.future.value instanceof CancelState)) {
                    String className = null;
                    // The delegate's class name comes from the input data under this key. A
                    // missing key or a non-String value leaves className null, which sets FAILURE
                    // below.
                    Object argument = constraintTrackingWorker.c.b.a_3.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                    if (argument instanceof String) {
                        className = (String) argument;
                    }
                    Logger.get();
                    if (className != null && className.length() != 0) {
                        Context context = constraintTrackingWorker.b;
                        WorkerParameters workerParameters = constraintTrackingWorker.c;
                        // The created worker is stored in delegate as part of the test, so it is
                        // already set when startWork is reached.
                        if ((constraintTrackingWorker.delegate = WorkerCreator.createWorker(context, className, workerParameters)) == null) {
                            Logger.get();
                            constraintTrackingWorker.future.set(new WorkResult(WorkResultType.FAILURE));
                        } else {
                            WorkManagerCore workManager = WorkManagerCore.getInstance(constraintTrackingWorker.b);
                            WorkSpecDao workSpecDao = workManager.workDatabase.workSpecDao();
                            // The WorkSpec is looked up by c.a converted to a string.
                            String id = constraintTrackingWorker.c.a.toString();
                            WorkSpec workSpec = workSpecDao.getWorkSpec(id);
                            if (workSpec == null) {
                                Logger.get();
                                constraintTrackingWorker.future.set(new WorkResult(WorkResultType.FAILURE));
                            } else {
                                BikeLogDaoImpl trackers = workManager.trackers;
                                ConstraintsTracker constraintsTracker = new ConstraintsTracker(trackers);
                                Dispatcher dispatcher = (Dispatcher) workManager.workTaskExecutor.insertAdapter;
                                // Starts listening for constraint changes on this WorkSpec with
                                // the worker as the receiver; the returned job is kept only so it
                                // can be cancelled.
                                JobHandle job = ConstraintsTracking.listen(constraintsTracker, workSpec, dispatcher, constraintTrackingWorker);
                                // Registers a kind 14 TaskRunner as a listener on the worker's
                                // future, and that task cancels the listening job created above.
                                constraintTrackingWorker.future.addListener(new TaskRunner(14, job), new DirectExecutor(1));
                                // The delegate starts only if every constraint is met right now;
                                // otherwise the future gets RETRY without starting it.
                                if (constraintsTracker.areAllConstraintsMet(workSpec)) {
                                    Logger.get();
                                    try {
                                        Worker delegate = constraintTrackingWorker.delegate;
                                        ExecutableFuture innerFuture = delegate.startWork();
                                        innerFuture.addListener(new ActivityMessage(constraintTrackingWorker, 16, innerFuture),
                                                constraintTrackingWorker.c.c);
                                    } catch (Throwable th) {
                                        // When startWork throws, h is read while holding g: true
                                        // sets RETRY, false sets FAILURE.
                                        Logger.get();
                                        synchronized (constraintTrackingWorker.g) {
                                            if (constraintTrackingWorker.h) {
                                                constraintTrackingWorker.future.set(new WorkResult(WorkResultType.RETRY));
                                            } else {
                                                constraintTrackingWorker.future.set(new WorkResult(WorkResultType.FAILURE));
                                            }
                                        }
                                    }
                                } else {
                                    Logger.get();
                                    constraintTrackingWorker.future.set(new WorkResult(WorkResultType.RETRY));
                                }
                            }
                        }
                    } else {
                        Logger.get();
                        constraintTrackingWorker.future.set(new WorkResult(WorkResultType.FAILURE));
                    }
                }
                return;
            }
            // Cancels the target with a null cause. Case 13 registers this kind on the worker's
            // future to stop constraint listening.
            case 14:
                ((CancellableJob) this.target).cancel(null);
                return;
            // When g already holds a CancelState, f is cancelled with a null cause; otherwise
            // nothing happens.
            case 15: {
                CoroutineWorker coroutineWorker = (CoroutineWorker) this.target;
                if (coroutineWorker.g.value instanceof CancelState) {
                    coroutineWorker.f.cancel(null);
                }
                return;
            }
            // Mirrors the popup state: the end icon's checked state and dropdownPopupDirty both
            // become true while the popup shows, and false otherwise.
            case 16: {
                DropdownMenuDelegate dropdownMenuDelegate = (DropdownMenuDelegate) this.target;
                boolean popupShowing = dropdownMenuDelegate.autoCompleteTextView.isPopupShowing();
                dropdownMenuDelegate.setEndIconChecked(popupShowing);
                dropdownMenuDelegate.dropdownPopupDirty = popupShowing;
                return;
            }
            case 17:
                loadEmojiFont();
                return;
            // Scans all bike logs on the calling thread for the highest speed, the lowest
            // maxDischarge and the highest maxCharge, then hands them with the list to
            // HealthStatsUpdater on the UI thread.
            case 18: {
                TripData healthReport = HealthActivity.cachedReport;
                HealthActivity healthActivity = (HealthActivity) this.target;
                try {
                    List<BikeLogEntity> allLogs = BikeDatabase.getInstance(healthActivity).bikeLogDao().getAllLogsSync();
                    // All three values start at 0, so a log only replaces one by going past 0:
                    // maxDischarge keeps the most negative value, and the other two keep the
                    // largest. For example, speeds 30 and 45, discharges -12 and -20, and charges
                    // 8 and 5 give 45, -20 and 8. An empty list gives 0, 0 and 0.
                    float maxDischarge = 0.0f;
                    float maxCharge = 0.0f;
                    int maxSpeed = 0;
                    for (BikeLogEntity bikeLogEntity : allLogs) {
                        if (bikeLogEntity.speed > maxSpeed) {
                            maxSpeed = bikeLogEntity.speed;
                        }
                        if (bikeLogEntity.maxDischarge < maxDischarge) {
                            maxDischarge = bikeLogEntity.maxDischarge;
                        }
                        if (bikeLogEntity.maxCharge > maxCharge) {
                            maxCharge = bikeLogEntity.maxCharge;
                        }
                    }
                    healthActivity.runOnUiThread(new HealthStatsUpdater(healthActivity, allLogs, maxSpeed, maxDischarge, maxCharge));
                } catch (Exception e) {
                    Log.e("TaskRunner", "Failed to read bike logs", e);
                    healthActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(healthActivity, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            case 19: {
                MainScreenCallback mainScreenCallback = (MainScreenCallback) this.target;
                mainScreenCallback.activity.refreshState();
                return;
            }
            // Sends ON_PAUSE when resumedCounter is 0, then sends ON_STOP when startedCounter is 0
            // and a pause was sent. For example, counters 0 and 1 send only ON_PAUSE, and 0 and 0
            // send both. With resumedCounter at 1, ON_STOP goes out only if startedCounter is 0
            // and pauseSent was already true from an earlier run.
            case 20: {
                ProcessLifecycleTracker tracker = (ProcessLifecycleTracker) this.target;
                int resumedCounter = tracker.resumedCounter;
                LifecycleRegistry registry = tracker.registry;
                if (resumedCounter == 0) {
                    // pauseSent is set before the dispatch, so the ON_STOP check below sees it in
                    // this same run.
                    tracker.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (tracker.startedCounter == 0 && tracker.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    tracker.stopSent = true;
                }
                return;
            }
            case 21:
                ((DeferredUpdate) this.target).apply();
                return;
            // If the sheet controller keeps settling, the update is scheduled again with the same
            // pendingState. Otherwise, and only when h equals 2, r is called with pendingState.
            case 22: {
                QrSegmentEncoder qrSegmentEncoder = (QrSegmentEncoder) this.target;
                qrSegmentEncoder.scheduled = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) qrSegmentEncoder.encoder;
                SheetController sheetController = sideSheetBehavior.i;
                if (sheetController != null && sheetController.continueSettling()) {
                    qrSegmentEncoder.scheduleUpdate(qrSegmentEncoder.pendingState);
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.r(qrSegmentEncoder.pendingState);
                }
                return;
            }
            // "input_method" is Context.INPUT_METHOD_SERVICE. The soft keyboard is requested for
            // this view with no flags.
            case 23: {
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            }
            case 24:
                ((TextInputLayout) this.target).e.requestLayout();
                return;
            // Collapses the toolbar's action view only when one is expanded; otherwise nothing
            // happens.
            case 25: {
                Toolbar actionMenuItem = null;
                Toolbar presenter = (Toolbar) this.target;
                if (presenter.hasExpandedActionView()) {
                    actionMenuItem = presenter;
                }
                if (actionMenuItem != null) {
                    actionMenuItem.collapseActionView();
                }
                return;
            }
            default: {
                VehicleConfigActivity vehicleConfigActivity = (VehicleConfigActivity) this.target;
                // Acts only while currentStep is 1. It dismisses a showing dialog, shows a long
                // toast, then resets currentStep to 0 so that a later run does nothing.
                if (vehicleConfigActivity.currentStep == 1) {
                    Dialog dialog = vehicleConfigActivity.connectionDialog;
                    if (dialog != null && dialog.isShowing()) {
                        vehicleConfigActivity.connectionDialog.dismiss();
                    }
                    Toast.makeText(vehicleConfigActivity, "\u274c L\u1ec7nh kh\u1edfi \u0111\u1ed9ng l\u1ea1i th\u1ea5t b\u1ea1i (Xe kh\u00f4ng ng\u1eaft k\u1ebft n\u1ed1i sau 20s).", Toast.LENGTH_LONG).show();
                    vehicleConfigActivity.currentStep = 0;
                }
                return;
            }
        }
    }

    /**
     * Same as the other constructor, with the arguments in reverse order and no name.
     */
    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
