package app.core;

/** Told when a menu changes between its normal and its action-mode form. */
public interface MenuModelCallback {
    void onMenuModeChange(MenuModel menu);
}
