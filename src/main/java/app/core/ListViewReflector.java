/*
 * Looks up three hidden list-view methods by reflection once, when the class loads, and makes them
 * accessible. available is true only when all three lookups succeed. Callers should check it
 * before invoking any of the method fields.
 */
package app.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public abstract class ListViewReflector {
    public static final Method positionSelectorMethod;
    public static final Method setSelectedPositionIntMethod;
    public static final Method setNextSelectedPositionIntMethod;
    public static final boolean available;

    static {
        Method method = null;
        boolean success = false;
        Method method2 = null;
        Method method3 = null;
        // Lookups run in order, so a failure leaves the later fields null while earlier ones may
        // already be set.
        try {
            Class[] paramsPositionSelector = new Class[]{int.class, View.class, boolean.class, float.class, float.class};
            Class[] paramsSetSelectedPosition = new Class[]{int.class};

            method2 = AbsListView.class.getDeclaredMethod("positionSelector", paramsPositionSelector);
            method2.setAccessible(true);

            method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", paramsSetSelectedPosition);
            method.setAccessible(true);

            method3 = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", paramsSetSelectedPosition);
            method3.setAccessible(true);

            success = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // The fields are assigned after the try block, so they are set even when a lookup failed.
        positionSelectorMethod = method2;
        setSelectedPositionIntMethod = method;
        setNextSelectedPositionIntMethod = method3;
        available = success;
    }
}
