/*
 * getName returns whatever the owner's decodeAll gives for an empty StringBuilder and the value 5;
 * the owner must be a ChecksumHelper.
 */
package app.core;

public final class ToStringFormatter extends ReceiverBinding {
    public ToStringFormatter(BarcodeData barcodeData) {
        super(barcodeData);
    }

    @Override // app.core.ReceiverBinding
    public final String getName() throws FormatException, PreallocatedCancellationException {
        StringBuilder sb = new StringBuilder();
        return ((ChecksumHelper) this.owner).decodeAll(sb, 5);
    }
}
