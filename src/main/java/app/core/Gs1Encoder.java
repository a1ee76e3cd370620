/*
 * Builds a GS1 (01) element from barcode data: a leading 9, four extracted values each zero-padded
 * to at least three digits, then a mod-10 check digit.
 */
package app.core;

public abstract class Gs1Encoder extends ReceiverBinding {

  public Gs1Encoder(BarcodeData fields) {
    super(fields);
  }

  public final void appendGtin(final StringBuilder buf, final int offset) {
    buf.append("(01)");
    // The length before the '9' marks where summing starts, so the "(01)" label is left out of the
    // check digit.
    final int initialLength = buf.length();
    buf.append('9');

    appendChecksum(buf, offset, initialLength);
  }

  public final void appendChecksum(final StringBuilder buf, final int offset,
      final int initialLength) {
    for (int x = 0; x < 4; ++x) {
      final int part = ChecksumHelper.extractValue(offset + x * 10, 10,
          (BarcodeData) ((ChecksumHelper) init).data);
      if (part / 100 == 0) {
        buf.append('0');
      }
      if (part / 10 == 0) {
        buf.append('0');
      }
      buf.append(part);
    }

    int sum = 0;
    for (int x = 0; x < 13; ++x) {
      final int num = buf.charAt(x + initialLength) - '0';
      sum += (x & 0x01) == 0 ? 3 * num : num;
    }

    // Weights alternate 3 and 1 from the first digit; a sum of 87 gives 10 - 7 = 3, while 90 gives
    // 10, which becomes 0.
    int check = 10 - sum % 10;
    if (check == 10) {
      check = 0;
    }
    buf.append(check);
  }
}
