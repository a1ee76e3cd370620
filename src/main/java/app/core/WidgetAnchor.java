package app.core;

/** One side of a layout widget: its margin and its solver variable. */
public final class WidgetAnchor {
    public int margin;
    public LinearSolver.Variable variable;
}
