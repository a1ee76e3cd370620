package app.core;

import java.util.ArrayList;

/** A titled group of items on the advanced settings screen; expanded groups show their items. */
public final class ActionGroup {
    public final String title;
    public final ArrayList<ActionItem> items = new ArrayList<>();
    public boolean expanded = true;

    public ActionGroup(String title) {
        this.title = title;
    }
}
