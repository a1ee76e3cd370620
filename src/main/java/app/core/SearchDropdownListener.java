/*
 * Layout-change listener whose behavior is picked by mode. In the SearchView mode it resizes and
 * offsets the suggestion dropdown of searchView.q after each layout. The dropdown's background
 * padding, the left padding of searchView.s, the width of searchView.y and, when N is set, an icon
 * width plus text padding together give the final geometry.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.du.dtc.bike.R;
import com.google.android.material.bottomappbar.BottomAppBar$Behavior;

public final class SearchDropdownListener implements View.OnLayoutChangeListener {
    public final Object owner;
    public final int mode;
    public SearchDropdownListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (mode) {
            case 0: ((BottomAppBar$Behavior) owner).getClass();
                throw null;
            default: SearchView searchView = (SearchView) owner;
                View view2 = searchView.y;
                // Sizing waits until searchView.y is wider than one pixel, so a layout pass that
                // has not measured it yet changes nothing.
                if (view2.getWidth() > 1) {
                    int i9;
                    Resources resources = searchView.getContext().getResources();

                    int paddingLeft = searchView.s.getPaddingLeft();
                    Rect rect = new Rect();
                    boolean isLayoutRtl = ViewCompatHelper.isLayoutRtl(searchView);
                    int i10 = 0;

                    if (searchView.N) {
                        i3 = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);
                        i10 = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) + i3;
                    }

                    AutoCompleteTextView autoCompleteTextView = searchView.q;
                    autoCompleteTextView.getDropDownBackground().getPadding(rect);

                    // Worked example, left-to-right, with paddingLeft 16, rect.left and rect.right
                    // 8, width 300 and i10 0: the offset is 8 and the width 300. With N set and
                    // i10 40, the offset is -32 and the width 340. In right-to-left layout the
                    // offset is just -rect.left, here -8.
                    if (isLayoutRtl) {
                        i9 = -rect.left;
                    } else {
                        i9 = paddingLeft - (rect.left + i10);
                    }
                    autoCompleteTextView.setDropDownHorizontalOffset(i9);
                    autoCompleteTextView.setDropDownWidth(((rect.left + view2.getWidth()) + rect.right) + i10 - paddingLeft);
                }
        }
    }
}
