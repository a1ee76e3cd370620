package app.core;

/** The root widget that holds the others. */
public class WidgetContainer extends Widget {
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
