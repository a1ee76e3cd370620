/*
 * Drawable constant state that forwards theme and configuration queries to a wrapped state. On
 * each newDrawable call it builds a fresh WrapperDrawable around a drawable made by that delegate.
 * The three overloads differ only in which delegate overload they call, passing along the
 * resources and theme when they are given.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DelegatingConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState delegate;

    public DelegatingConstantState(Drawable.ConstantState constantState) {
        this.delegate = constantState;
    }

    @Override
    public final boolean canApplyTheme() {
        return this.delegate.canApplyTheme();
    }

    @Override
    public final int getChangingConfigurations() {
        return this.delegate.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        WrapperDrawable wrapper = new WrapperDrawable(null);
        wrapper.delegate = this.delegate.newDrawable();
        // The callback is registered on the inner drawable, so its invalidate and schedule
        // requests go to the wrapper's callback instead of being lost.
        wrapper.delegate.setCallback(wrapper.callback);
        return wrapper;
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        WrapperDrawable wrapper = new WrapperDrawable(null);
        wrapper.delegate = this.delegate.newDrawable(resources);
        wrapper.delegate.setCallback(wrapper.callback);
        return wrapper;
    }

    @Override
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        WrapperDrawable wrapper = new WrapperDrawable(null);
        wrapper.delegate = this.delegate.newDrawable(resources, theme);
        wrapper.delegate.setCallback(wrapper.callback);
        return wrapper;
    }
}
