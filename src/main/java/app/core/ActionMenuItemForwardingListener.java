/*
 * Supports drag-to-open for two kinds of anchor. Kind 0 wraps an action menu item view and reaches
 * its popup through the item's callback and presenter. Kind 1 wraps an overflow button and reaches
 * its presenter's overflow popup. getPopup resolves the popup for either anchor,
 * onForwardingStarted opens it, and onForwardingStopped closes the overflow menu unless an open is
 * still pending. The kind set by the constructor decides how anchor is cast in every method.
 */
package app.core;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class ActionMenuItemForwardingListener extends ViewAccessHelper {

    /**
     * Holds the ActionMenuItemView for kind 0 or the OverflowButton for kind 1; the casts below
     * rely on kind matching this type.
     */
    public final View anchor;
    public final int kind;

    public ActionMenuItemForwardingListener(ActionMenuItemView view) {
        super(view);
        this.kind = 0;
        this.anchor = view;
    }

    /**
     * The view passed to super is the source of the forwarded touches, while anchor is the
     * overflow button whose presenter is used.
     */
    public ActionMenuItemForwardingListener(OverflowButton button, View view) {
        super(view);
        this.kind = 1;
        this.anchor = button;
    }

    @Override
    public final NodeProvider getPopup() {
        PopupHelper popupMenu;
        switch (this.kind) {
            case 0: {
                ItemPopupCallback popupCallback = ((ActionMenuItemView) this.anchor).n;
                // Returns null when the item has no callback or the presenter has no action-button
                // popup, so callers must handle a missing popup.
                if (popupCallback == null || (popupMenu = ((ActionPopupCallback) popupCallback).presenter.actionButtonPopup) == null) {
                    return null;
                }
                return popupMenu.getPopup();
            }
            default: {
                OverflowButton button = (OverflowButton) this.anchor;
                PopupHelper overflowPopup = button.presenter.overflowPopup;
                if (overflowPopup == null) {
                    return null;
                }
                return overflowPopup.getPopup();
            }
        }
    }

    @Override
    public final boolean onForwardingStarted() {
        boolean z = false;
        switch (this.kind) {
            case 0: {
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) this.anchor;
                MenuItemInvoker invoker = actionMenuItemView.l;
                // Forwarding counts as started only if invoking the item succeeds and its popup is
                // then showing; otherwise the method returns false.
                if (invoker != null && invoker.invokeItem(actionMenuItemView.i)) {
                    NodeProvider popup = getPopup();
                    if (popup != null && popup.isShowing()) {
                        z = true;
                    }
                }
                return z;
            }
            default: {
                ((OverflowButton) this.anchor).presenter.showOverflowMenu();
                return true;
            }
        }
    }

    @Override
    public boolean onForwardingStopped() {
        switch (this.kind) {
            case 1: {
                MenuBarPresenter presenter = ((OverflowButton) this.anchor).presenter;
                // While an open is still pending, the menu is left alone and false is returned;
                // otherwise it is hidden and true is returned.
                if (presenter.pendingOpen == null) {
                    presenter.hideOverflowMenu();
                    return true;
                }
                return false;
            }
            default:
                return super.onForwardingStopped();
        }
    }
}
