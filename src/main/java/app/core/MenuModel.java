package app.core;

/** A menu of an action bar and the callback told about its mode changes. */
public final class MenuModel {
    public MenuModelCallback callback;
}
