/*
 * Static wrapper that returns TypedArray.getType for the given index.
 */
package app.core;

import android.content.res.TypedArray;

public abstract class TypedArrayHelper {
    public static int getAttributeType(TypedArray typedArray, int i) {
        return typedArray.getType(i);
    }
}
