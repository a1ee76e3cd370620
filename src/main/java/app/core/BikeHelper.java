/*
 * Static helpers for a bike companion app, with a set of abstract hooks for subclasses. Public
 * static settings, read together with the service's latest `BikeData`, decide the scan and
 * reconnect delays. The borrow flow keeps its state in the "MyBikeSmartkey" preferences:
 * `saveBorrowPayload` writes per-MAC keys that `isBorrowedGuest` and `blockIfGuest` read and that
 * `clearBorrowedMac` later removes, restoring the previously saved bike. Other groups cover
 * directional focus geometry, AppCompat resource lookups, parent-activity resolution,
 * freeze-warning preferences, and continuation, segment and cleanup utilities that rethrow
 * failures unchecked.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AppFreezeWarningActivity;
import com.du.dtc.bike.ble.BikeData;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.xmlpull.v1.XmlPullParser;

/**
 * Abstract only because of the instance hooks at the end; every helper is static and can be called
 * without a subclass.
 */
public abstract class BikeHelper {

    public static boolean smartUnlockEnabled = true;
    public static boolean debugLogging = true;
    public static boolean backgroundScanEnabled = true;

    public static float fontScaleThreshold = 1.0f;
    /**
     * Minutes since midnight (1200 is 20:00, 480 is 08:00), so the default quiet window crosses
     * midnight; `isQuietHours` runs both through `normalizeMinutes`, so values outside 0..1439
     * still work.
     */
    public static int quietStartMinutes = 20 * 60;
    public static int quietEndMinutes = 8 * 60;
    public static boolean autoReconnect = true;
    public static boolean notificationsEnabled = true;
    public static int strongRssiThreshold = -65;
    public static int weakRssiThreshold = -80;
    public static boolean guestSessionActive = false;
    public static int retryCounter = 0;
    public static int maxDistanceMeters = 110;
    public static int minDistanceMeters = 85;
    public static int idleTimeoutMinutes = 60;
    public static int reconnectTimeoutMinutes = 60;
    public static long lastSeenTimestamp = 0L;
    public static double sampleRatio = 0f;

    public static boolean vibrationEnabled = true;
    public static boolean soundEnabled = true;
    public static boolean ledEnabled = true;
    public static boolean batteryAlertEnabled = true;
    public static boolean locationEnabled = true;

    /**
     * `getReconnectDelayMs` picks its base delay from these four values before capping it.
     */
    public static int fastScanIntervalMs = 1_000;
    public static int slowScanIntervalMs = 5_000;
    public static int hourIntervalMs = 3_600_000;
    public static int minuteIntervalMs = 60_000;

    /**
     * `getScanIntervalMs` returns one of these four values, chosen by the bike's `pcbState`.
     */
    public static int shortRetryDelayMs = 30_000;
    public static int longRetryDelayMs = 300_000;
    public static int idleDelayMs = 3_600_000;
    public static int defaultDelayMs = 60_000;

    public static boolean sessionActive = true;
    public static boolean pairingInProgress = false;
    public static int connectAttempts = 0;
    public static int connectionMode = 1;
    public static boolean pendingWarning = false;
    public static int beepSoundRes = R.raw.beep2;
    public static boolean proximityEnabled = true;
    /** Pref isOnlyShowDatBike: the scan lists only bikes. */
    public static boolean vibrateOnAlert = true;
    public static boolean showBleStatus = true;
    // --- Constants for drawable ---

    // 1. Vector Drawable Attributes
    public static final int[] vectorDrawableAttrs = {
            /* 0 */ android.R.attr.name,
            /* 1 */ android.R.attr.tint,
            /* 2 */ android.R.attr.height,
            /* 3 */ android.R.attr.width,
            /* 4 */ android.R.attr.alpha,
            /* 5 */ android.R.attr.autoMirrored,
            /* 6 */ android.R.attr.tintMode,
            /* 7 */ android.R.attr.viewportWidth,
            /* 8 */ android.R.attr.viewportHeight
    };

    // 2. Group Attributes
    public static final int[] groupAttrs = {
            android.R.attr.name,
            android.R.attr.pivotX,
            android.R.attr.pivotY,
            android.R.attr.scaleX,
            android.R.attr.scaleY,
            android.R.attr.rotation,
            android.R.attr.translateX,
            android.R.attr.translateY
    };

    // 3. Path Attributes
    public static final int[] pathAttrs = {
            android.R.attr.name,
            android.R.attr.fillColor,
            android.R.attr.pathData,
            android.R.attr.strokeColor,
            android.R.attr.strokeWidth,
            android.R.attr.trimPathStart,
            android.R.attr.trimPathEnd,
            android.R.attr.trimPathOffset,
            android.R.attr.strokeLineCap,
            android.R.attr.strokeLineJoin,
            android.R.attr.strokeMiterLimit,
            android.R.attr.strokeAlpha,
            android.R.attr.fillAlpha,
            android.R.attr.fillType
    };

    // 4. Clip Path Attributes
    public static final int[] clipPathAttrs = {
            android.R.attr.name,
            android.R.attr.pathData,
            android.R.attr.fillType
    };

    // 5. Drawable Attributes
    public static final int[] drawableAttrs = {
            android.R.attr.drawable
    };

    // 6. Animator Attributes
    public static final int[] animatorAttrs = {
            android.R.attr.name,
            android.R.attr.animation
    };

    /**
     * Sentinel objects that are compared by reference, not by name; `findSegment` returns
     * `closedState` when it reaches it in a segment's next link.
     */
    public static final Logger2 closedState = new Logger2("CLOSED", 1);
    public static final Logger2 undefinedState = new Logger2("UNDEFINED", 1);
    public static final Logger2 reusableClaimedState = new Logger2("REUSABLE_CLAIMED", 1);
    public static final Logger2 completingAlreadyState = new Logger2("COMPLETING_ALREADY", 1);
    public static final Logger2 completingWaitingChildrenState = new Logger2("COMPLETING_WAITING_CHILDREN", 1);
    public static final Logger2 completingRetryState = new Logger2("COMPLETING_RETRY", 1);
    public static final Logger2 tooLateToCancelState = new Logger2("TOO_LATE_TO_CANCEL", 1);
    public static final Logger2 sealedState = new Logger2("SEALED", 1);
    public static final BooleanFlag falseFlag = new BooleanFlag(false);
    public static final BooleanFlag trueFlag = new BooleanFlag(true);
    public static final boolean[] flags = new boolean[3];
    /**
     * State set that `fixColorStateList` asks a color list about.
     */
    public static final int[] enabledPressedStates = new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

