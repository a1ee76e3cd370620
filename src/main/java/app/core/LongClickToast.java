package app.core;

import android.view.View;
import android.widget.Toast;

import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Shows the item's description on a long press, or the title when there is none.
 */
public final class LongClickToast implements View.OnLongClickListener {
    public final AdvancedActivity activity;
    public final ActionItem item;
    public final int kind;

    public LongClickToast(final AdvancedActivity activity, final ActionItem item, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(final View view) {
        switch (this.kind) {
            case 0: {
                final ActionItem item = this.item;
                final AdvancedActivity activity = this.activity;
                final int default_FLAG = AdvancedActivity.DEFAULT_FLAG;
                final String tooltip = item.desc;
                // A null or empty description shows the title as a short toast (0); otherwise the
                // description shows as a long toast (1).
                if (tooltip == null || tooltip.isEmpty()) {
                    Toast.makeText(activity, item.title, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, item.desc, Toast.LENGTH_LONG).show();
                }
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
            // Every kind shows the same description or title toast.
            default: {
                final ActionItem item = this.item;
                final AdvancedActivity activity = this.activity;
                final int default_FLAG = AdvancedActivity.DEFAULT_FLAG;
                final String tooltip = item.desc;
                if (tooltip == null || tooltip.isEmpty()) {
                    Toast.makeText(activity, item.title, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, item.desc, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }
    }
}
