package app.core;

/**
 * One entry of the advanced settings screen. modeRule and connectionRule decide when it is shown
 * (see AdvancedActivity.refreshGroups); action runs when it is tapped.
 */
public final class ActionItem {
    public final int id;
    public final String title;
    public final String desc;
    public final int iconRes;
    public final int modeRule;
    public final int connectionRule;
    public final Runnable action;

    public ActionItem(int id, String title, String desc, int iconRes, int modeRule, int connectionRule, Runnable action) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.iconRes = iconRes;
        this.modeRule = modeRule;
        this.connectionRule = connectionRule;
        this.action = action;
    }
}
