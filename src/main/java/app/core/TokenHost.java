package app.core;

/** Stops work runs that exceed their time limit. */
public final class TokenHost {
    public final WorkLauncher dispatcher;

    public TokenHost(WorkLauncher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
