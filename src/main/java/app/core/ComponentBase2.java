/*
 * Empty abstract class that only adds a named subtype of Checks.
 */
package app.core;

public abstract class ComponentBase2 extends Checks {
}
