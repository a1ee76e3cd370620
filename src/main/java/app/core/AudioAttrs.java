/*
 * Thin wrappers over AudioAttributes.Builder. Create a builder, set the content type and usage on
 * it, and then build. Each setter returns the builder it was given.
 */
package app.core;

import android.media.AudioAttributes;

/** Builder steps for AudioAttributes (AudioAttributesCompat). */
public final class AudioAttrs {

    public static AudioAttributes.Builder create() {
        return new AudioAttributes.Builder();
    }

    public static AudioAttributes.Builder setContentType(AudioAttributes.Builder builder, int contentType) {
        // Returns the builder, so the result can be passed on to setUsage and then to build.
        return builder.setContentType(contentType);
    }

    public static AudioAttributes.Builder setUsage(AudioAttributes.Builder builder, int usage) {
        return builder.setUsage(usage);
    }

    public static AudioAttributes build(AudioAttributes.Builder builder) {
        return builder.build();
    }
}
