package app.core;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.Worker;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.TechInfoActivity;
import com.du.dtc.bike.activity.TurnOffBmsActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.ble.BmsSecretLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;

/**
 * Runs one of several posted actions, chosen by taskId. The target must be of the type the
 * matching branch casts to, or the cast throws ClassCastException. Ids 18 and above, and negative
 * ids, fall into the default branch.
 */
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Same as the two-argument constructor with the arguments in the other order. The third
     * argument is ignored.
     */
    public TaskRunnable(Object target, int taskId, Object unused) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                EdgeScroller scroller = (EdgeScroller) target;
                if (scroller.running) {
                    View view = scroller.view;
                    ScrollerState state = scroller.scroller;
                    // The timing fields are set on the first frame only. lastTime must be non-zero
                    // before the delta below is computed, and the check further down enforces
                    // that.
                    if (scroller.needsStart) {
                        scroller.needsStart = false;
                        long startTime = state.startTime = AnimationUtils.currentAnimationTimeMillis();
                        state.endTime = -1L;
                        state.lastTime = startTime;
                        state.stopValue = 0.5f;
                    }
                    // Stops once endTime is set and the settle delay after it has passed, or when
                    // the scroller reports itself inactive. Setting running to false ends the
                    // self-reposting.
                    if ((state.endTime > 0 && (AnimationUtils.currentAnimationTimeMillis() > state.endTime + state.settleDelay)) || !scroller.isActive()) {
                        scroller.running = false;
                        return;
                    }
                    // The synthetic event is sent once per request. It is recycled straight after
                    // use because MotionEvent instances come from a shared pool.
                    if (scroller.needsCancel) {
                        scroller.needsCancel = false;
                        long eventTime = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, 3, 0.0f, 0.0f, 0);
                        view.onTouchEvent(event);
                        event.recycle();
                    }
                    if (state.lastTime == 0L) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentTime = AnimationUtils.currentAnimationTimeMillis();
                    float progress = state.interpolate(currentTime);
                    long delta = currentTime - state.lastTime;
                    state.lastTime = currentTime;
                    // The factor 4p − 4p² equals 4p(1 − p). It is zero at p = 0 and p = 1 and
                    // peaks at 1 when p = 0.5, so the scroll speed eases in and out. Example: 16
                    // ms since the last frame, p = 0.5 and scale 2 give 16 × 1 × 2 = 32 px. At p =
                    // 0.25 the factor is 0.75, giving 24 px. The int cast truncates toward zero.
                    int scrollAmount = (int) (delta * (progress * 4.0f + (-4.0f * progress * progress)) * state.scale);
                    scroller.recyclerView.scrollListBy(scrollAmount);
                    WeakHashMap viewStates = ContentPerformer.viewStates;
                    // Reposts itself for the next animation frame, so the loop continues until a
                    // stop condition clears running.
                    view.postOnAnimation(this);
                }
                break;
            }
            case 1: {
                QrSegmentEncoder encoder = (QrSegmentEncoder) target;
                // Cleared first so that scheduleUpdate below can post this task again.
                encoder.scheduled = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) encoder.encoder;
                SheetController controller = behavior.M;
                // While the controller is showing, the pending state is deferred by rescheduling.
                // Otherwise the pending state is applied only when behavior.L equals 2, and
                // dropped in every other case.
                if (controller == null || !controller.continueSettling()) {
                    if (behavior.L == 2) {
                        behavior.C(encoder.pendingState);
                    }
                } else {
                    encoder.scheduleUpdate(encoder.pendingState);
                }
                break;
            }
            case 2: {
                ViewRemoveTask task = (ViewRemoveTask) target;
                // endViewTransition comes before finish(), so the parent is done with the child by
                // the time the finisher runs.
                task.parent.endViewTransition(task.child);
                task.finisher.finish();
                break;
            }
            case 3: {
                DialogDismissTask task = (DialogDismissTask) target;
                task.listener.onDismiss(task.dialog);
                break;
            }
            case 4: {
                CheckableView checkableView = (CheckableView) target;
                checkableView.pendingDrawable = null;
                checkableView.drawableStateChanged();
                break;
            }
            case 5: {
                AnimationStateHolder animHolder = (AnimationStateHolder) target;
                int animState = animHolder.state;
                ValueAnimator animator = animHolder.animator;
                // State 1 cancels the running animator and then fades. State 2 fades without
                // cancelling. Any other state leaves everything untouched.
                if (animState == 1) {
                    animator.cancel();
                } else if (animState != 2) {
                    break;
                }
                animHolder.state = 3;
                // Fades from the current animated value to zero over 500 ms. The animator must be
                // animating floats, or the Float cast fails.
                animator.setFloatValues(((Float) animator.getAnimatedValue()).floatValue(), 0.0f);
                animator.setDuration(500);
                animator.start();
                break;
            }
            case 6:
                ((SwitchController) target).applyState(true);
                break;
            case 7: {
                // Holding the read lock keeps any holder of the write lock out until the finally
                // block releases it.
                Lock readLock = ((InvalidationTracker) target).database.readWriteLock.readLock();
                Checks.checkNotNullExpressionValue(readLock, "readWriteLock.readLock()");
                readLock.lock();
                Set tables = EmptyValues.EMPTY_SET;
                try {
                    InvalidationTracker tracker = (InvalidationTracker) target;
                    // compareAndSet lets only one run consume each pending refresh request. A run
                    // that finds the flag already false skips the query.
                    if (tracker.shouldRefresh() && tracker.pendingRefresh.compareAndSet(true, false)) {
                        // The query is skipped while the writable database is already inside a
                        // transaction, which leaves the set empty.
                        if (!tracker.database.getOpenHelper().getWritableDatabase().inTransaction()) {
                            SupportDatabase writableDatabase = tracker.database.getOpenHelper().getWritableDatabase();
                            // queryInvalidatedIds must run inside this transaction. endTransaction
                            // runs on both the success and the failure path, so the transaction
                            // never stays open after a throw.
                            writableDatabase.beginTransaction();
                            try {
                                tables = queryInvalidatedIds();
                                writableDatabase.setTransactionSuccessful();
                                writableDatabase.endTransaction();
                            } catch (Throwable th) {
                                writableDatabase.endTransaction();
                                throw th;
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    // Database errors are absorbed here: this run then notifies nobody instead of
                    // failing.
                    tables = EmptyValues.EMPTY_SET;
                } catch (SQLiteException e) {
                    tables = EmptyValues.EMPTY_SET;
                } finally {
                    readLock.unlock();
                    ((InvalidationTracker) target).getClass();
                }
                // Observers are notified only when at least one table id was found. The loop runs
                // while holding the observers lock.
                if (!tables.isEmpty()) {
                    InvalidationTracker tracker = (InvalidationTracker) target;
                    synchronized (tracker.observers) {
                        Iterator iterator = tracker.observers.iterator();
                        while (true) {
                            Iterator it = iterator;
                            if (!it.hasNext()) {
                                // This return leaves run() entirely once every observer has been
                                // notified.
                                return;
                            }
                            Map.Entry entry = (Map.Entry) it.next();
                            ((InvalidationObserver) entry.getValue()).notifyTables(tables);
                        }
                    }
                }
                break;
            }
            case 8: {
                Object newValue;
                androidx.lifecycle.MutableLiveData b = (androidx.lifecycle.MutableLiveData) target;
                // The current value is read under the live data's lock and set again outside it,
                // which delivers it to the observers once more.
                synchronized (b) {
                    newValue = b.getValue();
                }
                b.setValue(newValue);
                break;
            }
            case 9: {
                RecyclerView recyclerView = (RecyclerView) target;
                if (recyclerView.getItemAnimator() != null) {
                    PendingItemAnimator itemAnimator = (PendingItemAnimator) recyclerView.getItemAnimator();
                    ArrayList pendingRemovals = itemAnimator.pendingRemovals;
                    boolean hadRemovals = !pendingRemovals.isEmpty();
                    ArrayList pendingMoves = itemAnimator.pendingMoves;
                    boolean hadMoves = !pendingMoves.isEmpty();
                    ArrayList pendingChanges = itemAnimator.pendingChanges;
                    boolean hadChanges = !pendingChanges.isEmpty();
                    ArrayList pendingAdditions = itemAnimator.pendingAdditions;
                    boolean hadAdditions = !pendingAdditions.isEmpty();
                    // Runs only when at least one of the four pending lists is non-empty. Each
                    // list is copied and cleared before its batch starts, so items queued
                    // afterwards wait for a later pass.
                    if (hadRemovals || hadMoves || hadAdditions || hadChanges) {
                        Iterator removalIterator = pendingRemovals.iterator();
                        while (removalIterator.hasNext()) {
                            AnimViewHolder holder = (AnimViewHolder) removalIterator.next();
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animate = itemView.animate();
                            itemAnimator.currentRemovals.add(holder);
                            animate.setDuration(itemAnimator.removeDuration).alpha(0.0f).setListener(new ItemAnimatorListener(itemAnimator, holder, animate, itemView)).start();
                        }
                        // Removals start immediately. Moves and changes are delayed by
                        // removeDuration only when at least one removal was started in this pass.
                        pendingRemovals.clear();
                        if (hadMoves) {
                            ArrayList movesCopy = new ArrayList();
                            movesCopy.addAll(pendingMoves);
                            itemAnimator.moveBatches.add(movesCopy);
                            pendingMoves.clear();
                            AnimationStarter moveStarter = new AnimationStarter(itemAnimator, movesCopy, 0);
                            if (hadRemovals) {
                                // The delayed start is posted on the first item's view; the list
                                // cannot be empty here because hadMoves was true.
                                View rootView = ((Bounds) movesCopy.get(0)).target.itemView;
                                WeakHashMap vs = ContentPerformer.viewStates;
                                rootView.postOnAnimationDelayed(moveStarter, itemAnimator.removeDuration);
                            } else {
                                moveStarter.run();
                            }
                        }
                        if (hadChanges) {
                            ArrayList changesCopy = new ArrayList();
                            changesCopy.addAll(pendingChanges);
                            itemAnimator.changeBatches.add(changesCopy);
                            pendingChanges.clear();
                            AnimationStarter changeStarter = new AnimationStarter(itemAnimator, changesCopy, 1);
                            if (hadRemovals) {
                                View rootView = ((AnimationHolderInfo) changesCopy.get(0)).target.itemView;
                                WeakHashMap vs = ContentPerformer.viewStates;
                                rootView.postOnAnimationDelayed(changeStarter, itemAnimator.removeDuration);
                            } else {
                                changeStarter.run();
                            }
                        }
                        if (hadAdditions) {
                            ArrayList additionsCopy = new ArrayList();
                            additionsCopy.addAll(pendingAdditions);
                            itemAnimator.additionBatches.add(additionsCopy);
                            pendingAdditions.clear();
                            AnimationStarter additionStarter = new AnimationStarter(itemAnimator, additionsCopy, 2);
                            // Additions wait for the removals plus the longer of the moves and
                            // changes. Example: removeDuration 120 and moveDuration 250 with no
                            // changes give 120 + max(250, 0) = 370 ms. When none of the three was
                            // pending, additions start at once.
                            if (hadRemovals || hadMoves || hadChanges) {
                                long changeDelay = hadChanges ? itemAnimator.changeDuration : 0L;
                                long moveDelay = hadMoves ? itemAnimator.moveDuration : 0L;
                                long totalDelay = (hadRemovals ? itemAnimator.removeDuration : 0L) + Math.max(moveDelay, changeDelay);
                                View rootView = ((AnimViewHolder) additionsCopy.get(0)).itemView;
                                WeakHashMap vs = ContentPerformer.viewStates;
                                rootView.postOnAnimationDelayed(additionStarter, totalDelay);
                            } else {
                                additionStarter.run();
                            }
                        }
                    }
                }
                break;
            }
            case 10: {
                ((StaggeredGridLayoutManager) target).invalidateSpanAssignments();
                break;
            }
            case 11: {
                int marker = TechInfoActivity.initMarker;
                TechInfoActivity techInfoActivity = (TechInfoActivity) target;
                techInfoActivity.getClass();
                BikeData data = BikeBackgroundService.bikeData;
                if (data != null) {
                    TextView systemErrorView = techInfoActivity.systemErrorView;
                    if (systemErrorView != null) {
                        if (data.deviceErrorString != null && !data.deviceErrorString.isEmpty()) {
                            techInfoActivity.systemErrorView.setVisibility(View.VISIBLE);
                            techInfoActivity.systemErrorView.setText(techInfoActivity.getString(R.string.tech_system_error_prefix) + data.deviceErrorString);
                        } else {
                            techInfoActivity.systemErrorView.setVisibility(View.GONE);
                        }
                    }
                    TextView voltageView = techInfoActivity.voltageView;
                    if (voltageView != null) {
                        voltageView.setText(String.format("%.2f V", Double.valueOf(data.voltage)));
                    }
                    TextView currentView = techInfoActivity.currentView;
                    if (currentView != null) {
                        currentView.setText(String.format("%.2f A", Double.valueOf(data.current)));
                    }
                    TextView socView = techInfoActivity.socView;
                    if (socView != null) {
                        socView.setText(String.format("%.1f%%", Double.valueOf(data.soc)));
                    }
                    TextView currentAhView = techInfoActivity.currentAhView;
                    if (currentAhView != null) {
                        currentAhView.setText(String.format("%.2f Ah", Double.valueOf(data.currentAh)));
                    }
                    TextView cyclesView = techInfoActivity.cyclesView;
                    if (cyclesView != null) {
                        cyclesView.setText(String.format("%.1f", Double.valueOf(data.cycles)));
                    }
                    TextView absAhView = techInfoActivity.absAhView;
                    if (absAhView != null) {
                        absAhView.setText(String.format("%.1f Ah", Double.valueOf(data.absAh)));
                    }
                    TextView balanceView = techInfoActivity.balanceView;
                    if (balanceView != null) {
                        balanceView.setText(TechInfoActivity.formatTemp(data.tempBalanceReg));
                    }
                    if (techInfoActivity.statusView != null) {
                        // A positive current shows charging. Zero and negative currents both show
                        // discharging.
                        int statusResId = data.current > 0.0d ? R.string.tech_status_charging : R.string.tech_status_discharging;
                        String statusText = techInfoActivity.getString(statusResId);
                        techInfoActivity.statusView.setText(statusText);
                    }
                    TextView bmsErrorView = techInfoActivity.bmsErrorView;
                    if (bmsErrorView != null) {
                        // A positive error count shows the error text in red through HTML. Zero or
                        // less shows the "none" text in the sub-text color.
                        if (data.bmsError > 0) {
                            String errorText = techInfoActivity.getString(R.string.tech_status_error);
                            bmsErrorView.setText(Html.fromHtml("<font color='#FF4444'>" + errorText + "</font>", 63));
                        } else {
                            bmsErrorView.setText(techInfoActivity.getString(R.string.tech_status_none));
                            TextView subTextColorView = techInfoActivity.bmsErrorView;
                            int subTextColor = techInfoActivity.getColor(R.color.text_sub);
                            subTextColorView.setTextColor(subTextColor);
                        }
                    }
                    TextView motorTempView = techInfoActivity.motorTempView;
                    if (motorTempView != null) {
                        motorTempView.setText(TechInfoActivity.formatTemp(data.tempMotor));
                    }
                    TextView controllerTempView = techInfoActivity.controllerTempView;
                    if (controllerTempView != null) {
                        controllerTempView.setText(TechInfoActivity.formatTemp(data.tempController));
                    }
                    TextView fetTempView = techInfoActivity.fetTempView;
                    if (fetTempView != null) {
                        fetTempView.setText(TechInfoActivity.formatTemp(data.tempFet));
                    }
                    TextView bmsTempView = techInfoActivity.bmsTempView;
                    if (bmsTempView != null) {
                        bmsTempView.setText(TechInfoActivity.formatTemp(data.tempBms));
                    }
                    TextView pin1View = techInfoActivity.pin1TempView;
                    if (pin1View != null) {
                        pin1View.setText(TechInfoActivity.formatTemp(data.tempPin1));
                    }
                    TextView pin2View = techInfoActivity.pin2TempView;
                    if (pin2View != null) {
                        pin2View.setText(TechInfoActivity.formatTemp(data.tempPin2));
                    }
                    TextView pin3View = techInfoActivity.pin3TempView;
                    if (pin3View != null) {
                        pin3View.setText(TechInfoActivity.formatTemp(data.tempPin3));
                    }
                    TextView pin4View = techInfoActivity.pin4TempView;
                    if (pin4View != null) {
                        pin4View.setText(TechInfoActivity.formatTemp(data.tempPin4));
                    }
                    TextView cellDiffView = techInfoActivity.cellDiffView;
                    if (cellDiffView != null) {
                        cellDiffView.setText(techInfoActivity.getString(R.string.tech_cell_diff_format, Double.valueOf(data.cellDiff), Double.valueOf(data.vMin), Double.valueOf(data.vMax)));
                    }
                    // The grid is cleared and rebuilt on every tick, with one cell per entry in
                    // cellVoltages, numbered from 1.
                    if (techInfoActivity.cellGrid != null) {
                        techInfoActivity.cellGrid.removeAllViews();
                        for (int idx = 0; idx < data.cellVoltages.size(); idx = idx + 1) {
                            double volt = data.cellVoltages.get(idx);
                            TextView cell = new TextView(techInfoActivity);
                            cell.setText(String.format("%d\n%.2fV", idx + 1, volt));
                            cell.setGravity(17);
                            // Padding and margins here are raw pixels, not scaled by density.
                            cell.setPadding(4, 12, 4, 12);
                            cell.setTextSize(12.0f);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            int marginDp = 4;
                            // Width 0 with a column weight of 1 makes the cells share the row
                            // width equally. Integer.MIN_VALUE as the start index lets GridLayout
                            // place each cell in the next free column.
                            params.width = 0;
                            params.height = -2;
                            int columnGravity = Integer.MIN_VALUE;
                            params.columnSpec = GridLayout.spec(columnGravity, 1.0f);
                            params.setMargins(4, marginDp, 4, marginDp);
                            cell.setLayoutParams(params);
                            int cardBg = techInfoActivity.getColor(R.color.bg_card);
                            cell.setBackgroundColor(cardBg);
                            int subTextColor = techInfoActivity.getColor(R.color.text_sub);
                            cell.setTextColor(subTextColor);
                            // Highlighting applies only when the spread exceeds 0.04. Cells
                            // exactly equal to vMax get cyan, cells equal to vMin get yellow, and
                            // every cell sharing that value is marked. Example: cells 3.30, 3.35
                            // and 3.36 give a spread of 0.06, so 3.36 is cyan and 3.30 is yellow.
                            if (data.cellDiff > 0.04d) {
                                if (volt == data.vMax) {
                                    int cyanColor = techInfoActivity.getColor(R.color.accent_cyan);
                                    cell.setTextColor(cyanColor);
                                    cell.setTypeface(null, 1);
                                    int darkBlue = Color.parseColor("#113333");
                                    cell.setBackgroundColor(darkBlue);
                                } else {
                                    if (volt == data.vMin) {
                                        int yellowColor = techInfoActivity.getColor(R.color.accent_yellow);
                                        cell.setTextColor(yellowColor);
                                        cell.setTypeface(null, 1);
                                        int darkYellow = Color.parseColor("#333311");
                                        cell.setBackgroundColor(darkYellow);
                                    }
                                }
                                double maxThreshold = data.cellDiff;
                                // At a spread of 0.1 or more, the max and min cells get a red
                                // background and white text instead. Example: cells 3.25 and 3.36
                                // give 0.11.
                                if (maxThreshold >= 0.1d && (volt == data.vMax || volt == data.vMin)) {
                                    cell.setBackgroundColor(Color.parseColor("#CC0000"));
                                    int white = 0xffffffff;
                                    cell.setTextColor(white);
                                }
                            }
                            techInfoActivity.cellGrid.addView(cell);
                        }
                    }
                    TextView nameView = techInfoActivity.nameView;
                    if (nameView != null) {
                        nameView.setText(data.name);
                    }
                    if (techInfoActivity.fwView != null) {
                        String fwHash = data.fwHash;
                        String displayHash;
                        // Only the first 7 characters of the hash are shown; shorter hashes are
                        // shown whole. Example: fw 12 and hash "abcdef123" give "v12-abcdef1".
                        if (fwHash.length() >= 7) {
                            displayHash = data.fwHash.substring(0, 7);
                        } else {
                            displayHash = data.fwHash;
                        }
                        techInfoActivity.fwView.setText("v" + data.fw + "-" + displayHash);
                    }
                    TextView vinView = techInfoActivity.vinView;
                    if (vinView != null) {
                        vinView.setText(data.vin);
                    }
                    TextView odoView = techInfoActivity.odoView;
                    if (odoView != null) {
                        odoView.setText(String.format("%.1f km", Double.valueOf(data.odo)));
                    }
                    TextView throttleView = techInfoActivity.throttleView;
                    if (throttleView != null) {
                        throttleView.setText(String.format("%.2f", Double.valueOf(data.throttle)));
                    }
                    TextView adc1View = techInfoActivity.adc1View;
                    if (adc1View != null) {
                        adc1View.setText(String.format("%.2f", Double.valueOf(data.adc1)));
                    }
                    TextView adc2View = techInfoActivity.adc2View;
                    if (adc2View != null) {
                        adc2View.setText(String.format("%.2f", Double.valueOf(data.adc2)));
                    }
                    TextView idleOffView = techInfoActivity.idleOffView;
                    if (idleOffView != null) {
                        // idleOff true shows the on text in green. idleOff false shows the off
                        // text in the muted color.
                        int idleResId = data.idleOff ? R.string.tech_status_on : R.string.tech_status_off;
                        String idleText = techInfoActivity.getString(idleResId);
                        idleOffView.setText(idleText);
                        TextView idleView = techInfoActivity.idleOffView;
                        int idleColor = data.idleOff ? R.color.accent_green : R.color.text_muted;
                        int color = techInfoActivity.getColor(idleColor);
                        idleView.setTextColor(color);
                    }
                    TextView pcbErrorView = techInfoActivity.pcbErrorView;
                    if (pcbErrorView != null) {
                        if (data.pcbError > 0) {
                            String errorText = techInfoActivity.getString(R.string.tech_status_error);
                            pcbErrorView.setText(Html.fromHtml("<font color='#FF4444'>" + errorText + "</font>", 63));
                        } else {
                            pcbErrorView.setText(techInfoActivity.getString(R.string.tech_status_none));
                            TextView subTextColorView = techInfoActivity.pcbErrorView;
                            int subTextColor2 = techInfoActivity.getColor(R.color.text_sub);
                            subTextColorView.setTextColor(subTextColor2);
                        }
                    }
                    ViewGroup protectionsContainer = techInfoActivity.protectionsContainer;
                    if (protectionsContainer != null && techInfoActivity.protectionsView != null) {
                        protectionsContainer.removeAllViews();
                        ArrayList zeroCodes = new ArrayList();
                        // Each code reads its count at that index of data.protections. A null list
                        // or an index past its end counts as 0.
                        for (Integer codeObj : techInfoActivity.protectionCodes) {
                            int code = codeObj;
                            int val = data.protections != null && code < data.protections.size() ? data.protections.get(code) : 0;
                            String nameStr = CollectionUtil.describe(code);
                            // Codes 0 to 27 take their name from decodeSecret. Any code outside
                            // that range gets the formatted fallback text.
                            String codeName = (code < 0 || code >= 28) ? ErrorReporter.formatError("Lỗi dự phòng ", code) : BmsSecretLoader.decodeSecret(code, 2, false);
                            // Codes with a positive count become a table row showing the count in
                            // red. The rest are collected for the chip list below.
                            if (val > 0) {
                                TableRow row = new TableRow(techInfoActivity);
                                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(-1, -2);
                                row.setLayoutParams(rowParams);
                                row.setPadding(0, 4, 0, 4);
                                TextView desc = new TextView(techInfoActivity);
                                desc.setText(codeName + " (" + nameStr + ")");
                                int mainColor = techInfoActivity.getColor(R.color.text_main);
                                desc.setTextColor(mainColor);
                                desc.setTextSize(14.0f);
                                desc.setPadding(8, 8, 12, 8);
                                TypedValue outValue = new TypedValue();
                                Resources.Theme theme = techInfoActivity.getTheme();
                                int resolve = android.R.attr.selectableItemBackground;
                                theme.resolveAttribute(resolve, outValue, true);
                                desc.setBackgroundResource(outValue.resourceId);
                                desc.setFocusable(true);
                                desc.setClickable(true);
                                // Tapping the description passes this code to
                                // ProtectionClickListener.
                                View.OnClickListener listener = new ProtectionClickListener(techInfoActivity, code, 3);
                                desc.setOnClickListener(listener);
                                TableRow.LayoutParams descParams = new TableRow.LayoutParams(0, -2, 1.0f);
                                desc.setLayoutParams(descParams);
                                TextView countView = new TextView(techInfoActivity);
                                countView.setText(String.valueOf(val));
                                int redColor = techInfoActivity.getColor(R.color.accent_red);
                                countView.setTextColor(redColor);
                                countView.setTextSize(14.0f);
                                int boldStyle = 1;
                                countView.setTypeface(null, boldStyle);
                                int endGravity = 8388613;
                                countView.setGravity(endGravity);
                                TableRow.LayoutParams valueParams = new TableRow.LayoutParams(-2, -2);
                                countView.setLayoutParams(valueParams);
                                row.addView(desc);
                                row.addView(countView);
                                techInfoActivity.protectionsContainer.addView(row);
                            } else {
                                zeroCodes.add(codeObj);
                            }
                        }
                        // With no zero-count codes, the chip view is hidden.
                        if (zeroCodes.isEmpty()) {
                            techInfoActivity.protectionsView.setVisibility(View.GONE);
                        } else {
                            techInfoActivity.protectionsView.setVisibility(View.VISIBLE);
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            String labelHtml = techInfoActivity.getString(R.string.tech_zero_protections_label);
                            Spanned labelSpan = Html.fromHtml(labelHtml, 63);
                            builder.append(labelSpan);
                            builder.append("\n\n");
                            Resources res = techInfoActivity.getResources();
                            DisplayMetrics metrics = res.getDisplayMetrics();
                            // Chip sizes scale with density. Example: density 2.0 gives 20 px
                            // corners, 8 px horizontal padding and 12 px vertical padding.
                            float scale = metrics.density;
                            float corners = 10.0f * scale;
                            float padH = 4.0f * scale;
                            float padV = scale * 6.0f;
                            Resources resources = techInfoActivity.getResources();
                            Configuration config = resources.getConfiguration();
                            int uiMode = config.uiMode;
                            int nightMask = Configuration.UI_MODE_NIGHT_MASK;
                            int maskedUiMode = uiMode & nightMask;
                            boolean isNight = maskedUiMode == 32;
                            int darkBg = 452984831;
                            int lightBg = 251658240;
                            int bgColor = isNight ? darkBg : lightBg;
                            int strokeColor = techInfoActivity.getColor(R.color.text_sub);
                            for (int index = 0; index < zeroCodes.size(); index = index + 1) {
                                int code = (Integer) zeroCodes.get(index);
                                String rawName = (code < 0 || code >= 28) ? ErrorReporter.formatError("Lỗi dự phòng ", code) : BmsSecretLoader.decodeSecret(code, 2, false);
                                // Spaces become non-breaking spaces so a single name never wraps
                                // across lines inside its chip.
                                String name = rawName.replace(' ', '\u00A0');
                                int start = builder.length();
                                builder.append(name);
                                int end = builder.length();
                                ColorSpan colorSpan = new ColorSpan(bgColor, strokeColor, padV, corners, padH);
                                int flags = 33;
                                // Both spans cover exactly the name, not the separating spaces.
                                builder.setSpan(colorSpan, start, end, flags);
                                ProtectionSpan protectionSpan = new ProtectionSpan(techInfoActivity, code);
                                builder.setSpan(protectionSpan, start, end, flags);
                                // Three spaces separate chips, with none after the last.
                                if (index < zeroCodes.size() - 1) {
                                    builder.append("   ");
                                }
                            }
                            techInfoActivity.protectionsView.setText(builder);
                            // LinkMovementMethod lets taps reach clickable spans in the text. A
                            // highlight color of 0 draws no tint over the tapped span.
                            MovementMethod movementMethod = LinkMovementMethod.getInstance();
                            techInfoActivity.protectionsView.setMovementMethod(movementMethod);
                            techInfoActivity.protectionsView.setHighlightColor(0);
                        }
                    }
                }
                // Reposts every 1000 ms whether or not data was available, so the screen keeps
                // polling for as long as this keeps running.
                techInfoActivity.refreshView.postDelayed(this, 1000L);
                break;
            }
            case 12: {
                TextInputLayout layout = (TextInputLayout) target;
                // jumpDrawablesToCurrentState after the click skips the icon's drawable state
                // transition animations.
                View endIcon = layout.d.h;
                endIcon.performClick();
                endIcon.jumpDrawablesToCurrentState();
                break;
            }
            case 13: {
                Toolbar toolbar = (Toolbar) target;
                Toolbar menuView = toolbar;
                if (menuView != null) {
                    Toolbar presenter = menuView;
                    if (presenter != null) {
                        presenter.hideOverflowMenu();
                    }
                }
                break;
            }
            case 14: {
                TurnOffBmsActivity activity = (TurnOffBmsActivity) target;
                BleManager manager = activity.bmsManager;
                // Each pass runs 5000 ms after the last one. A pcbState of -1 means nothing has
                // written it since the command was last sent, and that counts as success. Any
                // other value triggers a resend while retryCount is below 10. A missing manager or
                // an inactive session also ends as success.
                if (manager != null && manager.isSessionActive()) {
                    BikeData status = BikeBackgroundService.bikeData;
                    if (status.pcbState != -1) {
                        if (activity.retryCount < 10) {
                            // release() runs before the turn-off command is queued again.
                            activity.bmsManager.release();
                            BleManager bmsCmdManager = activity.bmsManager;
                            bmsCmdManager.getClass();
                            bmsCmdManager.enqueueCommand("CMD_TURN_OFF_BMS", new BleCommandTask(bmsCmdManager, 0));
                            ++activity.retryCount;
                            // Reset to -1 after each send so the next pass can tell whether a new
                            // value arrived in between.
                            BikeBackgroundService.bikeData.pcbState = -1;
                            activity.handler.postDelayed(this, 5000L);
                        } else {
                            activity.isTurningOff = false;
                            activity.progressBar.setVisibility(View.GONE);
                            activity.warningMessage.setText(activity.getString(R.string.bms_msg_failed));
                            activity.warningMessage.setTextColor(activity.getColor(R.color.accent_red));
                            activity.cancelButton.setText(activity.getString(R.string.bms_btn_back));
                            activity.cancelButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.isTurningOff = false;
                        activity.progressBar.setVisibility(View.GONE);
                        activity.warningMessage.setText(activity.getString(R.string.bms_msg_success));
                        activity.warningMessage.setTextColor(activity.getColor(R.color.accent_green));
                        activity.cancelButton.setText(activity.getString(R.string.bms_btn_close));
                        activity.cancelButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.isTurningOff = false;
                    activity.progressBar.setVisibility(View.GONE);
                    activity.warningMessage.setText(activity.getString(R.string.bms_msg_success));
                    activity.warningMessage.setTextColor(activity.getColor(R.color.accent_green));
                    activity.cancelButton.setText(activity.getString(R.string.bms_btn_close));
                    activity.cancelButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 15:
                ((SheetController) target).setState(0);
                break;
            case 16: {
                Worker worker = (Worker) target;
                try {
                    // Any Throwable, errors included, goes to setException, so the checker always
                    // receives either a result or an exception.
                    WorkResult result = worker.doWork();
                    ResultFuture checker = worker.f;
                    checker.set(result);
                } catch (Throwable t) {
                    ResultFuture checker = worker.f;
                    checker.setException(t);
                }
                break;
            }
            case 17: {
                FutureHolder futureHolder = (FutureHolder) target;
                try {
                    // get() blocks until the future settles. Only a non-null result is stored.
                    // Cancellation, interruption and execution failure all leave loadResult
                    // unchanged.
                    WorkResult loadResult = (WorkResult) futureHolder.resultFuture.get();
                    if (loadResult == null) {
                        Logger logger = Logger.get();
                        String marker = FutureHolder.TAG;
                        String tag = futureHolder.workSpec.workerClassName;
                        logger.getClass();
                    } else {
                        Logger logger = Logger.get();
                        String marker = FutureHolder.TAG;
                        String tag = futureHolder.workSpec.workerClassName;
                        loadResult.toString();
                        logger.getClass();
                        futureHolder.result = loadResult;
                    }
                } catch (CancellationException e) {
                    Logger logger = Logger.get();
                    String marker = FutureHolder.TAG;
                    logger.getClass();
                } catch (InterruptedException | ExecutionException e) {
                    Logger logger = Logger.get();
                    String marker = FutureHolder.TAG;
                    logger.getClass();
                } finally {
                    // complete() runs on every outcome, including exceptions not caught above.
                    futureHolder.complete();
                }
                break;
            }
            default: {
                ListenerHolder listenerHolder = (ListenerHolder) target;
                // The locks are taken holder first, then registry. Other code that takes both
                // should use the same order to avoid deadlock. A null entry leaves nothing to
                // remove.
                synchronized (listenerHolder.lock) {
                    ListenerEntry entry = (ListenerEntry) listenerHolder.entry;
                    if (entry != null) {
                        ListenerRegistry registry = (ListenerRegistry) entry.registry;
                        RegistryListener registryListener = (RegistryListener) entry.listener;
                        synchronized (registry.lock) {
                            registry.listeners.remove(registryListener);
                        }
                    }
                }
                break;
            }
        }
        return;
    }

    /**
     * Returns the ids of tables whose row is flagged invalidated = 1. It must run inside the
     * transaction begun by the caller. The callback is invoked only when at least one id was
     * found, and a null callback then throws.
     */
    public InvalidatedIdSet queryInvalidatedIds() {
        InvalidationTracker tracker = (InvalidationTracker) this.target;
        InvalidatedIdSet result = new InvalidatedIdSet();
        Cursor cursor = tracker.database.query(new Logger2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 0), null);
        try {
            while (cursor.moveToNext()) {
                int tableId = cursor.getInt(0);
                result.add(Integer.valueOf(tableId));
            }
        } catch (Throwable th) {
            // The cursor is closed on the failure path as well as on the normal path below.
            BikeHelper.closeFinally(cursor, th);
            throw th;
        }
        BikeHelper.closeFinally(cursor, null);
        CollectionUtil.build(result);
        if (!result.ids.isEmpty()) {
            if (((InvalidationTracker) this.target).callback == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            SQLiteStatement callback = ((InvalidationTracker) this.target).callback;
            if (callback == null) {
                throw new IllegalArgumentException("Required value was null.".toString());
            }
            callback.step();
        }
        return result;
    }

}
