/*
 * Abstract base joining BaseComponent with ICallbackService, with a flags constant of zero.
 */
package app.core;

public abstract class DefaultComponent extends BaseComponent implements ICallbackService {
    public static final int DEFAULT_FLAGS = 0;
}
