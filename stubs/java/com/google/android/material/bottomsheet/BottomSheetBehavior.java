// Stands in for Material's BottomSheetBehavior (com.google.android.material): the first commit reaches
// it only through R8-renamed members (U, M, L, C) that the released library does not have, from
// library code only. Members called only.
package com.google.android.material.bottomsheet;

import android.view.View;

import java.lang.ref.WeakReference;

import app.core.SheetController;

public class BottomSheetBehavior {
    /** The sheet view. */
    public WeakReference<View> U;
    /** The drag helper settling the sheet. */
    public SheetController M;
    /** The sheet state; 2 is settling. */
    public int L;

    /** Sets the state and moves the sheet view there. */
    public void C(int state) {
        L = state;
        View view = U == null ? null : U.get();
        if (view != null) view.setVisibility(state == 5 ? View.GONE : View.VISIBLE);
    }
}
