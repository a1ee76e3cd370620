package app.core;

/** Receives the two buttons of a {@link TutorialOverlay} card: back (primary) and next (secondary). */
public interface TutorialListener {
    void onPrimaryClick();

    void onSecondaryClick();
}
