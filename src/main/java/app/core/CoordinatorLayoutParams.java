/*
 * Holds the layout parameters of a CoordinatorLayout child: anchor, keyline, inset and gravity
 * settings plus an optional behavior object. The XML constructor reads the styled attributes and
 * resolves the behavior class name. It builds the behavior by reflection through a per-thread
 * constructor cache, recycles the TypedArray, and then tells the behavior it was attached. The
 * other constructors only pass size and margin data to the superclass, so behavior, anchors and
 * keylines keep their field defaults.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public final Rect bounds = new Rect();
    public ViewBehavior behavior;
    public boolean hasBehavior = false;

    public View anchorView;
    public View dependentView;
    public boolean isAnchorAttached;
    public boolean isBlockingTouch;
    public boolean isBlockingNested;
    public int keyline = 0;
    public int insetEdge = -1;
    public int keylineOffset = -1;
    public int anchorId;
    public int anchorGravity;
    public int gravity = 0;
    public int insetX = 0;
    public int insetY = 0;

    /**
     * Index 0 reads the touch-blocking flag and 1 the nested-blocking flag; any other index
     * reports no blocking.
     */
    public final boolean isBlockingInteraction(int which) {
        switch (which) {
            case 0:
                return this.isBlockingTouch;
            case 1:
                return this.isBlockingNested;
            default:
                return false;
        }
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, LayoutAttrs.COORDINATOR_LAYOUT_PARAMS);
        // Indices are positions within LayoutAttrs.COORDINATOR_LAYOUT_PARAMS; a missing insetEdge
        // or keylineOffset stays -1, and the other values fall back to 0.
        this.keyline = a.getInteger(0, 0);
        this.keylineOffset = a.getResourceId(1, -1);
        this.gravity = a.getInteger(2, 0);
        this.insetEdge = a.getInteger(6, -1);
        this.insetX = a.getInt(5, 0);
        this.insetY = a.getInt(4, 0);
        // hasBehavior records that the attribute was present even when its string is empty; in
        // that case behavior stays null.
        this.hasBehavior = a.hasValue(3);
        if (this.hasBehavior) {
            String name = a.getString(3);
            ViewBehavior parsed;
            if (TextUtils.isEmpty(name)) {
                parsed = null;
            } else {
                // Resolve relative and package-less behavior class names
                if (name.startsWith(".")) {
                    // A leading dot is joined to the app package: with package a.b, ".Sheet"
                    // becomes "a.b.Sheet".
                    name = context.getPackageName() + name;
                } else if (name.indexOf('.') < 0) {
                    // A name with no dot gets CoordinatorLayout.u prepended only when that value
                    // is non-empty; a dotted name is used unchanged.
                    String widgetPackage = CoordinatorLayout.u;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        name = widgetPackage + "." + name;
                    }
                }
                try {
                    // The cache map belongs to the current thread, is created on first use and is
                    // keyed by the fully resolved name, so each class's constructor is looked up
                    // at most once per thread.
                    ThreadLocal constructors = CoordinatorLayout.w;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    if (constructor == null) {
                        // The class is loaded without being initialized here; it must have a
                        // public constructor with the parameter types in CoordinatorLayout.v,
                        // which then receives context and attrs.
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.v);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    parsed = (ViewBehavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    // Any failure, whether a missing class, no matching constructor or an
                    // exception thrown inside the constructor, becomes a RuntimeException naming
                    // the resolved class.
                    throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
                }
            }
            this.behavior = parsed;
        }
        // The array is recycled only after every attribute has been read, and the behavior
        // callback comes afterward so it sees fully populated fields.
        a.recycle();
        ViewBehavior behavior = this.behavior;
        if (behavior != null) {
            behavior.onAttachedToLayoutParams(this);
        }
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
        super((ViewGroup.MarginLayoutParams) p);
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    public CoordinatorLayoutParams() {
        // Both dimensions are ViewGroup.LayoutParams.WRAP_CONTENT (-2).
        super(-2, -2);
    }
}
