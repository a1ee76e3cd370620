/*
 * Drawable constant state that holds a shape model and a rectangle; newDrawable builds a
 * RectCutoutDrawable from it. The copy constructor shares the same RectF instead of copying it, so
 * a change to the rectangle shows through every copy.
 */
package app.core;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RectShapeState extends ShapeAppearanceState {
    public final RectF bounds;

    public RectShapeState(ShapeModel shapeModel, RectF rectF) {
        super(shapeModel);
        this.bounds = rectF;
    }

    public RectShapeState(RectShapeState rectShapeState) {
        super(rectShapeState);
        this.bounds = rectShapeState.bounds;
    }

    @Override // app.core.ShapeAppearanceState, android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        MaterialShapeDrawable materialShapeDrawable = new RectCutoutDrawable(this);
        materialShapeDrawable.invalidateSelf();
        return materialShapeDrawable;
    }
}
