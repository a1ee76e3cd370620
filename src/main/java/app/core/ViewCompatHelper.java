/*
 * Static view helpers. They record whether the platform is API 27 or newer and look up View's
 * non-public computeFitSystemWindows(Rect, Rect) by reflection once at class load. They also
 * report whether a view is laid out right to left.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public abstract class ViewCompatHelper {
    public static final boolean isApi27OrNewer = Build.VERSION.SDK_INT >= 27;
    public static final Method computeFitSystemWindowsMethod;

    static {
        Method declaredMethod = null;
        try {
            final Method declaredMethod2 = View.class.getDeclaredMethod("computeFitSystemWindows", new Class[]{Rect.class, Rect.class});
            if (declaredMethod2.isAccessible()) {
                declaredMethod = declaredMethod2;
            } else {
                // Making the method accessible lets it be invoked despite not being public.
                declaredMethod2.setAccessible(true);
                declaredMethod = declaredMethod2;
            }
        } catch (final NoSuchMethodException e) {
        }
        // Stays null when View has no such method, so users must check before invoking it.
        computeFitSystemWindowsMethod = declaredMethod;
    }

    public static boolean isLayoutRtl(final View view) {
        final WeakHashMap cache = ContentPerformer.viewStates;
        // 1 is View.LAYOUT_DIRECTION_RTL.
        return view.getLayoutDirection() == 1;
    }
}
