package app.core;

/** The token of one started run of a work, used to stop that run. */
public final class AuthToken {
    public final ExecutionId id;

    public AuthToken(ExecutionId id) {
        this.id = id;
    }
}
