/*
 * Looks up, once at class load, the hidden View.mAttachInfo field and the mStableInsets and
 * mContentInsets fields of View$AttachInfo, making each accessible. reflectionAvailable becomes
 * true only if every lookup succeeds. On a reflective failure, the fields not yet reached stay
 * null and the flag stays false.
 */
package app.core;

import android.view.View;

import java.lang.reflect.Field;

public abstract class ViewAttachInfoReflection {
   public static Field attachInfoField;
   public static Field contentInsetsField;
   public static Field stableInsetsField;
   public static boolean reflectionAvailable;

   static {
      try {
         Field field = View.class.getDeclaredField("mAttachInfo");
         attachInfoField = field;
         field.setAccessible(true);
         Class<?> attachInfoClass = Class.forName("android.view.View$AttachInfo");
         field = attachInfoClass.getDeclaredField("mStableInsets");
         stableInsetsField = field;
         field.setAccessible(true);
         field = attachInfoClass.getDeclaredField("mContentInsets");
         contentInsetsField = field;
         field.setAccessible(true);
         reflectionAvailable = true;
      } catch (ReflectiveOperationException e) {
         e.getMessage();
      }
   }
}
