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

  /** Loads the default typeface in its styles once, so later text layout finds them cached. */
  public static void preload(android.content.Context context) {
    for (int style = Typeface.NORMAL; style <= Typeface.BOLD_ITALIC; style++) {
      Typeface.create(Typeface.DEFAULT, style);
    }
  }
}
