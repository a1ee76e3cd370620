/*
 * Mutable int box whose index starts at -1 until assigned.
 */
package app.core;

public final class IndexHolder {
    public int index = -1;
}
