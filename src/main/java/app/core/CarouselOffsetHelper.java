/*
 * Reports size and edge values from a carousel layout manager's width, height and padding, with
 * the formulas chosen by type. Type 0 uses the height, the left padding and the width minus the
 * right padding. Every other type uses the height minus the bottom padding, the top padding and
 * the width, and its leading space depends on D0(). The base class receives 0 for type 1 and 1 for
 * every other type, so a type other than 0 or 1 gets the default getters with base value 1.
 */
package app.core;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselOffsetHelper extends BaseRange {
    public final int type;
    public final CarouselLayoutManager layoutManager;

    public CarouselOffsetHelper(CarouselLayoutManager manager, int i) {
        // Type 1 passes 0 to BaseRange; any other type, including 0, passes 1.
        super(i == 1 ? 0 : 1);
        this.type = i;
        this.layoutManager = manager;
    }

    @Override
    public final int getAvailableSize() {
        switch (this.type) {
            case 0:
                return this.layoutManager.height;
            default:
                CarouselLayoutHelperBase carouselLayoutHelperBase = this.layoutManager;
                // Example: height 1920 with bottom padding 48 gives 1872.
                return carouselLayoutHelperBase.height - carouselLayoutHelperBase.getPaddingBottom();
        }
    }

    @Override
    public final int getLeadingInset() {
        switch (this.type) {
            case 0:
                return this.layoutManager.getPaddingLeft();
            default:
                return 0;
        }
    }

    @Override
    public final int getTrailingSpace() {
        switch (this.type) {
            case 0:
                CarouselLayoutHelperBase carouselLayoutHelperBase = this.layoutManager;
                // Example: width 1080 with right padding 24 gives 1056.
                return carouselLayoutHelperBase.width - carouselLayoutHelperBase.getPaddingRight();
            default:
                return this.layoutManager.width;
        }
    }

    @Override
    public final int getLeadingSpace() {
        switch (this.type) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                if (carouselLayoutManager.D0()) {
                    return carouselLayoutManager.width;
                }
                return 0;
        }
    }

    @Override
    public final int getTrailingInset() {
        switch (this.type) {
            case 0:
                return 0;
            default:
                return this.layoutManager.getPaddingTop();
        }
    }
}
