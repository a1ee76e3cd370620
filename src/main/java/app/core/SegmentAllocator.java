package app.core;

/** Makes the segment that follows prev in a segment chain; the chain's owner installs INSTANCE. */
public abstract class SegmentAllocator {
    public static SegmentAllocator INSTANCE;

    public abstract Object createSegment(long id, RefCountedNode prev);
}