    /**
     * Prefers the AppCompat lookup for a referenced resource, so a color-state-list resource is
     * resolved through AppCompat. It falls back to the TypedArray's own value when the entry has
     * no resource id (for example an inline color) or AppCompat returns null.
     */
    public static android.content.res.ColorStateList getColorStateListCompat(@NonNull android.content.Context context, @NonNull android.content.res.TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                android.content.res.ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Lets a caller hold either a plain value or a `Failure` in one `Object`; a `Failure` has its
     * stored exception thrown unchanged, even when that exception is checked.
     */
    public static final void throwIfFailed(Object origin) {
        if (origin instanceof Failure) {
            throw rethrowUnchecked(((Failure) origin).exception);
        }
    }

    /**
     * Tries the exact name first, then the backtick-quoted form. On SDK 25 and below it also tries
     * a table-prefixed column name. Only when all of these miss does it throw, with the cursor's
     * actual column names in the message.
     */
    public static final int getColumnIndexOrThrow(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex < 0) {
            columnIndex = cursor.getColumnIndex("`" + name + "`");
            if (columnIndex < 0) {
                columnIndex = -1;
                // Suffix matching: for name "id", the column "t.id" (length 4, at least 2 + 2)
                // ends with ".id" and matches, and "`t.id`" matches through the quoted suffix
                // ".id`". The first match in column order wins.
                if (Build.VERSION.SDK_INT <= 25 && name.length() != 0) {
                    String[] columnNames = cursor.getColumnNames();
                    String suffix = ".".concat(name);
                    String quotedSuffix = "." + name + "`";
                    int index = 0;
                    for (String columnName : columnNames) {
                        int next = index + 1;
                        // Requires room for at least one prefix character plus the dot, so a bare
                        // ".id" is never taken as a prefixed match.
                        if (columnName.length() >= name.length() + 2) {
                            if (columnName.endsWith(suffix)) {
                                columnIndex = index;
                                break;
                            }
                            if (columnName.charAt(0) == '`') {
                                if (columnName.endsWith(quotedSuffix)) {
                                    columnIndex = index;
                                    break;
                                }
                            }
                        }
                        index = next;
                    }
                }
            }
        }
        if (columnIndex >= 0) {
            return columnIndex;
        }
        // If even listing the columns fails, the message says "unknown" instead of letting that
        // second error replace the missing-column error.
        String availableColumns = "unknown";
        try {
            String[] columnNames = cursor.getColumnNames();
            availableColumns = String.join(", ", columnNames);
        } catch (Exception ignored) {
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: " + availableColumns);
    }

    /**
     * `ResumableContinuation` supplies its own string. Any other continuation gets
     * "toString@identityHash", and its class name is used instead when `toString()` itself threw.
     */
    public static final String toStringSafe(@NonNull ContinuationHandle continuation) {
        if (continuation instanceof ResumableContinuation) {
            return continuation.toString();
        } else {
            Object result;
            try {
                result = continuation + "@" + identityHexString(continuation);
            } catch (Throwable e) {
                // Catches the throw as a `Failure` value so the check below can pick the fallback
                // form instead of propagating.
                result = wrapFailure(e);
            }
            if (ResultUtils.exceptionOrNull(result) != null) {
                result = continuation.getClass().getName() + '@' + identityHexString(continuation);
            }
            return (String) result;
        }
    }

    /**
     * Same resolution order as `getColorStateListCompat`: the AppCompat drawable for a resource
     * id, otherwise the TypedArray's own drawable (which may be null).
     */
    public static android.graphics.drawable.Drawable getDrawableCompat(@NonNull android.content.Context context, @NonNull android.content.res.TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                android.graphics.drawable.Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return a.getDrawable(index);
    }

    /**
     * Hex of the identity hash, so an overridden `hashCode` has no effect; used to label objects
     * in `toStringSafe`.
     */
    public static final String identityHexString(@NonNull Object value) {
        String string = Integer.toHexString(System.identityHashCode(value));
        return string;
    }

    /**
     * `Integer.MAX_VALUE` when smart unlock is off, so this acts as "no cap" in
     * `getReconnectDelayMs`'s `Math.min`. Otherwise `pcbState` 3 or 4 gives 30 s, 2 gives 300 s
     * and 0 gives 1 h; any other state, or no data yet, gives 60 s.
     */
    public static int getScanIntervalMs() {
        if (!smartUnlockEnabled) return Integer.MAX_VALUE;
        BikeData data = BikeBackgroundService.bikeData;
        if (data != null) {
            if (data.pcbState == 3 || data.pcbState == 4) return shortRetryDelayMs;
            if (data.pcbState == 2) return longRetryDelayMs;
            if (data.pcbState == 0) return idleDelayMs;
        }
        return defaultDelayMs;
    }

    /**
     * Reads the color only when the XML element really carries the attribute in the android
     * namespace, so a theme-supplied default is not used. A missing attribute, or a resource that
     * can't be inflated, yields a zero-color value with no complex color.
     */
    public static ComplexColorValue getNamedComplexColor(TypedArray array, XmlPullParser parser, Resources.Theme theme, String attrName, int index) {
        if (hasAttribute(parser, attrName)) {
            TypedValue value = new TypedValue();
            array.getValue(index, value);
            int type = value.type;
            // Plain color values need no inflation
            if (type >= 28 && type <= 31) {
                int data = value.data;
                return new ComplexColorValue(null, data, null);
            }
            // Anything other than a plain color is treated as a resource reference and inflated
            // against the given theme, so theme attributes inside it resolve; inflation errors are
            // swallowed on purpose.
            Resources resources = array.getResources();
            int resourceId = array.getResourceId(index, 0);
            ComplexColorValue color = null;
            try {
                color = ComplexColorValue.inflate(resources, resourceId, theme);
            } catch (Exception ignored) {
            }
            if (color != null) {
                return color;
            }
        }
        return new ComplexColorValue(null, 0, null);
    }

    /**
     * Uses the platform's manifest-declared parent first and falls back to the support meta-data
     * key. A missing component entry for this activity becomes an unchecked
     * `IllegalArgumentException`.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String parentName;
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(activity, parentName);
        try {
            // When the parent declares no parent of its own, it is the root, so a main-launcher
            // intent is built. Otherwise a plain component intent is built. If the parent's own
            // lookup fails, the result is null instead of an exception.
            return getParentActivityName(activity, target) == null ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Same result as `getParentActivityIntent` but for any component, without the platform
     * shortcut. Here the lookup exception reaches the caller.
     */
    public static Intent getParentIntentFor(Context context, ComponentName name) throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(context, name);
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(name.getPackageName(), parentName);
        return getParentActivityName(context, target) == null ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
    }

