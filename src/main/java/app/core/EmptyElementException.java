/*
 * A NoSuchElementException subtype that carries only a message.
 */
package app.core;

import java.util.NoSuchElementException;

public final class EmptyElementException extends NoSuchElementException {
    public EmptyElementException(String message) {
        super(message);
    }
}
