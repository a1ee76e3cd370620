package app.core;

/** A change animation: the holder that shows the change. */
public final class AnimationHolderInfo {
    public AnimViewHolder target;
}
