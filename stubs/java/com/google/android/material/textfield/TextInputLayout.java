// Stands in for Material's TextInputLayout (com.google.android.material): the first commit reaches
// it only through R8-renamed members (d.h = end icon view, e = the edit text) that the released
// library does not have, from library code only. Members called only.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    /** The end icon area. */
    public final EndCompoundLayout d;
    /** The text field. */
    public final EditText e;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        e = new EditText(context);
        d = new EndCompoundLayout(new ImageButton(context));
        addView(e);
        addView(d.h);
    }

    public static class EndCompoundLayout {
        /** The end icon view. */
        public final View h;

        public EndCompoundLayout(View endIconView) {
            h = endIconView;
        }
    }
}
