/*
 * Runs a menu item's follow-up after an optional submenu close. If a presenter is given, the
 * popup's closeImmediately flag is true only during the close(false) call on that presenter's
 * menu. Afterwards the item's action is performed with flag 4, but only if the item is enabled and
 * has a submenu.
 */
package app.core;

import android.view.MenuItem;

public final class MenuItemRunnable implements Runnable {
    public final ActivityRef owner;
    public final SubmenuEntry presenter;
    public final MenuItem menuItem;
    public final ResultData menu;

    public MenuItemRunnable(ActivityRef owner, SubmenuEntry presenter, MenuEntry item, ResultData menu) {
        this.owner = owner;
        this.presenter = presenter;
        this.menuItem = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (presenter != null) {
            ActivityRef ref = owner;
            // The owner reference must hold a CascadingPopup whenever presenter is non-null, or
            // this cast throws.
            CascadingPopup actionMenuPresenter = (CascadingPopup) ref.owner;
            actionMenuPresenter.closeImmediately = true;
            presenter.menu.close(false);
            actionMenuPresenter.closeImmediately = false;
        }

        MenuItem currentItem = menuItem;
        if (currentItem.isEnabled() && currentItem.hasSubMenu()) {
            menu.performItemAction(currentItem, null, 4);
        }
    }
}
