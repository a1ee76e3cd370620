/*
 * Pairs a decode result with its frame; toString returns the result text.
 */
package app.core;

public final class DecodeMessage {
    public ActionResult result;
    public FrameData frame;

    @Override
    public final String toString() {
        return this.result.text;
    }
}
