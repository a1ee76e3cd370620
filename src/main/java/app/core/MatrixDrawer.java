/*
 * Base for items that draw onto a Canvas, given a parent Matrix, a ShadowPainter and an alpha.
 * Each item owns its own Matrix.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class MatrixDrawer {
    public final Matrix matrix = new Matrix();
    public static final Matrix IDENTITY_MATRIX = new Matrix();
    
    public abstract void draw(Matrix parentMatrix, ShadowPainter painter, int alpha, Canvas canvas);
}
