/*
 * Reads a text appearance style into fields once, at construction, and later applies it to a
 * TextPaint. If the font resource loads synchronously, that typeface is used. Otherwise a fallback
 * built from the family name or the typeface index is applied at once, and an asynchronous load is
 * started with a callback wrapper. fontResolved records that the typeface is settled, so getFont
 * does its loading work only once. applyTypefaceToPaint fakes any bold or italic that the chosen
 * typeface lacks.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Represents the attributes of a text appearance style and applies them to a {@link TextPaint}.
 */
public final class TextAppearanceSpec {

  public final int fontFamilyResourceId;
  public final ColorStateList textColor;
  public final ColorStateList shadowColor;
  public final int typefaceIndex;
  public final String fontFamily;
  public final int textStyle;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;
  /**
   * Left at 0 when the style gives no size.
   */
  public float textSize;
  /**
   * Once true, getFont returns the stored typeface without loading again.
   */
  public boolean fontResolved = false;
  public Typeface typeface;
  public final boolean hasLetterSpacing;

  public final float letterSpacing;

  /**
   * Reads the text appearance style with the given resource id.
   *
   * @param context the current context.
   * @param id      the resource id of the style to parse.
   */

  public TextAppearanceSpec(Context context, int id) {

    // Values are read by their position in StyleableAttrs.TEXT_APPEARANCE, so these indices must
    // stay in step with that array.
    TypedArray attributes = context.obtainStyledAttributes(id, StyleableAttrs.TEXT_APPEARANCE);
    textSize = attributes.getDimension(0, 0.0F);
    textColor = BikeHelper.getColorStateList(context, attributes, 3);
    BikeHelper.getColorStateList(context, attributes, 4);
    BikeHelper.getColorStateList(context, attributes, 5);
    this.textStyle = attributes.getInt(2, 0);
    // Defaults to 1, which createFallbackTypeface maps to SANS_SERIF.
    this.typefaceIndex = attributes.getInt(1, 1);
    // Index 12 is preferred, and index 10 is used only when 12 has no value. Both the resource id
    // and the family string come from the chosen index.
    int fontFamilyIndex = 12;
    if (!attributes.hasValue(fontFamilyIndex)) {
      fontFamilyIndex = 10;
    }
    this.fontFamilyResourceId = attributes.getResourceId(fontFamilyIndex, 0);
    this.fontFamily = attributes.getString(fontFamilyIndex);
    attributes.getBoolean(14, false);
    this.shadowColor = BikeHelper.getColorStateList(context, attributes, 6);
    this.shadowDx = attributes.getFloat(7, 0.0F);
    this.shadowDy = attributes.getFloat(8, 0.0F);
    this.shadowRadius = attributes.getFloat(9, 0.0F);
    // The array is recycled before the variable is reused for the letter-spacing attributes.
    attributes.recycle();

    attributes = context.obtainStyledAttributes(id, StyleableAttrs.LETTER_SPACING);

    // Tells an absent attribute apart from an explicit 0, so the paint's letter spacing is left
    // alone when the style sets none.
    this.hasLetterSpacing = attributes.hasValue(0);
    this.letterSpacing = attributes.getFloat(0, 0.0F);

    attributes.recycle();
  }

  /**
   * Resolves the typeface from the font family name, falling back to the typeface index
   * and applying the text style.
   */
  public void createFallbackTypeface() {

    // The family name is tried first. If it is null, or Typeface.create gives null, the index
    // decides: 1 sans serif, 2 serif, 3 monospace, anything else the default. textStyle is then
    // applied.
    if (this.typeface == null && this.fontFamily != null) {

      this.typeface = Typeface.create(this.fontFamily, this.textStyle);
    }

    if (this.typeface == null) {
      switch (this.typefaceIndex) {
        case 1 :
          this.typeface = Typeface.SANS_SERIF;
          break;
        case 2 :
          this.typeface = Typeface.SERIF;
          break;
        case 3 :
          this.typeface = Typeface.MONOSPACE;
          break;
        default :
          this.typeface = Typeface.DEFAULT;
          break;
      }

      this.typeface = Typeface.create(this.typeface, this.textStyle);
    }
  }

