/*
 * Base for transforms that apply a Matrix to a Path. Each instance creates its own Matrix once, at
 * construction.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Path;

abstract public class PathTransform {
    public final Matrix matrix;

    public PathTransform() {
        this.matrix = new Matrix();
    }

    public abstract void transform(Matrix matrix, Path path);
}
