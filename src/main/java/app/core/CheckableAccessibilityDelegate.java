/*
 * Fills in accessibility data for several widgets, chosen by kind: 0 is a CheckableImageButton, 1
 * a MaterialButtonToggleGroup, 2 a CalendarFragment and any other value a NavigationMenuItemView,
 * with target cast to that type. Node info always starts from originalDelegate and then gets the
 * widget-specific fields. Only kind 0 also changes accessibility events.
 */
package app.core;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.du.dtc.bike.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class CheckableAccessibilityDelegate extends AccessibilityDelegateBase {
    /**
     * Picks the branch in both methods and must match target's real type, because target is cast
     * without a check.
     */
    public final int kind;
    public final Object target;

    public CheckableAccessibilityDelegate(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        // Only kind 0 marks events as checked, copying e from the button; every other kind gets
        // the base event unchanged.
        switch (this.kind) {
            case 0:
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(((CheckableImageButton) this.target).e);
                return;
            default:
                super.onInitializeAccessibilityEvent(host, event);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoCompat info) {
        boolean dayVisible = false;
        switch (this.kind) {
            case 0:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, info.nodeInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) this.target;
                // Checkable comes from f and checked comes from e, the same e used for events.
                info.nodeInfo.setCheckable(checkableImageButton.f);
                info.nodeInfo.setChecked(checkableImageButton.e);
                return;
            case 1:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, info.nodeInfo);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.target;
                int groupState = MaterialButtonToggleGroup.l;
                // Stays -1 when the view is not a MaterialButton or is not a child of the group.
                int visibleIndex = -1;
                if (view instanceof MaterialButton) {
                    // Counts only MaterialButton children before the view for which c(index) is
                    // true, which gives the view's position among those buttons. For example, with
                    // children A (counted), a TextView, B (c false) and C, the view C gets index
                    // 1.
                    int childIndex = 0;
                    int visibleCount = 0;
                    while (true) {
                        if (childIndex >= materialButtonToggleGroup.getChildCount()) {
                            break;
                        } else if (materialButtonToggleGroup.getChildAt(childIndex) == view) {
                            visibleIndex = visibleCount;
                            break;
                        } else {
                            if ((materialButtonToggleGroup.getChildAt(childIndex) instanceof MaterialButton) && materialButtonToggleGroup.c(childIndex)) {
                                visibleCount++;
                            }
                            childIndex++;
                        }
                    }
                }
                info.setCollectionItemInfo(CollectionItemInfo.obtain(((MaterialButton) view).p, 0, 1, visibleIndex, 1));
                return;
            case 2:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, info.nodeInfo);
                CalendarFragment calendarFragment = (CalendarFragment) this.target;
                // A getVisibility() result of 0 is View.VISIBLE. While the day frame shows, the
                // hint offers year selection; otherwise it offers day selection.
                if (calendarFragment.dayFrame.getVisibility() == 0) {
                    dayVisible = true;
                }
                info.setHintText(dayVisible ? calendarFragment.requireContext().getResources().getString(R.string.mtrl_picker_toggle_to_year_selection) : calendarFragment.requireContext().getResources().getString(R.string.mtrl_picker_toggle_to_day_selection));
                return;
            default:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, info.nodeInfo);
                info.nodeInfo.setCheckable(((NavigationMenuItemView) this.target).y);
                return;
        }
    }
}
