/*
 * Abstract subclass of FoundationCore that adds no members.
 */
package app.core;

public abstract class FoundationBase extends FoundationCore {
}
