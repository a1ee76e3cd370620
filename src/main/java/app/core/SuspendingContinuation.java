/*
 * Continuation state for CollectingFlow.collect. invokeSuspend stores the resumed value, sets the
 * top bit of label and calls collect again with this object. The delegate field holds a FlowSink
 * across suspension and is not set here.
 */
package app.core;

public final class SuspendingContinuation extends ContinuationBase {
    public Object result;
    public final CollectingFlow owner;
    public int label;
    public FlowSink delegate;

    public SuspendingContinuation(CollectingFlow owner, ContinuationHandle completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.collect(null, this);
    }
}
