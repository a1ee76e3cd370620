// Stands in for Material's SideSheetBehavior (com.google.android.material): the first commit reaches
// it only through R8-renamed members (p, i, h, r) that the released library does not have, from
// library code only. Members called only.
package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

import app.core.SheetController;

public class SideSheetBehavior {
    /** The sheet view. */
    public WeakReference<View> p;
    /** The drag helper settling the sheet. */
    public SheetController i;
    /** The sheet state; 2 is settling. */
    public int h;

    /** Sets the state and shows or hides the sheet view. */
    public void r(int state) {
        h = state;
        View view = p == null ? null : p.get();
        if (view != null) view.setVisibility(state == 5 ? View.GONE : View.VISIBLE);
    }
}
