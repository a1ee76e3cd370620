/*
 * NodeListener adapter that passes each node callback, with its int value, straight on to a
 * NodeSink.
 */
package app.core;

public final class ForwardingCallback implements NodeListener {
    public final NodeSink delegate;

    public ForwardingCallback(NodeSink nodeSink) {
        this.delegate = nodeSink;
    }

    @Override // app.core.NodeListener
    public final void onNode(RefCountedNode refCountedNode, int value) {
        this.delegate.onNode(refCountedNode, value);
    }
}
