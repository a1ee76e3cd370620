package app.core;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

import androidx.core.content.res.ComplexColorCompat;

/** A color that is a gradient shader, a plain color or a color state list. */
public final class ComplexColorValue {
    public final Shader shader;
    public final int color;
    public final ColorStateList colorStateList;

    public ComplexColorValue(Shader shader, int color, ColorStateList colorStateList) {
        this.shader = shader;
        this.color = color;
        this.colorStateList = colorStateList;
    }

    /** Inflates a gradient or color-state-list resource. */
    public static ComplexColorValue inflate(Resources resources, int id, Resources.Theme theme) {
        ComplexColorCompat inflated = ComplexColorCompat.inflate(resources, id, theme);
        return inflated == null ? null : new ComplexColorValue(inflated.getShader(), inflated.getColor(), null);
    }
}
