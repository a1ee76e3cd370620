/*
 * Adds no members to Checks and only extends it under this abstract type.
 */
package app.core;

public abstract class BaseHelper extends Checks {
}
