/*
 * Serves two roles chosen by the constructor. The text form finds the cheapest split of a string
 * into QR modes and charsets: encode builds a lattice of EncodingEdge objects indexed by end
 * position, charset and mode slot. addTransitions proposes the next edges, and putIfBetter keeps
 * only the cheapest edge per cell. The sheet forms (kinds 0 and 2) merge repeated state changes
 * into a single runnable posted on a bottom or side sheet's view.
 */
package app.core;


import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.nio.charset.Charset;

public final class QrSegmentEncoder {
    public final int kind;
    public final Object encoder;
    public final Object payload;
    public boolean scheduled;
    public int pendingState;

    /**
     * In the text form, payload holds the input and encoder the charset set. The boolean and start
     * value are stored in scheduled and pendingState.
     */
    public QrSegmentEncoder(String input, Charset encoding, boolean optimizeAlphanumeric, int start) {
        this.kind = 1;
        payload = input;
        this.scheduled = optimizeAlphanumeric;
        encoder = new CharsetEncoderSet(input, encoding, -1);
        this.pendingState = start;
    }

    /**
     * Files the edge at index nextStart plus its length. Slots are: KANJI and a null mode 0,
     * ALPHANUMERIC 1, NUMERIC 2, BYTE 3. The edge replaces the stored one only when it is strictly
     * cheaper, so on equal cost the first arrival stays. Any other mode throws.
     */
    public static void putIfBetter(EncodingEdge[][][] states, int nextStart, EncodingEdge candidate) {
        Mode mode = candidate.mode;
        EncodingEdge[] existingBin = states[candidate.length + nextStart][candidate.charsetIndex];
        int numEnc = 0;

        if (mode != null) {
            switch (mode.ordinal()) {
                case 1: // NUMERIC
                    numEnc = 2;
                    break;
                case 2: // ALPHANUMERIC
                    numEnc = 1;
                    break;
                case 4: // BYTE
                    numEnc = 3;
                    break;
                case 6: // KANJI
                    break;
                default:
                    throw new IllegalStateException("Illegal mode " + mode);
            }
        }

        EncodingEdge existing = existingBin[numEnc];
        if (existing != null) {
            int candidateCost = candidate.cost;
            if (existing.cost <= candidateCost) {
                return;
            }
        }

        existingBin[numEnc] = candidate;
    }

    /**
     * Characters from 96 up fail ALPHANUMERIC without a table lookup, for example 'a'. Below 96, a
     * -1 table entry means the character is not allowed.
     */
    public static boolean isCharInMode(Mode mode, char c) {
        int idx;
        switch (mode.ordinal()) {
            case 1: // NUMERIC
                return c >= '0' && c <= '9';

            case 2: // ALPHANUMERIC
                if (c < 96) {
                    idx = QrEncoderTables.alphanumericTable[c];
                } else {
                    idx = -1;
                }
                return idx != -1;

            case 4: // BYTE
                return true;

            case 6: // KANJI
                return (QrEncoderTables.isOnlyDoubleByteKanji(String.valueOf(c)));

            default:
                return false;
        }
    }

    /**
     * Maps 1 to version 9, 2 to version 26, and any other value, such as 0 or 3, to version 40.
     */
    public static Version charCountIndicator(int mode) {
        int group = mode - 1;
        if (group != 0) {
            return  (group != 1) ? Version.getVersionForNumber(40) : Version.getVersionForNumber(26);
        }
        return Version.getVersionForNumber(9);
    }

