/*
 * Abstract subclass of BaseUiHelper that adds no members.
 */
package app.core;

public abstract class BaseComponent2 extends BaseUiHelper {}