    /**
     * Returns the manifest `parentActivityName` if set, else the "android.support.PARENT_ACTIVITY"
     * meta-data value, else null.
     */
    public static String getParentActivityName(Context context, ComponentName name) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager()
                .getActivityInfo(name, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        String parentActivityName = activityInfo.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String string = metaData.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // A leading dot makes the name relative to this app's package, for example ".MainActivity"
        // in package "a.b" becomes "a.b.MainActivity".
        return string.charAt(0) == '.' ? context.getPackageName() + string : string;
    }

    /**
     * Base delay: 1 s while BLE status is shown; 60 s when smart unlock is off; when data is
     * present, 1 h for `pcbState` 0, 5 s for 3 or 4, and 60 s otherwise.
     */
    public static int getReconnectDelayMs() {
        int delay = minuteIntervalMs;
        BikeData data = BikeBackgroundService.bikeData;

        if (showBleStatus) {
            delay = fastScanIntervalMs;
        } else if (!smartUnlockEnabled) {
            delay = minuteIntervalMs;
        } else if (data != null) {
            if (data.pcbState == 0) {
                delay = hourIntervalMs;
            } else if (data.pcbState == 3 || data.pcbState == 4) {
                delay = slowScanIntervalMs;
            }
        }

        // Any one of three conditions forces a fast 700 ms cap: the service reports ready, a guest
        // session is active, or the RSSI is in the range -78 < rssi < 0 (the -120 bound adds
        // nothing once rssi > -78 holds).
        if (BikeBackgroundService.instance.ready) {
            delay = Math.min(delay, 700);
        } else if (guestSessionActive) {
            delay = Math.min(delay, 700);
        } else if (data != null && data.rssi < 0 && data.rssi > -120 && data.rssi > -78) {
            delay = Math.min(delay, 700);
        }
        // Final cap by `getScanIntervalMs`. For example, `showBleStatus` with a ready service
        // gives min(1000, 700) = 700, then min(700, 30000 for `pcbState` 3) = 700.
        return Math.min(delay, getScanIntervalMs());
    }

    /**
     * Private preference file shared by the borrow helpers and `isBorrowedGuest`; it is separate
     * from the "BikeAppPrefs" file used by `markManualDisconnect` and the borrow log.
     */
    public static android.content.SharedPreferences getAppPrefs(@NonNull android.content.Context context) {
        return context.getSharedPreferences("MyBikeSmartkey", android.content.Context.MODE_PRIVATE);
    }

    /**
     * Looks only in the android XML namespace; an attribute of the same name in the app namespace
     * is not seen.
     */
    public static boolean hasAttribute(@NonNull XmlPullParser parser, String attrName) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    /**
     * Bit 1 of `flags` forces the first completion option off, whatever `dispatchOnCancellation`
     * says, and bit 2 turns the second on. For example, flags 3 passes (false, true). The job must
     * be a `JobController` or the cast throws.
     */
    public static CancelToken launchWithDefaults(@NonNull CancellableJob job, boolean dispatchOnCancellation, CompletionCallback effect, int flags) {
        boolean defaults = (flags & 1) != 0 ? false : dispatchOnCancellation;
        boolean defaultParent = (flags & 2) != 0;
        return ((JobController) job).invokeOnCompletion(defaults, defaultParent, effect);
    }

