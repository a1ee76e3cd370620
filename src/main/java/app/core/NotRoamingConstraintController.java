/*
 * Work constraint controller of type 7. hasConstraint selects specs whose network setting equals
 * 4, and isConstrained reports true unless the network status is both connected and not roaming.
 */
package app.core;

import androidx.work.impl.model.WorkSpec;

public final class NotRoamingConstraintController extends BaseConstraintController {
    public final int constraintType;

    static {
        // Builds the logger tag when the class loads and checks that it is not null; the tag is
        // not stored.
        BaseUiHelper.checkNotNullExpressionValue(HealthReportStore.tagWithPrefix("NetworkNotRoamingCtrlr"), "tagWithPrefix(\"NetworkNotRoamingCtrlr\")");
    }

    public NotRoamingConstraintController(ListenerOwner listenerOwner) {
        super(listenerOwner);
        BaseUiHelper.checkNotNullParameter(listenerOwner, "tracker");
        this.constraintType = 7;
    }

    @Override
    public final int getConstraintType() {
        return this.constraintType;
    }

    @Override
    public final boolean hasConstraint(WorkSpec workSpec) {
        BaseUiHelper.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.j.a_3 == 4;
    }

    @Override
    public final boolean isConstrained(Object obj) {
        NetworkStatus state = (NetworkStatus) obj;
        BaseUiHelper.checkNotNullParameter(state, "value");
        // Work is blocked when the network is disconnected or roaming; for example, connected but
        // roaming gives true.
        return (state.isConnected && state.isNotRoaming) ? false : true;
    }
}
