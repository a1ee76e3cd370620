/*
 * Abstract subclass of DataBounds that adds no members of its own.
 */
package app.core;

public abstract class BaseProcessor extends DataBounds {}
