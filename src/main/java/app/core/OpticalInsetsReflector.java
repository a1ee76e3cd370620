/*
 * Looks up Drawable.getOpticalInsets and the left, top, right and bottom fields of
 * android.graphics.Insets by reflection, once, when the class loads. Code can then read a
 * drawable's optical insets where the platform offers them, with reflectionAvailable telling
 * callers whether the handles may be used.
 */
package app.core;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class OpticalInsetsReflector {
    public static Method opticalInsetsMethod;
    public static Field insetsLeftField;
    public static Field insetsTopField;
    public static Field insetsRightField;
    public static Field insetsBottomField;
    public static boolean reflectionAvailable;

    // All handles are set only when every reflective lookup succeeds; otherwise all stay null.
    static {
        // Locals collect the lookups so that the static fields are assigned only after all of them
        // have succeeded.
        Method getOpticalInsetsMethod = null;
        Field insetsLeftField = null;
        Field insetsTopField = null;
        Field insetsRightField = null;
        Field insetsBottomField = null;
        try {
            Class<?> insetsClass = Class.forName("android.graphics.Insets");
            getOpticalInsetsMethod = Drawable.class.getMethod("getOpticalInsets");
            insetsLeftField = insetsClass.getField("left");
            insetsTopField = insetsClass.getField("top");
            insetsRightField = insetsClass.getField("right");
            insetsBottomField = insetsClass.getField("bottom");
            // Class initialization runs once and other threads wait for it, so no caller sees the
            // flag set while the handles are still missing.
            reflectionAvailable = true;
            opticalInsetsMethod = getOpticalInsetsMethod;
            OpticalInsetsReflector.insetsLeftField = insetsLeftField;
            OpticalInsetsReflector.insetsTopField = insetsTopField;
            OpticalInsetsReflector.insetsRightField = insetsRightField;
            OpticalInsetsReflector.insetsBottomField = insetsBottomField;
        } catch (NoSuchMethodException | ClassNotFoundException | NoSuchFieldException e) {
            reflectionAvailable = false;
            opticalInsetsMethod = null;
            OpticalInsetsReflector.insetsLeftField = null;
            OpticalInsetsReflector.insetsTopField = null;
            OpticalInsetsReflector.insetsRightField = null;
            OpticalInsetsReflector.insetsBottomField = null;
        }
    }
}
