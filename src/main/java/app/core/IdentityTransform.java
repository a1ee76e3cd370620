/*
 * A Transform that hands back the same ContentInfo2 instance unchanged.
 */
package app.core;

public final class IdentityTransform implements Transform {
    @Override
    public ContentInfo2 transform(ContentInfo2 contentInfo) {
        return contentInfo;
    }
}
