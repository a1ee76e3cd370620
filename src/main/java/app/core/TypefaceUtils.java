package app.core;

import android.graphics.Typeface;

/**
 * Creates a typeface from a base family with the given weight and italic flag.
 */
public abstract class TypefaceUtils {
  public static Typeface createTypeface(Typeface base, int weight, boolean italic) {
    // Typeface.create with a weight accepts values from 1 to 1000.
    return Typeface.create(base, weight, italic);
  }
}
