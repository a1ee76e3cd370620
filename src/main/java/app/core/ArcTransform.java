/*
 * Traces a corner path: it resets the path builder with interpolation × size, 180 and 90, then
 * adds a line to (size × interpolation, 0), since sin 90° is 1 and sin 0° is 0.
 */
package app.core;

public final class ArcTransform extends CornerShape {
    @Override
    public final void applyTransform(ShapePathBuilder path, float interpolation, float size) {
        path.reset(interpolation * size, 180.0f, 90.0f);
        path.lineTo((float) ((Math.sin(Math.toRadians(180.0f - 90.0f)) * ((double) size)) * ((double) interpolation)), (float) ((Math.sin(Math.toRadians(0.0f)) * ((double) size)) * ((double) interpolation)));
    }
}
