package app.core;

/** Something that reacts to a click on its view. */
public interface ClickHandler {
    void handleClick();
}