  public Typeface getFont(Context context) {

    if (this.fontResolved) return this.typeface;

    // A restricted context skips the resource load, and exceptions also drop through.
    // createFallbackTypeface keeps any typeface loaded here, because it only acts when typeface is
    // null.
    if (!context.isRestricted()) {
      try {
        this.typeface = FontResolver.getFontSync(context, fontFamilyResourceId);
        if (this.typeface != null) {
          this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
      } catch (Exception ignored) {
        // Fall back to the typeface created below.
      }
    }
    createFallbackTypeface();
    fontResolved = true;
    return this.typeface;


  }

  public void getFontAsync(Context context, Checks rfc) {

    if (hasCachedFont(context))
      getFont(context);
    else
      createFallbackTypeface();

    // Resource id 0 means there is no font resource to wait for. The typeface is settled at once,
    // and the callback receives it with true.
    if (this.fontFamilyResourceId == 0) {

      this.fontResolved = true;
    }

    if (this.fontResolved) {
      rfc.onTypefaceResolved(this.typeface, true);
      return;
    }

    try {

      FontRequestCallback callback = new FontCallbackAdapter(this, rfc);
      if (context.isRestricted()) {
        // A restricted context is reported through the callback with -4 and no load is attempted.
        callback.onFontFailed(-4);
      } else {
        FontResolver.loadFont(context, this.fontFamilyResourceId, new TypedValue(), 0, callback,
          false,
          false);
      }
    } catch (Resources.NotFoundException e) {
      // A missing resource reports 1 and any other failure -3. Both mark the font as resolved, so
      // later getFont calls return the fallback without retrying.
      this.fontResolved = true;
      rfc.onTypefaceFailed(1);
    } catch (Exception e) {
      this.fontResolved = true;
      rfc.onTypefaceFailed(-3);
    }

  }

  /**
   * Tries to load the font resource synchronously without storing it.
   *
   * @param context the context used to load the font
   * @return whether the font could be loaded synchronously.
   */
  public boolean hasCachedFont(Context context) {

    // Loads with a null callback and the last flag true. Only a non-null result counts as success,
    // and the typeface is not kept, so getFont loads it again.
    Typeface val = null;
    if (this.fontFamilyResourceId != 0) {
      if (!context.isRestricted()) {
        val = FontResolver.loadFont(context, this.fontFamilyResourceId, new TypedValue(),
          Typeface.NORMAL, null, false, true);
      }
    }
    return val != null;
  }

  public void updateDrawState(Context context, TextPaint textPaint,
                Checks cb) {
    applyFontToPaint(context, textPaint, cb);
    // The text color falls back to black and the shadow color to 0 when their lists are null. Both
    // are picked for the paint's current drawableState.
    int color = textColor != null ?
      textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
        : Color.BLACK;
    textPaint.setColor(color);
    color = shadowColor != null
      ?
      shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor()) : 0;
    textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
  }

  public void applyFontToPaint(Context context, TextPaint textPaint, Checks cb) {

    if (hasCachedFont(context)) {

      Typeface font = getFont(context);
      applyTypefaceToPaint(context, textPaint, font);
      return;
    }
    createFallbackTypeface();
    applyTypefaceToPaint(context, textPaint, this.typeface);
    // The paint already shows the fallback. FontCallbackWrapper receives the asynchronous result
    // together with the same context, paint and callback.
    getFontAsync(context, new FontCallbackWrapper(this, context, textPaint, cb));
  }

  /**
   * Sets the typeface and size on the paint, faking the bold and italic styles the typeface lacks.
   */
  public void applyTypefaceToPaint(Context context, TextPaint textPaint,
                                      Typeface typeface) {
    // The adjusted typeface replaces the one passed in only when it is non-null.
    Typeface tf = PermissionUtils.adjustTypeface(context.getResources().getConfiguration(), typeface);
    if (tf != null) {
      typeface = tf;
    }

    textPaint.setTypeface(typeface);
    int typefaceStyle = typeface.getStyle();
    // Only styles that were requested but are missing get faked. textStyle BOLD_ITALIC (3) on a
    // BOLD (1) typeface leaves 2, so there is no fake bold and the skew is -0.25.
    int shouldApplyStyle = this.textStyle & ~typefaceStyle;
    textPaint.setFakeBoldText((shouldApplyStyle & Typeface.BOLD) != 0);
    textPaint.setTextSkewX((shouldApplyStyle & Typeface.ITALIC) != 0 ? -0.25f : 0f);
    textPaint.setTextSize(this.textSize);

    if (this.hasLetterSpacing) {
      textPaint.setLetterSpacing(letterSpacing);
    }
  }
}
