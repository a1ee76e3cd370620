/*
 * Continuation state for AlertDialogBuilder.collect. invokeSuspend stores the resumed value in
 * result, sets the top bit of label, then calls collect again with a null first argument and this
 * continuation, so collect resumes with the same object.
 */
package app.core;

public final class SuspendingCallback extends ContinuationBase {
    public Object result;
    public final AlertDialogBuilder owner;
    public int label;

    public SuspendingCallback(AlertDialogBuilder alertDialogBuilder, ContinuationHandle completion) {
        super(completion);
        this.owner = alertDialogBuilder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.collect(null, this);
    }
}
