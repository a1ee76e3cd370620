// Stands in for Material's SwipeDismissBehavior (com.google.android.material): reached from library
// code only, through its drag helper. Members called only.
package com.google.android.material.behavior;

import app.core.SheetController;

public class SwipeDismissBehavior {
    public SheetController viewDragHelper;
}
