package app.core;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * A line-to operation applied to a path in the coordinate space of the stored matrix.
 */
public final class PointPath extends PathTransform {
  public float pointX;
  public float pointY;

  @Override
  public final void transform(Matrix m, Path path) {
    // The stored matrix is overwritten with the inverse of m. The point is added in the pre-m
    // space, then m is reapplied.
    Matrix invert = this.matrix;
    m.invert(invert);
    path.transform(invert);
    path.lineTo(pointX, pointY);
    path.transform(m);
  }
}