    /**
     * Proposes every edge that can start at nextStart and links each to edge as its predecessor: a
     * BYTE edge per usable charset, plus KANJI, ALPHANUMERIC and NUMERIC edges when the character
     * fits those modes.
     */
    public void addTransitions(Version version, EncodingEdge[][][] states, int nextStart, EncodingEdge edge) {
        CharsetEncoderSet encoderSet = (CharsetEncoderSet) encoder;
        int bound = encoderSet.encoders.length;
        int start = encoderSet.priorityIndex;
        String text = (String) payload;
        char ch = text.charAt(nextStart);
        // Only the priority charset is tried when it can encode the character
        if (start >= 0 && encoderSet.canEncode(ch, start)) {
            bound = start + 1;
        } else {
            // If there is no priority index, or the priority charset cannot encode ch, every
            // charset from 0 up is tried.
            start = 0;
        }

        for (int k = start; k < bound; k++) {
            if (encoderSet.canEncode(ch, k)) {
                putIfBetter(states, nextStart, new EncodingEdge(this, Mode.BYTE, nextStart, k, 1, edge, version));
            }
        }

        if (isCharInMode(Mode.KANJI, ch)) {
            putIfBetter(states, nextStart, new EncodingEdge(this, Mode.KANJI, nextStart, 0, 1, edge, version));
        }

        int len = text.length();
        if (isCharInMode(Mode.ALPHANUMERIC, ch)) {
            // An ALPHANUMERIC edge also takes the next character when it fits, covering 1 or 2
            // characters.
            int charCount = (nextStart + 1 >= len || !isCharInMode(Mode.ALPHANUMERIC, text.charAt(nextStart + 1))) ? 1 : 2;
            putIfBetter(states, nextStart, new EncodingEdge(this, Mode.ALPHANUMERIC, nextStart, 0, charCount, edge, version));
        }

        if (isCharInMode(Mode.NUMERIC, ch)) {
            int charCount;
            if (nextStart + 1 >= len || !isCharInMode(Mode.NUMERIC, text.charAt(nextStart + 1))) {
                charCount = 1;
            } else {
                // For example, "123A" at 0 gives a 3-character NUMERIC edge, and "12A" a
                // 2-character one.
                charCount = (nextStart + 2 >= len || !isCharInMode(Mode.NUMERIC, text.charAt(nextStart + 2))) ? 2 : 3;
            }
            putIfBetter(states, nextStart, new EncodingEdge(this, Mode.NUMERIC, nextStart, 0, charCount, edge, version));
        }
    }


    public EncodingEdge encode(Version version) throws WriterException {
        String text = (String) payload;
        int numInputChars = text.length();
        CharsetEncoderSet encoder = (CharsetEncoderSet) this.encoder;
        int numCharsets = encoder.encoders.length;

        // result[i] holds the cheapest edges ending after i characters, and the first call seeds
        // it from position 0. An empty string throws from charAt(0) at that point.
        EncodingEdge[][][] result = new EncodingEdge[numInputChars + 1][numCharsets][4];
        addTransitions(version, result, 0, null);

        // Positions rise, so all edges ending at i are settled before being extended. Edges at the
        // last position are not extended.
        for (int i = 1; i <= numInputChars; i++) {
            for (int j = 0; j < encoder.encoders.length; j++) {
                for (int k = 0; k < 4; k++) {
                    EncodingEdge tk = result[i][j][k];
                    if (tk != null && i < numInputChars) {
                        addTransitions(version, result, i, tk);
                    }
                }
            }
        }

        int minimumCost = 2147483647;
        int minimumCharsetIndex = -1;
        int minimumModeIndex = -1;

        for (int i = 0; i < encoder.encoders.length; i++) {
            for (int j = 0; j < 4; j++) {
                EncodingEdge edge = result[numInputChars][i][j];
                // Strict less-than keeps the first cheapest edge in charset-then-slot order.
                if (edge != null && (edge.cost < minimumCost)) {
                    minimumCost = edge.cost;
                    minimumCharsetIndex = i;
                    minimumModeIndex = j;
                }
            }
        }

        if (minimumCharsetIndex >= 0) {
            return result[numInputChars][minimumCharsetIndex][minimumModeIndex];
        }

        // Reached only when no chain of edges covers the whole text.
        throw new WriterException("Internal error: failed to encode \"" + text + "\"");
    }

    public QrSegmentEncoder(BottomSheetBehavior behavior) {
        this.kind = 0;
        this.encoder = behavior;
        payload = new TaskRunnable(1, this);
    }

    /**
     * If the view reference is unset, nothing happens; if it is set but cleared, the call returns
     * without storing the state. Otherwise the newest state is stored and the runnable is posted
     * only while scheduled is false, so repeated calls share one post that sees the latest value.
     * Kind 2 takes the default branch.
     */
    public void scheduleUpdate(int newState) {
        switch (kind) {
            case 0:
                BottomSheetBehavior behavior = (BottomSheetBehavior) this.encoder;
                Reference ref = behavior.U;
                if (ref != null) {
                    if (ref.get()==null) return;
                    pendingState = newState;
                    if (!scheduled) {
                        behavior.U.get().postOnAnimation((TaskRunnable) payload);
                        scheduled = true;
                    }
                }
                break;
            default:
                SideSheetBehavior behavior2 = (SideSheetBehavior) this.encoder;
                Reference ref2 = behavior2.p;
                if (ref2 != null) {
                    if (ref2.get()==null) return;
                    pendingState = newState;
                    if (!scheduled) {
                        behavior2.p.get().postOnAnimation((TaskRunner) payload);
                        scheduled = true;
                    }
                }
                break;
        }
    }


    public QrSegmentEncoder(SideSheetBehavior behavior) {
        this.kind = 2;
        this.encoder = behavior;
        payload = new TaskRunner(22, this);
    }
}