    /**
     * True when `dest` lies, at least in part, further in the given focus direction than `src`.
     * For left, src (100,0,200,50) and dest (0,0,50,50) pass because 200 > 50 and 100 > 0; any
     * other direction code throws.
     */
    public static boolean isCandidateInDirection(int direction, @NonNull Rect src, @NonNull Rect dest) {
        if (direction == 17) {
            return (src.right > dest.right || src.left >= dest.right)
                    && src.left > dest.left;
        } else if (direction == 33) {
            return (src.bottom > dest.bottom || src.top >= dest.bottom)
                    && src.top > dest.top;
        } else if (direction == 66) {
            return (src.left < dest.left || src.right <= dest.left)
                    && src.right < dest.right;
        } else if (direction == 130) {
            return (src.top < dest.top || src.bottom <= dest.top)
                    && src.bottom < dest.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * The saved MAC is upper-cased before building the key, matching how `saveBorrowPayload`
     * writes "borrow_guest_". A missing or empty saved MAC means not a guest.
     */
    public static boolean isBorrowedGuest(android.content.Context context) {
        android.content.SharedPreferences prefs = getAppPrefs(context);
        String mac = prefs.getString("saved_mac_address", null);
        if (mac == null || mac.isEmpty()) return false;
        String macUpper = mac.toUpperCase(Locale.US);
        return prefs.getBoolean("borrow_guest_" + macUpper, false);
    }

    /**
     * Fixed 1.3 threshold, independent of the `fontScaleThreshold` field.
     */
    public static boolean hasLargeFontScale(@NonNull android.content.Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Looks up the controller stored in the view model's map under the saved-state tag, holding
     * the map's lock because the map can be shared. Nothing happens without a controller, or when
     * its `b` flag is already set.
     */
    public static final void attachSavedStateRecreator(@NonNull ViewModelHolder viewModel, @NonNull StateRegistry registry, @NonNull Lifecycle lifecycle) {
        HashMap map = viewModel.map;
        Object controller = null;
        if (map != null) {
            synchronized (map) {
                controller = viewModel.map.get("androidx.lifecycle.savedstate.vm.tag");
            }
        }
        SavedStateHandleController handler = (SavedStateHandleController) controller;
        if (handler != null && !handler.b) {
            handler.c(registry, lifecycle);
            Lifecycle.State state = lifecycle.getCurrentState();
            // From INITIALIZED or STARTED onward, recreation is scheduled at once. In CREATED or
            // DESTROYED an observer is added instead, to schedule it on a later state change.
            if (state == Lifecycle.State.INITIALIZED || state.compareTo(Lifecycle.State.STARTED) >= 0) {
                registry.scheduleRecreation();
            } else {
                lifecycle.addObserver(new RecreatorObserver(registry, lifecycle));
            }
        }
    }

    /**
     * Compares the current local time in minutes against the normalized window.
     */
    public static boolean isQuietHours() {
        Calendar now = Calendar.getInstance();
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        int start = normalizeMinutes(quietStartMinutes);
        int end = normalizeMinutes(quietEndMinutes);
        // Equal bounds mean an empty window, never quiet.
        if (start == end) return false;
        // A same-day window is half-open [start, end).
        if (start < end) return nowMinutes >= start && nowMinutes < end;
        // A window that crosses midnight: with 1200..480, 23:00 (1380) and 07:00 (420) are quiet,
        // but 12:00 (720) is not.
        return nowMinutes >= start || nowMinutes < end;
    }

    /**
     * Beam-based tie-break for focus search: `rect1` can win only when it overlaps `src`'s beam
     * and `rect2` does not.
     */
    public static boolean isBetterCandidate(
            int direction,
            @NonNull Rect src,
            @NonNull Rect rect1,
            @NonNull Rect rect2) {
        boolean candidate1 = isInDirectionBeam(direction, src, rect1);
        boolean candidate2 = isInDirectionBeam(direction, src, rect2);

        // If both or neither are in the beam, or only `rect2` is, `rect1` is not preferred.
        if (candidate2 || !candidate1) return false;

        // rect2 does not lie fully in the search direction
        switch (direction) {
            case 17: // View.FOCUS_LEFT
                if (src.left < rect2.right) return true;
                break;
            case 66: // View.FOCUS_RIGHT
                if (src.right > rect2.left) return true;
                break;
            case 33: // View.FOCUS_UP
                if (src.top < rect2.bottom) return true;
                break;
            case 130: // View.FOCUS_DOWN
                if (src.bottom > rect2.top) return true;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        // For left and right, a beam candidate always beats an off-beam one once `rect2` lies
        // fully beyond `src`.
        if (direction == 17 || direction == 66) {
            return true;
        }

        // For up and down, `rect1` still has to be closer. For up with `src.top` 300,
        // `rect1.bottom` 250 (gap 50) and `rect2` top 100, `rect2` gives max(1, 200) = 200, so 50
        // < 200 and `rect1` wins.
        int candidate1Gap = getDirectionalGap(direction, src, rect1);
        int axisGap;
        switch (direction) {
            case 17: // View.FOCUS_LEFT
                axisGap = src.left - rect2.left;
                break;
            case 66: // View.FOCUS_RIGHT
                axisGap = rect2.right - src.right;
                break;
            case 33: // View.FOCUS_UP
                axisGap = src.top - rect2.top;
                break;
            case 130: // View.FOCUS_DOWN
                axisGap = rect2.bottom - src.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // At least 1, so a `rect2` edge at or behind `src` never lets a zero gap win.
        int candidate2Gap = Math.max(1, axisGap);

        return candidate1Gap < candidate2Gap;
    }

    /**
     * Edges count as touching, so a rect whose bottom equals `src.top` is still in a horizontal
     * beam.
     */
    public static boolean isInDirectionBeam(
            int direction,
            @NonNull Rect src,
            @NonNull Rect dest) {
        switch (direction) {
            case 17: // View.FOCUS_LEFT
            case 66: // View.FOCUS_RIGHT
                return dest.bottom >= src.top && dest.top <= src.bottom;
            case 33: // View.FOCUS_UP
            case 130: // View.FOCUS_DOWN
                return dest.right >= src.left && dest.left <= src.right;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * Returns true when the current bike is borrowed and shows a toast naming the feature, so
     * callers stop before running it.
     */
    public static boolean blockIfGuest(android.content.Context context, String featureName) {
        if (isBorrowedGuest(context)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.msg_guest_block, featureName),
                    Toast.LENGTH_SHORT
            ).show();
            return true; // đã bị chặn
        }
        return false;
    }

    /**
     * Distance from `src`'s leading edge to `dest`'s facing edge, clamped to 0 when they overlap;
     * for right with `src.right` 100 and `dest.left` 80, the result is 0, not -20.
     */
    public static int getDirectionalGap(int direction, @NonNull Rect src, @NonNull Rect dest) {
        switch (direction) {
            case 17: // View.FOCUS_LEFT
                return Math.max(0, src.left - dest.right);
            case 66: // View.FOCUS_RIGHT
                return Math.max(0, dest.left - src.right);
            case 33: // View.FOCUS_UP
                return Math.max(0, src.top - dest.bottom);
            case 130: // View.FOCUS_DOWN
                return Math.max(0, dest.top - src.bottom);
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * Offset between centers along the axis perpendicular to the move, with integer halves; for
     * left, src top 0 and height 50 (center 25) against dest top 10 and height 20 (center 20)
     * gives 5.
     */
    public static int getCenterDistance(int direction, @NonNull Rect src, @NonNull Rect dest) {
        switch (direction) {
            case 17: // View.FOCUS_LEFT
            case 66: // View.FOCUS_RIGHT
                return Math.abs(
                        (src.top + src.height() / 2)
                                - (dest.top + dest.height() / 2));
            case 33: // View.FOCUS_UP
            case 130: // View.FOCUS_DOWN
                return Math.abs(
                        (src.left + src.width() / 2)
                                - (dest.left + dest.width() / 2));
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * Wraps minutes into 0..1439. Java's `%` keeps the sign, hence the correction: -30 becomes
     * 1410 (23:30), and 1500 becomes 60.
     */
    public static int normalizeMinutes(int minutes) {
        int result = minutes % (24 * 60);
        if (result < 0) result += 24 * 60;
        return result;
    }

    /**
     * Without a theme, only the raw attribute set is resolved, with no theme or default-style
     * lookups.
     */
    public static TypedArray obtainStyledAttrs(@NonNull Resources res, @Nullable Resources.Theme theme, @Nullable AttributeSet set, @NonNull int[] t) {
        return theme == null
                ? res.obtainAttributes(set, t)
                : theme.obtainStyledAttributes(set, t, 0, 0);
    }

    /**
     * The name doubles as the exception message.
     */
    public static void requireCondition(@NonNull String name, boolean condition) {
        if (!condition) throw new IllegalArgumentException(name);
    }

    public static void checkNonNegative(int value) {
        if (value < 0) throw new IllegalArgumentException();
    }

    /**
     * Resets both axis resolutions to -1 first, so an axis that doesn't qualify is left unresolved
     * by this call.
     */
    public static void checkMatchParent(WidgetContainer container, LinearSolver solver, Widget widget) {
        widget.horizontalResolution = -1;
        widget.verticalResolution = -1;
        int containerHorizontal = container.dimensionBehaviors[0];
        int[] behaviors = widget.dimensionBehaviors;
        // Runs only when the container's horizontal behavior is not 2 and the widget's is 4. Both
        // edges are then fixed in the solver: container width 400 with left margin 10 and right
        // margin 20 gives x 10 and width 370, raised to `minWidth` if smaller.
        if (containerHorizontal != 2 && behaviors[0] == 4) {
            WidgetAnchor left = widget.left;
            int leftMargin = left.margin;
            int containerWidth = container.getWidth();
            WidgetAnchor right = widget.right;
            int rightEdge = containerWidth - right.margin;
            left.variable = solver.createObjectVariable(left);
            right.variable = solver.createObjectVariable(right);
            solver.addEquality(left.variable, leftMargin);
            solver.addEquality(right.variable, rightEdge);
            widget.horizontalResolution = 2;
            widget.x = leftMargin;
            int newWidth = widget.width = rightEdge - leftMargin;
            int minWidth = widget.minWidth;
            if (newWidth < minWidth) {
                widget.width = minWidth;
            }
        }
        // Same pinning on the vertical axis, using the container height and the top and bottom
        // margins.
        if (container.dimensionBehaviors[1] != 2 && behaviors[1] == 4) {
            WidgetAnchor top = widget.top;
            int topMargin = top.margin;
            int containerHeight = container.getHeight();
            WidgetAnchor bottom = widget.bottom;
            int bottomEdge = containerHeight - bottom.margin;
            top.variable = solver.createObjectVariable(top);
            bottom.variable = solver.createObjectVariable(bottom);
            solver.addEquality(top.variable, topMargin);
            solver.addEquality(bottom.variable, bottomEdge);
            // The baseline is also fixed at `topMargin` + `baselineDistance` when a baseline
            // distance exists or the widget's visibility is 8.
            if (widget.baselineDistance > 0 || widget.visibility == 8) {
                WidgetAnchor baseline = widget.baseline;
                solver.addEquality(baseline.variable = solver.createObjectVariable(baseline), widget.baselineDistance + topMargin);
            }
            widget.verticalResolution = 2;
            widget.y = topMargin;
            int newHeight = widget.height = bottomEdge - topMargin;
            int minHeight = widget.minHeight;
            if (newHeight < minHeight) {
                widget.height = minHeight;
            }
        }
    }

    /**
     * The message is used as given; it is not produced lazily despite the parameter's name.
     */
    public static final void requireNotNull(Object object, @NonNull String lazyMessage) {
        if (object == null) {
            throw new NullPointerException(lazyMessage);
        }
    }

    /**
     * Skips when there is no activity, or when the warning activity itself is showing, so it never
     * opens over itself. It acts only when the "freeze_watchdog" preferences hold a pending
     * warning, which it hands on with its gap and source as extras.
     */
    public static void showFreezeWarningIfPending(android.app.Activity activity) {
        if (activity == null) return;
        if (activity instanceof AppFreezeWarningActivity) return;

        if (!activity.getApplicationContext().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE)
                .getBoolean("pending_warning", false)) {
            return;
        }

        Context appContext = activity.getApplicationContext();
        long gapMs = appContext.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE)
                .getLong("pending_gap_ms", 0L);

        String source = appContext.getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE)
                .getString("pending_source", "unknown");

        android.content.Intent intent = new android.content.Intent(activity, AppFreezeWarningActivity.class);
        intent.putExtra("extra_gap_ms", gapMs);
        intent.putExtra("extra_source", source);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            activity.startActivity(intent);
            // Cleared only after `startActivity` returns; a failed start leaves the warning
            // pending, so a later call tries again.
            clearFreezeWarning(activity);
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty second context returns the first unchanged; otherwise `context2`'s elements are
     * folded onto `context` through the shared combiner.
     */
    public static final ExecutionContext mergeContext(@NonNull ExecutionContext context, @NonNull ExecutionContext context2) {
        if (context2 == EmptyContext.INSTANCE) {
            return context;
        }

        return (ExecutionContext) context2.fold(context, ContextCombiner.INSTANCE);
    }

    /**
     * Undoes `saveBorrowPayload` for one MAC. It drops that MAC's credentials and borrow keys,
     * sets its mode to "UNKNOWN", and ends the borrow session; a null MAC does nothing.
     */
    public static void clearBorrowedMac(android.content.Context context, @Nullable String mac) {
        if (mac == null) return;

        String originMac = mac.toUpperCase(java.util.Locale.US);

        android.content.SharedPreferences prefs = getAppPrefs(context);
        android.content.SharedPreferences.Editor e = prefs.edit();
        e.remove("authPIN_" + originMac);
        e.remove("authToken_" + originMac);

        // payload mượn
        e.remove("borrow_guest_" + originMac);
        e.remove("borrow_exp_" + originMac);
        e.remove("borrow_iat_" + originMac);
        e.putString("mode_" + originMac, "UNKNOWN");

        String currentMac = prefs.getString("saved_mac_address", null);
        if (currentMac != null) {
            currentMac = currentMac.toUpperCase(java.util.Locale.US);
        }

        String macToRestore = prefs.getString("borrow_previous_saved_mac", null);
        if (macToRestore != null) {
            macToRestore = macToRestore.toUpperCase(java.util.Locale.US);
        }

        // The saved bike is restored only when the cleared MAC is the one currently saved. The
        // previous MAC comes back if one was recorded, and otherwise the saved MAC is removed.
        if (originMac.equals(currentMac)) {
            if (macToRestore != null && !macToRestore.isEmpty()) {
                e.putString("saved_mac_address", macToRestore);
            } else {
                e.remove("saved_mac_address");
            }
        }

        e.remove("borrow_active_mac");
        e.remove("borrow_previous_saved_mac");
        e.putBoolean("borrow_session_active", false);
        // `apply` writes asynchronously, but later reads through the same preferences object
        // already see the changes.
        e.apply();
    }

    /**
     * Removes all four pending keys, including "pending_created_at", which
     * `showFreezeWarningIfPending` does not read.
     */
    public static void clearFreezeWarning(android.content.Context context) {
        context.getApplicationContext().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit()
                .remove("pending_warning")
                .remove("pending_gap_ms")
                .remove("pending_source")
                .remove("pending_created_at")
                .apply();
    }

    /**
     * With no pending cause, an error from `close` propagates. With a cause, it is added to the
     * cause as suppressed so the original failure stays primary. Checked exceptions leave
     * unchecked through `rethrowUnchecked`.
     */
    public static final void closeFinally(@Nullable Closeable closeable, @Nullable Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable suppressed) {
                        cause.addSuppressed(suppressed);
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Continuations that aren't `ResumableContinuation` are resumed directly. For the rest, the
     * result becomes a state object: a success with a handler is wrapped in
     * `CompletedWithHandler`, and a failure becomes a `FailedResult`.
     */
    public static final void dispatchResume(@NonNull ContinuationHandle target, Object result, @Nullable CancelHandler onCancellation) {
        if (!(target instanceof ResumableContinuation)) {
            target.resumeWith(result);
            return;
        }

        ResumableContinuation cont = (ResumableContinuation) target;
        Throwable throwable = ResultUtils.exceptionOrNull(result);
        Object state = throwable == null ? (onCancellation != null ? new CompletedWithHandler(result, onCancellation) : result) : new FailedResult(throwable, false);

        Dispatcher dispatcher = cont.dispatcher;
        ContinuationHandle continuation = cont.delegate;
        continuation.getContext();
        // When the dispatcher wants a thread switch, the state and resume mode are stored on the
        // continuation first, because the dispatched task reads them.
        if (dispatcher.isDispatchNeeded()) {
            cont.result = state;
            cont.resumeMode = 1;
            dispatcher.dispatch(continuation.getContext(), cont);
        } else {
            // If an unconfined loop is already running on this thread, the resume is queued
            // instead of run inline, which avoids deep nested resumes.
            EventLoop eventLoop = ThreadLocalHolder.current();
            if (eventLoop.isUnconfinedLoopActive()) {
                cont.result = state;
                cont.resumeMode = 1;
                eventLoop.dispatchUnconfined(cont);
                return;
            }

            // Marks the loop as in use so that resumes triggered inside queue up; the matching
            // decrement is in the `finally` below.
            eventLoop.incrementUseCount(true);
            try {
                CancellableJob job = (CancellableJob) continuation.getContext().get(Logger.jobKey);
                // A cancelled job wins over the result. The state is cancelled and the
                // continuation resumes with the job's `CancellationException` as a `Failure`.
                if (job != null && job.isCancelled()) {
                    CancellationException cause = ((JobController) job).getCancellationException();
                    cont.cancelCompletedResult(state, cause);
                    cont.resumeWith(wrapFailure(cause));
                } else {
                    Object oldState = cont.takenState;
                    ExecutionContext oldContext = continuation.getContext();
                    // The thread context is switched for the delegate's resume and restored in the
                    // `finally`, even if the resume throws.
                    Object newState = PermissionUtils.updateThreadContext(oldContext, oldState);

                    if (newState != PermissionUtils.UNDEFINED_MARKER) {
                        BytesParser.runUnconfined(continuation, oldContext);
                    }

                    try {
                        continuation.resumeWith(result);
                    } finally {
                        PermissionUtils.restoreThreadContext(oldContext, newState);
                    }
                }

                // Drain the queued unconfined tasks
                while (eventLoop.processUnconfinedEvent()) {
                }
            } catch (Throwable t) {
                // Anything thrown while resuming or draining the queue is routed back into the
                // continuation, not to the caller.
                cont.resumeWithException(t, null);
            } finally {
                eventLoop.decrementUseCount();
            }
        }
    }

    /**
     * Creates the shared container lazily, once, under a lock on `CollectionUtil.class`. It is
     * built from the application context so a passed-in Activity is not held by the singleton.
     */
    public static BleSession getNetworkQueue(android.content.Context context) {
        ProviderFactory appContainer;
        synchronized (CollectionUtil.class) {
            if (CollectionUtil.instance == null) {
                Context appContext = context.getApplicationContext();
                if (appContext == null) appContext = context;

                EmojiExecutorInitializer factory = new EmojiExecutorInitializer(appContext, 1);
                CollectionUtil.instance = new ProviderFactory(factory);
            }
            appContainer = CollectionUtil.instance;
        }
        // The delegate is read outside the lock; only creating the container is synchronized.
        return (BleSession) appContainer.delegate.get();
    }

    /**
     * A null list becomes a single transparent color (0); a non-null list is returned as given.
     */
    public static android.content.res.ColorStateList fixColorStateList(android.content.res.ColorStateList colorStateList) {
        if (colorStateList != null) {
            if (android.os.Build.VERSION.SDK_INT <= 27
                    && android.graphics.Color.alpha(colorStateList.getDefaultColor()) == 0) {
                android.graphics.Color.alpha(colorStateList.getColorForState(enabledPressedStates, 0));
            }
            return colorStateList;
        }
        return android.content.res.ColorStateList.valueOf(0);
    }

    /**
     * Boxes an exception as a value; `throwIfFailed` and the `exceptionOrNull` checks above detect
     * it.
     */
    public static final Failure wrapFailure(@NonNull Throwable exception) {
        return new Failure(exception);
    }

    /**
     * Rejects payloads without a MAC or token, or already expired, with a localized
     * `IllegalArgumentException`. The PIN is not checked.
     */
    public static void saveBorrowPayload(android.content.Context context, BorrowPayload m) {

        if (m.mac == null || m.mac.isEmpty() ||
                m.authToken == null || m.authToken.isEmpty() ||
                m.expiresAt <= System.currentTimeMillis()) {
            throw new IllegalArgumentException(context.getString(R.string.borrow_error_invalid_borrow_payload));
        }

        android.content.SharedPreferences prefs = getAppPrefs(context);

        android.content.SharedPreferences.Editor e = prefs.edit();
        String originMac = m.mac.toUpperCase(java.util.Locale.US);
        String activeMac = prefs.getString("saved_mac_address", null);
        if (activeMac != null) {
            activeMac = activeMac.toUpperCase(java.util.Locale.US);
        }

        // The bike saved before borrowing is remembered only when it differs and no borrow session
        // is active. With own bike AA, borrowing BB stores AA; borrowing CC while BB is active
        // keeps AA, and clearing CC later restores AA.
        if (activeMac != null && !activeMac.isEmpty() && !activeMac.equals(originMac) &&
                !prefs.getBoolean("borrow_session_active", false)) {
            e.putString("borrow_previous_saved_mac", activeMac);
        }

        // Makes the borrowed MAC the saved bike and writes its credentials under upper-cased keys,
        // the form `isBorrowedGuest` and `clearBorrowedMac` look up.
        e.putString("borrow_active_mac", originMac);
        e.putBoolean("borrow_session_active", true);
        e.putString("saved_mac_address", originMac);
        e.putString("authPIN_" + originMac, m.authPin);
        e.putString("authToken_" + originMac, m.authToken);
        e.putString("mode_" + originMac, "CONTROL_V2");

        e.putBoolean("borrow_guest_" + originMac, true);
        e.putLong("borrow_exp_" + originMac, m.expiresAt);
        e.putLong("borrow_iat_" + originMac, m.issuedAt);
        e.apply();
    }

    /**
     * The manual-disconnect flag is written to "BikeAppPrefs" before tearing down. Every step's
     * errors are swallowed, so a failing call never reaches the caller.
     */
    public static void markManualDisconnect(android.content.Context context) {
        try {
            context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_manual_disconnected", true)
                    .apply();

            // Has its own try, so a failure to disconnect GATT still lets the service be stopped.
            try {
                BleManager.getInstance().disconnectGatt(true, true);
            } catch (Exception ignored) {}

            context.stopService(new Intent(context, BikeBackgroundService.class));

        } catch (Exception ignored) {
        }
    }

    public static void setDrawableTint(@NonNull android.graphics.drawable.Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    /**
     * Every bit of `flag` must be set: `hasFlag(6, 2)` is true, but `hasFlag(2, 6)` is false.
     */
    public static final boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    public static void setDrawableTintList(@NonNull android.graphics.drawable.Drawable drawable, @Nullable android.content.res.ColorStateList tintList) {
        DrawableCompat.setTintList(drawable, tintList);
    }

    /**
     * Builds the fixed tile list on each call and returns the tile whose id matches, or null for
     * an id not listed; ids are not contiguous (6, 8–10 and 13 are absent).
     */
    public static TileInfo findMenuAction(int i) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new TileInfo(1, R.string.action_tech_info_title, R.drawable.f_technical, new NavigationAction(0)));
        arrayList.add(new TileInfo(2, R.string.action_history_chart_title, R.drawable.f_history, new NavigationAction(7)));
        arrayList.add(new TileInfo(3, R.string.action_trip_history_title, R.drawable.f_trip, new NavigationAction(8)));
        arrayList.add(new TileInfo(4, R.string.action_health_title, R.drawable.f_health, new NavigationAction(9)));
        arrayList.add(new TileInfo(5, R.string.action_diagnostic_logs_title, R.drawable.f_find_bug, new NavigationAction(10)));
        arrayList.add(new TileInfo(7, R.string.action_about_title, R.drawable.f_about_us, new NavigationAction(11)));
        arrayList.add(new TileInfo(11, R.string.action_sync_time_title, R.drawable.f_syng_time, new NavigationAction(12)));
        arrayList.add(new TileInfo(12, R.string.action_add_nfc_title, R.drawable.f_add_nfc, new NavigationAction(1)));
        arrayList.add(new TileInfo(14, R.string.action_turn_off_bms_title, R.drawable.f_turn_off_bms, new NavigationAction(2)));
        arrayList.add(new TileInfo(15, R.string.action_borrow_bike_title, R.drawable.f_share_bike, new NavigationAction(3)));
        arrayList.add(new TileInfo(27, R.string.action_borrow_import_title, R.drawable.f_share_bike, new NavigationAction(4)));
        arrayList.add(new TileInfo(28, R.string.action_device_manager_title, R.drawable.f_app_settings2, new NavigationAction(5)));
        arrayList.add(new TileInfo(29, R.string.action_distance_limit_title, R.drawable.f_distance, new NavigationAction(6)));
        // Iterates an unmodifiable view, so the loop cannot change the list.
        Iterator listiterator = Collections.unmodifiableList(arrayList).iterator();
        while (listiterator.hasNext()) {
            TileInfo tile = (TileInfo) listiterator.next();
            if (tile.index == i) {
                return tile;
            }
        }
        return null;
    }

    public static void setDrawableTintMode(@NonNull android.graphics.drawable.Drawable drawable, @NonNull android.graphics.PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(drawable, tintMode);
    }

    /**
     * Walks the chain of segments from `startSegment` and returns the first one whose index is at
     * least `id` and which is not reclaimable. It returns `closedState` if a closed link is met,
     * appending segments when the chain runs out.
     */
    public static final Object findSegment(@NonNull RefCountedNode startSegment, long id) {
        RefCountedNode segment = startSegment;
        SegmentAllocator allocator = SegmentAllocator.INSTANCE;
        while (true) {
            long index = segment.index;
            if (index >= id && !segment.isReclaimable()) {
                return segment;
            }
            Object next = SegmentLink.nextUpdater.get(segment);
            Logger2 closed = BikeHelper.closedState;
            if (next == closed) {
                return closed;
            }
            RefCountedNode nextSegment = (RefCountedNode) (SegmentLink) next;
            if (nextSegment != null) {
                segment = nextSegment;
                continue;
            }
            // At the tail, a segment with the next index is created and linked by compare-and-set;
            // if another thread links first, the loop re-reads the link and the new object is
            // dropped.
            RefCountedNode newSegment = (RefCountedNode) allocator.createSegment(index + 1L, segment);
            AtomicReferenceFieldUpdater updater;
            do {
                updater = SegmentLink.nextUpdater;
                if (updater.compareAndSet(segment, null, newSegment)) {
                    // A reclaimable tail is cleaned up only after it has a successor, so the chain
                    // stays connected while the cleanup runs.
                    if (segment.isReclaimable()) {
                        segment.cleanup();
                    }
                    segment = newSegment;
                    break;
                }
            } while (updater.get(segment) == null);
        }
    }

    /**
     * Needs `state_enabled` plus at least one of focused, pressed or hovered: {enabled, pressed}
     * is active, {pressed} alone is not.
     */
    public static final boolean isActiveState(@NonNull int[] state) {
        boolean enabled = false;
        boolean interacting = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_focused || s == android.R.attr.state_pressed
                    || s == android.R.attr.state_hovered) {
                interacting = true;
            }
        }
        return enabled && interacting;
    }

    /**
     * Normalizes, then zero-pads as "HH:mm" with US digits, so -30 becomes "23:30" and 60 becomes
     * "01:00".
     */
    public static final String formatMinutes(int minutes) {
        minutes = normalizeMinutes(minutes);
        int h = minutes / 60;
        int m = minutes % 60;
        return String.format(Locale.US, "%02d:%02d", h, m);
    }

    /**
     * Same order as `getColorStateListCompat`, but the fallback comes from the wrapper's own
     * `getColorStateList` instead of the raw TypedArray.
     */
    public static ColorStateList getColorStateListFromStyle(@NonNull Context context, @NonNull ChecksumHelper ta, int index) {
        TypedArray typedArray = (TypedArray) ta.typedArray;
        if (typedArray.hasValue(index)) {
            int resId = typedArray.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList result = AppCompatResources.getColorStateList(context, resId);
                if (result != null) {
                    return result;
                }
            }
        }
        return ta.getColorStateList(index);
    }

    /**
     * Adds `FLAG_ACTIVITY_NEW_TASK` for non-Activity contexts, which Android requires when
     * starting an activity from outside an Activity.
     */
    public static void startActivityFrom(android.content.Context context, Class<?> target) {
        android.content.Intent intent = new android.content.Intent(context, target);

        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Default hooks that return 0 or do nothing, so subclasses override them only when needed.
     */
    public int getViewHorizontalDragRange(View view) {
        return 0;
    }

    public int getDefaultOffset() {
        return 0;
    }

    public void onViewCaptured(View view, int pointerId) {}

    /**
     * The abstract hooks cover view dragging, sheet edges and offsets, load callbacks and
     * compare-and-set operations on future listeners, values and waiters; each subclass supplies
     * its own behavior.
     */
    public abstract boolean tryCaptureView(View child, int pointerId);

    public abstract int getExpandedOffset();

    public abstract void updateSiblingLayoutParams(ViewGroup.MarginLayoutParams params, int start, int end);

    public abstract int getHiddenOffset();

    public abstract int getMinViewPosition();

    public abstract int getMaxViewPosition();

    public abstract int getOuterEdge(View view);

    public abstract int getParentInnerEdge(ViewGroup parent);

    public abstract int getSheetEdge();

    public abstract boolean isReleasedCloseToInnerEdge(float velocity);

    public abstract boolean isPastHideThreshold(View view);

    public abstract boolean isSwipeSignificant(float velocityX, float velocityY);

    public abstract int getSiblingMargin(ViewGroup.MarginLayoutParams params);

    public abstract float calculateSlideOffset(int position);

    public abstract boolean casListeners(FutureBase future, FutureListener expect, FutureListener update);

    public abstract boolean casValue(FutureBase future, Object expect, Object update);

    public abstract void onLoadFailed(Throwable throwable);

    public abstract boolean casWaiters(FutureBase future, FutureWaiter expect, FutureWaiter update);

    public abstract void onLoaded(BikeLogDaoImpl metadata);

    public abstract void onViewDragStateChanged(int state);

    public abstract void onViewPositionChanged(View view, int left, int top);

    public abstract void onViewReleased(View view, float velocityX, float velocityY);

    public abstract int clampViewPositionHorizontal(View child, int left);

    public abstract int clampViewPositionVertical(View child, int top);

    public abstract void putNext(FutureWaiter waiter, FutureWaiter next);

    public abstract void putThread(FutureWaiter waiter, Thread thread);

    public abstract boolean shouldHide(View view, float velocity);

    /**
     * Generic cast trick: erasure makes the cast to `T` unchecked, so checked throwables pass
     * through without a `throws` clause. The `RuntimeException` return type lets callers write
     * `throw rethrowUnchecked(t)`, which the compiler treats as an exit.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(java.lang.Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Records a bike lent by QR in this phone's borrow log (BikeAppPrefs "borrow_log", newest
     * last). Returns the entry's id, or -1 when the log cannot be written.
     */
    public static long logBorrowRegistered(android.content.Context context, String deviceName, String deviceId,
                                           String durationOption, String borrowerPin) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("BikeAppPrefs", android.content.Context.MODE_PRIVATE);
        try {
            // An absent log starts as an empty array; stored text that is not a JSON array ends in
            // the -1 path.
            org.json.JSONArray log = new org.json.JSONArray(prefs.getString("borrow_log", "[]"));
            // Ids come from the log's size before the append: with 2 entries the new id is 3.
            long id = log.length() + 1;
            org.json.JSONObject entry = new org.json.JSONObject();
            entry.put("id", id);
            entry.put("name", deviceName);
            entry.put("device", deviceId);
            entry.put("duration", durationOption);
            entry.put("pin", borrowerPin);
            entry.put("time", getOrderTimeIso());
            log.put(entry);
            // Uses `commit`, not `apply`, so the id is returned only after the write succeeds, and
            // -1 is returned if it fails.
            return prefs.edit().putString("borrow_log", log.toString()).commit() ? id : -1;
        } catch (org.json.JSONException e) {
            return -1;
        }
    }

    /** The auth PIN stored for the saved bike ("" when none). */
    public static String getMasterPin(android.content.Context context) {
        String mac = BleManager.getSavedMac();
        return mac != null ? BleManager.getAuthPin(mac) : "";
    }

    /** The current time as ISO 8601 in UTC, e.g. "2026-12-16T09:30:00Z". */
    public static String getOrderTimeIso() {
        // A new formatter on each call, because `SimpleDateFormat` is not thread-safe.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        // UTC makes the literal 'Z' in the pattern true of the printed time.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }
}
