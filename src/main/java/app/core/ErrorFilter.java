/*
 * Handle whose accepts method gives a yes-or-no verdict for a throwable.
 */
package app.core;

public interface ErrorFilter extends Handle {
    boolean accepts(Throwable th);
}
