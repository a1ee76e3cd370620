package app.core;

/** The kind of update flow to start: 0 flexible, 1 immediate. */
public final class ResolutionResult {
    public final int updateType;

    public ResolutionResult(int updateType) {
        this.updateType = updateType;
    }

    public static ResolutionResult fromCode(int code) {
        return new ResolutionResult(code);
    }
}
