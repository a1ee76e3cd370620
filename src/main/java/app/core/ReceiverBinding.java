/*
 * Base for objects with two untyped slots, owner and context, whose meaning depends on the
 * constructor used. register and unregister treat owner as a BikeCallbackHandler and context as an
 * ActionReceiver. release removes the ClientKey from the ServiceManager's listeners. wrapMenuItem
 * caches one MenuItemWrapper per MenuEntryItem in an ItemMap held in owner. Each method casts the
 * slots, so it fits only objects built with the matching constructor.
 */
package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

import java.util.HashSet;

public abstract class ReceiverBinding {
    public Object owner;
    public Object context;

    public abstract IntentFilter createIntentFilter();

    public abstract void dispatch();

    public abstract int getFlags();

    public abstract String getName() throws DecodeFormatException, PreallocatedCancellationException;

    public ReceiverBinding(BarcodeData parserResult) {
        this.context = parserResult;
        this.owner = new ChecksumHelper(parserResult);
    }

    public ReceiverBinding(ServiceManager serviceManager, ClientKey serviceConnection) {
        this.context = serviceManager;
        this.owner = serviceConnection;
    }

    public ReceiverBinding(BikeCallbackHandler fragmentFAQBinding) {
        this.owner = fragmentFAQBinding;
    }

    public ReceiverBinding(Context context) {
        this.context = context;
    }

    public void register() {
        // Unregistering first keeps at most one registration. A filter with no actions returns
        // after that, leaving nothing registered.
        unregister();
        IntentFilter intentFilter = createIntentFilter();
        if (intentFilter.countActions() == 0) {
            return;
        }
        // unregister clears context whenever it held a receiver, so a fresh ActionReceiver is
        // created here after each unregister.
        if (((ActionReceiver) this.context) == null) {
            this.context = new ActionReceiver(2, this);
        }
        ((BikeCallbackHandler) this.owner).context.registerReceiver((ActionReceiver) this.context, intentFilter);
    }

    public void release() {
        ServiceManager serviceManager = (ServiceManager) this.context;
        HashSet hashSet = serviceManager.listeners;
        // stopIfIdle runs only when this key was present and its removal left the set empty.
        if (hashSet.remove((ClientKey) this.owner) && hashSet.isEmpty()) {
            serviceManager.stopIfIdle();
        }
    }

    public MenuItem wrapMenuItem(MenuItem menuItem) {
        // Items that are not MenuEntryItem pass through unchanged.
        if (!(menuItem instanceof MenuEntryItem)) {
            return menuItem;
        }
        MenuEntryItem entry = (MenuEntryItem) menuItem;
        if (((ItemMap) this.owner) == null) {
            this.owner = new ItemMap();
        }
        // Repeat calls with the same entry return the same cached wrapper.
        MenuItem menuItemImpl = (MenuItem) ((ItemMap) this.owner).getOrDefault(entry, null);
        if (menuItemImpl == null) {
            menuItemImpl = new MenuItemWrapper((Context) this.context, entry);
            ((ItemMap) this.owner).put(entry, menuItemImpl);
        }
        return menuItemImpl;
    }

    public void unregister() {
        ActionReceiver receiver = (ActionReceiver) this.context;
        if (receiver != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. Ignoring it still lets context be cleared.
            try {
                ((BikeCallbackHandler) this.owner).context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException unused) {
            }
            this.context = null;
        }
    }
}
