/*
 * Formats a numeric field read from the bit buffer at the given position and size. A subclass
 * writes a prefix from the raw value and converts that value to the number that is printed,
 * zero-padded to at least six digits.
 */
package app.core;

public abstract class PaddedFormatter extends Gs1Encoder {
    public final void appendPadded(StringBuilder builder, int position, int size) {
        int value = ChecksumHelper.extractNumericValue(position, size, (BitBuffer) ((ChecksumHelper) this.decoder).bits);
        this.appendPrefix(builder, value);
        int digits = this.toDigitValue(value);

        // Pads the number with leading zeros for each empty place of a six-digit field.
        int divisor = 100000;
        for (int i = 0; i < 5; i++) {
            if (digits / divisor == 0) {
                builder.append('0');
            }
            divisor /= 10;
        }

        // Example: digits 42 gives "000042" and 0 gives "000000". Values of six or more digits,
        // such as 1234567, get no padding and are printed whole.
        builder.append(digits);
    }

    public abstract void appendPrefix(StringBuilder builder, int value);

    public abstract int toDigitValue(int value);

    public PaddedFormatter(BitBuffer bits) {
        super(bits);
    }
}
