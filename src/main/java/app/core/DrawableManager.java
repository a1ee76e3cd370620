/*
 * Provides a lazily created, process-wide DrawableManager that loads drawables through a
 * ResourceManager fitted with DrawableHooks. It also has a static helper that applies tint
 * settings to a drawable as a color filter. getInstance and initialize both lock on the class, so
 * concurrent first calls build one instance. getDrawable locks on the instance around the
 * ResourceManager call.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class DrawableManager {
   public static DrawableManager instance = null;
   public static final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
   public ResourceManager resourceManager;

   public static DrawableManager getInstance() {
      synchronized (DrawableManager.class) {
         if (instance == null) {
            initialize();
         }

         return instance;
      }
   }

   public static void initialize() {
      synchronized (DrawableManager.class) {
         if (instance == null) {
            DrawableManager manager = new DrawableManager();
            // instance is published before its resourceManager and hooks are set, but other
            // getInstance callers wait on the class lock until this block ends.
            instance = manager;
            manager.resourceManager = ResourceManager.create();
            ResourceManager resourceManager = instance.resourceManager;
            DrawableHooks hooks = new DrawableHooks();
            synchronized (resourceManager) {
               resourceManager.hooks = hooks;
            }
         }

      }
   }

   public static void applyTint(Drawable drawable, TintSettings tint, int[] stateSet) {
      PorterDuff.Mode defaultMode = ResourceManager.defaultTintMode;
      int[] state = drawable.getState();
      int[] baseStates = DrawableStateSets.stateSet;
      // Tint is applied only when mutate returns the same object; if it returns a different
      // drawable, nothing is changed.
      if (drawable.mutate() == drawable) {
         if (drawable instanceof LayerDrawable && drawable.isStateful()) {
            // Setting an empty state and then the saved state makes a stateful LayerDrawable
            // re-evaluate its state after mutate.
            drawable.setState(new int[0]);
            drawable.setState(state);
         }

         boolean hasTintList = tint.hasTintList;
         if (!hasTintList && !tint.hasTintMode) {
            drawable.clearColorFilter();
         } else {
            PorterDuffColorFilter filter = null;
            ColorStateList tintList;
            if (hasTintList) {
               tintList = tint.tintList;
            } else {
               tintList = null;
            }

            PorterDuff.Mode mode;
            if (tint.hasTintMode) {
               mode = tint.tintMode;
            } else {
               mode = ResourceManager.defaultTintMode;
            }

            // Without a tint list the filter passed is null, which removes any existing filter.
            // Otherwise the list's color for stateSet, defaulting to 0, is combined with the mode.
            drawable.setColorFilter(tintList != null && mode != null
                  ? ResourceManager.getColorFilter(tintList.getColorForState(stateSet, 0), mode)
                  : filter);
         }
      }
   }

   public final Drawable getDrawable(Context context, int resId) {
      synchronized (this) {
         return this.resourceManager.getDrawable(context, resId);
      }
   }
}
