package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A view whose drawable state is refreshed after a pending drawable change is dropped. */
public class CheckableView extends View {
    public Drawable pendingDrawable;

    public CheckableView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
