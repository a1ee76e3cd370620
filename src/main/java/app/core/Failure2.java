/*
 * Holds a failure's cause; toString gives "FAILURE (message)", with "null" when the cause has no
 * message.
 */
package app.core;

public final class Failure2 extends PermissionUtils {
    public final Throwable cause;

    public Failure2(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final String toString() {
        return "FAILURE (" + this.cause.getMessage() + ")";
    }
}
