/*
 * Abstract subclass of BaseUiHelper that adds no members of its own.
 */
package app.core;

public abstract class DbBase extends BaseUiHelper {
}
