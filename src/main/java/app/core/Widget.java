package app.core;

/** A widget placed by the layout solver. A dimension behavior of 4 means match parent. */
public class Widget {
    public int horizontalResolution = -1;
    public int verticalResolution = -1;
    public final int[] dimensionBehaviors = new int[2];
    public final WidgetAnchor left = new WidgetAnchor();
    public final WidgetAnchor right = new WidgetAnchor();
    public final WidgetAnchor top = new WidgetAnchor();
    public final WidgetAnchor bottom = new WidgetAnchor();
    public final WidgetAnchor baseline = new WidgetAnchor();
    public int x;
    public int y;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public int baselineDistance;
    public int visibility;
}
