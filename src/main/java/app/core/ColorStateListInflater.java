/*
 * Builds a ColorStateList from a selector XML resource: createFromXml advances the parser to the
 * first start tag and hands off to createFromXmlInner, which reads each item's color, alpha
 * multiplier, optional lStar target and state attributes. When alpha or lStar is set, the base
 * color is changed, with lStar solved by a bisection search over CAM16 lightness and chroma at a
 * fixed hue. Items whose color points at another resource may recurse into createFromXml. Colors
 * and state specs collect in growing parallel arrays, trimmed to size at the end.
 */
package app.core;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.du.dtc.bike.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListInflater {

    /**
     * Per-thread TypedValue reused for every resource lookup, so parses on different threads never
     * share it.
     */
    public static final ThreadLocal valueCache = new ThreadLocal<>();

    public static ColorStateList createFromXml(Resources resources, XmlResourceParser xmlResourceParser, Resources.Theme theme) throws IOException, XmlPullParserException {
        int next;
        AttributeSet asAttributeSet = Xml.asAttributeSet(xmlResourceParser);
        do {
            next = xmlResourceParser.next();
            // 2 is XmlPullParser.START_TAG and 1 is END_DOCUMENT; anything before the root element
            // is passed over.
            if (next == 2) {
                break;
            }
        } while (next != 1);
        if (next == 2) {
            return createFromXmlInner(resources, xmlResourceParser, asAttributeSet, theme);
        }
        // Reached only when the document ends before any element starts, for example an empty
        // file.
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Expects the parser positioned on the root start tag; rejects any root other than selector.
     */
    public static ColorStateList createFromXmlInner(Resources resources, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = xmlResourceParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlResourceParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items are direct children of the selector, one level deeper; elements nested below that
        // depth are passed over.
        int innerDepth = xmlResourceParser.getDepth() + 1;
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int count = 0;
        while (true) {
            int next = xmlResourceParser.next();
            if (next == 1) {
                break;
            }
            int depth = xmlResourceParser.getDepth();
            // An END_TAG (3) above item depth is the selector closing, which ends the list even if
            // more content follows.
            if (depth < innerDepth && next == 3) {
                break;
            }
            if (next == 2 && depth <= innerDepth && xmlResourceParser.getName().equals("item")) {
                int[] attrs = ColorStateListAttrs.ATTRS;
                TypedArray typedArray;
                // With no theme, plain resource lookup is used, so theme attributes inside the
                // item are not resolved.
                if (theme == null) {
                    typedArray = resources.obtainAttributes(attributeSet, attrs);
                } else {
                    typedArray = theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
                }
                // -1 marks a color given as a literal rather than a resource reference; literals
                // skip the nested-list check.
                int resourceId = typedArray.getResourceId(0, -1);
                int color;
                if (resourceId != -1) {
                    ThreadLocal threadLocal = valueCache;
                    TypedValue typedValue = (TypedValue) threadLocal.get();
                    if (typedValue == null) {
                        typedValue = new TypedValue();
                        threadLocal.set(typedValue);
                    }
                    // resolveRefs true follows reference chains, so type describes the final value
                    // rather than a reference.
                    resources.getValue(resourceId, typedValue, true);
                    int type = typedValue.type;
                    // Not a plain color value: resolve it as a nested color state list
                    if (type < 28 || type > 31) {
                        try {
                            // A nested list contributes only its default color; any parse failure
                            // falls back to the item's own TypedArray color, with -65281 if none
                            // is set.
                            color = createFromXml(resources, resources.getXml(resourceId), theme).getDefaultColor();
                        } catch (Exception unused) {
                            color = typedArray.getColor(0, -65281);
                        }
                    } else {
                        color = typedArray.getColor(0, -65281);
                    }
                } else {
                    color = typedArray.getColor(0, -65281);
                }
                float alphaMod;
                // Index 1 wins over index 3 when both are set; with neither, the multiplier is 1
                // and the color's alpha is left unchanged.
                if (typedArray.hasValue(1)) {
                    alphaMod = typedArray.getFloat(1, 1.0f);
                } else if (typedArray.hasValue(3)) {
                    alphaMod = typedArray.getFloat(3, 1.0f);
                } else {
                    alphaMod = 1.0f;
                }
                float lStar;
                // Index 2 is read only on API 31 and later; otherwise index 4 is used, and -1
                // means no lStar.
                if (Build.VERSION.SDK_INT >= 31 && typedArray.hasValue(2)) {
                    lStar = typedArray.getFloat(2, -1.0f);
                } else {
                    lStar = typedArray.getFloat(4, -1.0f);
                }
                typedArray.recycle();
                int attributeCount = attributeSet.getAttributeCount();
                int[] stateIds = new int[attributeCount];
                int stateCount = 0;
                // Every attribute except color, the two alpha attributes and lStar is treated as a
                // state.
                for (int i = 0; i < attributeCount; i++) {
                    int attributeNameResource = attributeSet.getAttributeNameResource(i);
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha && attributeNameResource != R.attr.alpha && attributeNameResource != R.attr.lStar) {
                        int nextIndex = stateCount + 1;
                        if (!attributeSet.getAttributeBooleanValue(i, false)) {
                            // A state set to false is stored negated, which StateSet reads as
                            // must-not-be-present; for example state_pressed=false matches
                            // unpressed views.
                            attributeNameResource = -attributeNameResource;
                        }
                        stateIds[stateCount] = attributeNameResource;
                        stateCount = nextIndex;
                    }
                }
                int[] stateSpec = StateSet.trimStateSet(stateIds, stateCount);
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                if (alphaMod != 1.0f || hasLStar) {
                    // Example: source alpha 255 with alphaMod 0.5 gives (int)(127.5 + 0.5) = 128;
                    // the clamp keeps multipliers above 1 within 0..255.
                    int alpha = TypefaceUtils.clamp((int) (Color.alpha(color) * alphaMod + 0.5f), 0, 255);
                    lStarAdjust:
                    {
                        if (hasLStar) {
                            Cam16Color cam = Cam16Color.fromInt(color);
                            ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
                            float maxChroma = cam.chroma;
                            // Near-gray colors (chroma below 1) and targets rounding to 0 or 100
                            // skip the search and take the plain tone color from toneToColor.
                            if (!(maxChroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                                float rawHue = cam.hue;
                                float hue;
                                if (rawHue < 0.0f) {
                                    hue = 0.0f;
                                } else {
                                    hue = Math.min(360.0f, rawHue);
                                }
                                // minChroma and maxChroma bound the bisection over chroma; chroma
                                // is the value tried this pass, starting at the source color's own
                                // chroma.
                                float minChroma = 0.0f;
                                float chroma = maxChroma;
                                Cam16Color best = null;
                                boolean firstPass = true;
                                // Bisect the chroma; for each chroma bisect the lightness until the tone matches lStar
                                while (Math.abs(minChroma - maxChroma) >= 0.4f) {
                                    // Per-pass record of the last accepted candidate; the 1000
                                    // starting values only matter for the early-exit test below.
                                    float bestToneDelta = 1000.0f;
                                    float low = 0.0f;
                                    float high = 100.0f;
                                    float bestDistance = 1000.0f;
                                    Cam16Color candidate = null;
                                    // Bisects lightness J over 0..100 until the bracket is
                                    // narrower than 0.01, about 14 halvings.
                                    while (Math.abs(low - high) > 0.01f) {
                                        float mid = (high - low) / 2.0f + low;
                                        int argb = Cam16Color.fromJch(mid, chroma, hue).toArgb(ViewingConditions.DEFAULT);
                                        float red = TypefaceUtils.linearize(Color.red(argb));
                                        float green = TypefaceUtils.linearize(Color.green(argb));
                                        float blue = TypefaceUtils.linearize(Color.blue(argb));
                                        // Row 1 of the matrix gives luminance Y from the
                                        // linearized channels, scaled down by 100 before the L*
                                        // step.
                                        float[] row = TypefaceUtils.rgbToXyzMatrix[1];
                                        float redPart = red * row[0];
                                        float redGreenPart = green * row[1] + redPart;
                                        float luminance = (blue * row[2] + redGreenPart) / 100.0f;
                                        float tone;
                                        // Standard CIE L* conversion: a linear segment for very
                                        // dark values, the cube-root curve above it.
                                        if (luminance <= 0.008856452f) {
                                            tone = luminance * 903.2963f;
                                        } else {
                                            tone = (float) Math.cbrt(luminance) * 116.0f - 16.0f;
                                        }
                                        float toneDelta = Math.abs(lStar - tone);
                                        // Within 0.2 of the target tone, the color is converted
                                        // back to CAM16 and compared with the same lightness and
                                        // chroma at the requested hue, which measures how far the
                                        // round trip through ARGB shifted it.
                                        if (toneDelta < 0.2f) {
                                            Cam16Color found = Cam16Color.fromInt(argb);
                                            Cam16Color reference = Cam16Color.fromJch(found.lightness, found.chroma, hue);
                                            float deltaJ = found.jstar - reference.jstar;
                                            float deltaA = found.astar - reference.astar;
                                            float deltaB = found.bstar - reference.bstar;
                                            // Distance in the J*a*b* space, compressed as 1.41
                                            // times d to the 0.63; only candidates at 1.0 or less
                                            // are kept.
                                            float distance = (float) (Math.pow(Math.sqrt(deltaB * deltaB + (deltaA * deltaA + deltaJ * deltaJ)), 0.63) * 1.41);
                                            if (distance <= 1.0f) {
                                                bestDistance = distance;
                                                candidate = found;
                                                bestToneDelta = toneDelta;
                                            }
                                        }
                                        // Stops early only on an exact tone and distance match.
                                        if (bestToneDelta == 0.0f && bestDistance == 0.0f) {
                                            break;
                                        }
                                        // Too dark means the lightness must rise, so the lower
                                        // bound moves up.
                                        if (tone < lStar) {
                                            low = mid;
                                        } else {
                                            high = mid;
                                        }
                                    }
                                    // The first pass tries the full source chroma; a match there
                                    // is used directly and ends the lStar adjustment.
                                    if (firstPass) {
                                        if (candidate != null) {
                                            color = candidate.toArgb(viewingConditions);
                                            break lStarAdjust;
                                        }
                                        // No match at full chroma: drop to the midpoint and
                                        // continue as a chroma bisection.
                                        chroma = (maxChroma - minChroma) / 2.0f + minChroma;
                                        firstPass = false;
                                    } else {
                                        // A match raises the floor and is remembered as best; a
                                        // miss lowers the ceiling, so the search converges on the
                                        // highest chroma that reaches the tone, to within 0.4.
                                        if (candidate == null) {
                                            maxChroma = chroma;
                                        } else {
                                            best = candidate;
                                            minChroma = chroma;
                                        }
                                        chroma = (maxChroma - minChroma) / 2.0f + minChroma;
                                    }
                                }
                                // No chroma reached the tone, so the plain tone color from
                                // toneToColor is used.
                                if (best == null) {
                                    color = TypefaceUtils.toneToColor(lStar);
                                } else {
                                    color = best.toArgb(viewingConditions);
                                }
                            } else {
                                color = TypefaceUtils.toneToColor(lStar);
                            }
                        }
                    }
                    // Keeps the adjusted RGB but replaces the alpha with the value computed from
                    // the original color's alpha.
                    color = 0xffffff & color | alpha << 24;
                }
                int nextCount = count + 1;
                int length = colors.length;
                int newSize = 8;
                if (nextCount > length) {
                    // Starts at 20 slots; the first growth happens at count 20 and doubles to 40,
                    // then 80 and so on.
                    int[] grownColors = new int[count <= 4 ? 8 : count * 2];
                    System.arraycopy(colors, 0, grownColors, 0, count);
                    colors = grownColors;
                }
                colors[count] = color;
                if (nextCount > stateSpecs.length) {
                    // Same growth rule as colors so the two arrays stay parallel, each index
                    // pairing a state spec with its color.
                    Class componentType = stateSpecs.getClass().getComponentType();
                    if (count > 4) {
                        newSize = count * 2;
                    }
                    int[][] grownSpecs = (int[][]) Array.newInstance(componentType, newSize);
                    System.arraycopy(stateSpecs, 0, grownSpecs, 0, count);
                    stateSpecs = grownSpecs;
                }
                stateSpecs[count] = stateSpec;
                count = nextCount;
            }
        }
        // Copies exactly count entries so the ColorStateList has no empty slots; a selector with
        // no items yields empty arrays.
        int[] finalColors = new int[count];
        int[][] finalStateSpecs = new int[count][];
        System.arraycopy(colors, 0, finalColors, 0, count);
        System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, count);
        return new ColorStateList(finalStateSpecs, finalColors);
    }
}
