/*
 * Formats decoded barcode data as a bracketed GS1 element string, with type choosing the layout.
 * Types 0 and 1 require a data length of at least 48. They append the appendGtin part, a (392…) or
 * (393…) element whose last digit comes from ChecksumHelper.compute, and then the value of
 * getPart. Any other type writes (01), computed digits and a checksum, and lets
 * ChecksumHelper.finish complete the string.
 */
package app.core;

public final class Gs1Formatter extends Gs1Encoder {

    // Selects which element layout is decoded.
    public final int type;

    public Gs1Formatter(BarcodeData source, int format) {
        super(source);
        this.type = format;
    }

    @Override
    public final String getName() throws FormatException, PreallocatedCancellationException {
        switch(this.type) {
            case 0:
                // Data shorter than 48 is rejected with FormatException.create instead of being
                // read out of range.
                if(((BarcodeData) this.data).length < 48) {
                    throw FormatException.create();
                } else {
                    StringBuilder builder = new StringBuilder();
                    this.appendGtin(builder, 8);
                    ChecksumHelper h392 = (ChecksumHelper) this.source;
                    int value = ChecksumHelper.compute(48, 2, (BarcodeData) h392.barcode);
                    builder.append("(392").append(value).append(')');
                    // The value appended here comes from getPart(null, 50) of the same
                    // ChecksumHelper.
                    builder.append((h392.getPart(null, 50)).value);
                    return builder.toString();
                }

            case 1:
                if(((BarcodeData) this.data).length < 48) {
                    throw FormatException.create();
                } else {
                    StringBuilder builder = new StringBuilder();
                    this.appendGtin(builder, 8);
                    ChecksumHelper h393 = (ChecksumHelper) this.source;
                    int value = ChecksumHelper.compute(48, 2, (BarcodeData) h393.barcode);
                    builder.append("(393").append(value).append(')');
                    int code = ChecksumHelper.compute(50, 10, (BarcodeData) h393.barcode);
                    // Pad the three-digit code with leading zeros
                    if(code / 100 == 0) {
                        builder.append('0');
                    }

                    if(code / 10 == 0) {
                        builder.append('0');
                    }

                    builder.append(code);
                    // In the 393 layout the value comes from getPart(null, 60), after the padded
                    // code.
                    builder.append((h393.getPart(null, 60)).value);
                    return builder.toString();
                }

            default:
                StringBuilder builder = new StringBuilder();
                builder.append("(01)");
                // initialLength marks the offset just past "(01)" and is passed to appendChecksum
                // with the computed digits.
                int initialLength = builder.length();
                ChecksumHelper h = (ChecksumHelper) this.source;
                builder.append(ChecksumHelper.compute(4, 4, (BarcodeData) h.barcode));
                this.appendChecksum(builder, 8, initialLength);
                return h.finish(builder, 48);
        }
    }
}
