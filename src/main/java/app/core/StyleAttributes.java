/*
 * Holds four view sizing settings read from XML: loadAttributes walks only the attributes actually
 * set in the AttributeSet, so unset fields keep their current values, and maps the raw sizeTo enum
 * through LookupTables.MODE_VALUES.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class StyleAttributes {
    public float maxSize;
    public float minSize;
    public int sizeTo;
    public int unit;

    public final void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ViewAttrs.STYLEABLE);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            // getIndex returns the styleable index of each set attribute; index 2 and any others
            // are ignored.
            int index = obtainStyledAttributes.getIndex(i);
            if (index == 1) {
                this.minSize = obtainStyledAttributes.getFloat(index, this.minSize);
            } else if (index == 0) {
                int value = obtainStyledAttributes.getInt(index, this.sizeTo);
                this.sizeTo = value;
                // The raw value indexes MODE_VALUES, so it must lie within that table.
                this.sizeTo = LookupTables.MODE_VALUES[value];
            } else if (index == 4) {
                this.unit = obtainStyledAttributes.getInt(index, this.unit);
            } else if (index == 3) {
                this.maxSize = obtainStyledAttributes.getFloat(index, this.maxSize);
            }
        }
        obtainStyledAttributes.recycle();
    }
}
