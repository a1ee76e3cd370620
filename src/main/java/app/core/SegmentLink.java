package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A node of a lock-free singly linked chain; _next is null at the tail. */
public abstract class SegmentLink {
    public static final AtomicReferenceFieldUpdater<SegmentLink, Object> nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SegmentLink.class, Object.class, "_next");
    private volatile Object _next;
}
