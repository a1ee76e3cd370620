package app.core;

public interface Applier {
    /**
     * Applies a status bar style for a light or dark theme.
     */
    void apply(WindowStyle statusBarStyle, boolean isLightTheme);
}
