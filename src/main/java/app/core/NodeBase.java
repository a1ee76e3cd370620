package app.core;

/** A chain node that also knows its predecessor, so it can unlink itself. */
public abstract class NodeBase extends SegmentLink {
    private volatile NodeBase prev;

    public NodeBase(NodeBase prev) {
        this.prev = prev;
    }

    public NodeBase getParent() {
        return prev;
    }

    /** Unlinks this node: its predecessor is linked straight to its successor. */
    public void cleanup() {
        Object next = nextUpdater.get(this);
        NodeBase before = prev;
        if (before != null && next instanceof NodeBase) {
            nextUpdater.compareAndSet(before, this, next);
            ((NodeBase) next).prev = before;
        }
    }
}
