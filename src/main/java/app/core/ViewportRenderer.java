/*
 * Base for renderers, holding the viewport they draw into, fixed at construction.
 */
package app.core;

public abstract class ViewportRenderer {
    public final Viewport viewport;

    public ViewportRenderer(Viewport viewport) {
        this.viewport = viewport;
    }
}
