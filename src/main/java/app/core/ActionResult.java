/*
 * Holds one decoded barcode result in final fields that the constructor sets once. The byte array
 * and the metadata map are kept as the references passed in and are not copied.
 */
package app.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;

import java.util.Map;

/** A decoded barcode: its text, format, raw bytes and metadata. */
public final class ActionResult {
    public final String text;
    public final BarcodeFormat format;
    public final byte[] rawBytes;
    /**
     * Maps each ZXing ResultMetadataType to its value.
     */
    public final Map<ResultMetadataType, Object> metadata;

    public ActionResult(String text, BarcodeFormat format, byte[] rawBytes, Map<ResultMetadataType, Object> metadata) {
        this.text = text;
        this.format = format;
        this.rawBytes = rawBytes;
        this.metadata = metadata;
    }
}
