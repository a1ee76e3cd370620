/*
 * Node that owns a growable child array; childCount marks how many slots are in use.
 */
package app.core;

import java.util.ArrayList;

public abstract class ChildrenGroup extends ConstraintWidgetNode {
    public ConstraintWidgetNode[] children = new ConstraintWidgetNode[4];
    public int childCount = 0;

    /**
     * First registers every child in the cluster's widget list once, then runs the dependency
     * search for each child, so every child is already listed before any search starts.
     */
    public final void resolveChildren(int i, WidgetCluster metrics, ArrayList arrayList) {
        for (int i2 = 0; i2 < childCount; i2 = i2 + 1) {
            ConstraintWidgetNode widget = children[i2];
            ArrayList widgets = metrics.widgets;
            if (!widgets.contains(widget)) {
                widgets.add(widget);
            }
        }
        for (int i3 = 0; i3 < childCount; i3 = i3 + 1) {
            Checks.findDependents(children[i3], i, arrayList, metrics);
        }
    }

    public void onReset() {
    }
}
