package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The hidden framework members used to recreate an activity without leaking the old one: the
 * activity thread, an activity's token and thread fields, and the stop and relaunch methods. Any
 * member not found is null.
 */
public final class ActivityRecreatorCompat {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Class<?> activityThreadClass = findClass("android.app.ActivityThread");
    public static final Field mainThreadField = findField("mMainThread");
    public static final Field tokenField = findField("mToken");
    /** performStopActivity(IBinder, boolean, String). */
    public static final Method performStopMethod = findMethod("performStopActivity", android.os.IBinder.class, boolean.class, String.class);
    /** performStopActivity(IBinder, boolean), the older form. */
    public static final Method performStopLegacyMethod = findMethod("performStopActivity", android.os.IBinder.class, boolean.class);
    /** requestRelaunchActivity, needed on API 26 and 27. */
    public static final Method requestRelaunchMethod = findMethod("requestRelaunchActivity", android.os.IBinder.class,
            java.util.List.class, java.util.List.class, int.class, boolean.class, android.content.res.Configuration.class,
            android.content.res.Configuration.class, boolean.class, boolean.class);

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field findField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method findMethod(String name, Class<?>... parameterTypes) {
        if (activityThreadClass == null) return null;
        try {
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
