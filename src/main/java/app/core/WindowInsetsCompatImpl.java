/*
 * Builds WindowInsets, either from a copy of an existing holder or from an empty starting value
 * made by reflection. System window insets are applied to the platform object directly. build then
 * wraps it and adds the per-type insets and the held insets.
 */
package app.core;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class WindowInsetsCompatImpl extends InsetsBuilderBase {
    /**
     * These reflection handles are static and shared by every instance. Each flag records that the
     * lookup was tried, so a failed lookup is not repeated.
     */
    public static Field consumedField;
    public static boolean consumedFieldFetched;
    public static Constructor insetsConstructor;
    public static boolean insetsConstructorFetched;
    public InsetValues insetsHolder;
    public WindowInsets platformInsets;

    public WindowInsetsCompatImpl() {
        this.platformInsets = createInsets();
    }

    /**
     * Prefers a copy of the static CONSUMED instance, so the shared object itself is never
     * changed. It falls back to the public Rect constructor with an empty Rect, and returns null
     * if both fail.
     */
    private static WindowInsets createInsets() {
        WindowInsets windowInsets;
        if (!consumedFieldFetched) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException ignored) {
            }
            consumedFieldFetched = true;
        }
        Field field = consumedField;
        WindowInsets createdInsets = null;
        if (field != null) {
            try {
                windowInsets = (WindowInsets) field.get(null);
            } catch (ReflectiveOperationException ignored) {
                windowInsets = null;
            }
            if (windowInsets != null) {
                return new WindowInsets(windowInsets);
            }
        }
        if (!insetsConstructorFetched) {
            try {
                insetsConstructor = WindowInsets.class.getConstructor(Rect.class);
            } catch (ReflectiveOperationException ignored) {
            }
            insetsConstructorFetched = true;
        }
        Constructor constructor = insetsConstructor;
        if (constructor != null) {
            try {
                createdInsets = (WindowInsets) constructor.newInstance(new Rect());
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return createdInsets;
    }

    @Override // app.core.InsetsBuilderBase
    public WindowInsetsHolder build() {
        // prepare runs before wrapping. Per-type insets are applied first and the held insets
        // last.
        prepare();
        WindowInsetsHolder holder = WindowInsetsHolder.wrap(null, this.platformInsets);
        InsetValues[] typeInsets = this.typeInsets;
        InsetsImpl impl = holder.builder;
        impl.applyTypeInsets(typeInsets);
        impl.applyHeldInsets(this.insetsHolder);
        return holder;
    }

    @Override // app.core.InsetsBuilderBase
    public void setInsetsHolder(InsetValues insetValues) {
        this.insetsHolder = insetValues;
    }

    @Override // app.core.InsetsBuilderBase
    public void setSystemWindowInsets(InsetValues insetValues) {
        WindowInsets windowInsets = this.platformInsets;
        // With no platform insets, system window insets are ignored.
        if (windowInsets != null) {
            this.platformInsets = windowInsets.replaceSystemWindowInsets(insetValues.left, insetValues.top, insetValues.right, insetValues.bottom);
        }
    }

    /**
     * Starts from the insets of an existing holder instead of the reflective empty value.
     */
    public WindowInsetsCompatImpl(WindowInsetsHolder holder) {
        super(holder);
        this.platformInsets = holder.toWindowInsets();
    }
}
