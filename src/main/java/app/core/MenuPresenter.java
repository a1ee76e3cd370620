package app.core;

/** Presents an action menu: its menu, its view, the overflow popup and a pending open request. */
public final class MenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOverflowRunnable;
}
