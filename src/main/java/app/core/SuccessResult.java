/*
 * A result value whose only behaviour is to print SUCCESS.
 */
package app.core;

public final class SuccessResult extends TypefaceUtils {
    @Override
    public final String toString() {
        return "SUCCESS";
    }
}
