package app.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The character sets a QR byte segment may use: ISO-8859-1, the requested one, and UTF-8 as the
 * last resort. {@code priorityIndex} is the requested set's index, or -1 when none was requested.
 */
public final class CharsetEncoderSet {
    public final CharsetEncoder[] encoders;
    public final int priorityIndex;

    public CharsetEncoderSet(String input, Charset priority, int fnc1) {
        List<CharsetEncoder> list = new ArrayList<>();
        list.add(StandardCharsets.ISO_8859_1.newEncoder());
        if (priority != null && !priority.equals(StandardCharsets.ISO_8859_1) && !priority.equals(StandardCharsets.UTF_8)) {
            list.add(priority.newEncoder());
        }
        list.add(StandardCharsets.UTF_8.newEncoder());
        this.encoders = list.toArray(new CharsetEncoder[0]);
        int index = -1;
        for (int i = 0; priority != null && i < encoders.length; i++) {
            if (encoders[i].charset().equals(priority)) index = i;
        }
        this.priorityIndex = index;
    }

    public boolean canEncode(char c, int index) {
        return encoders[index].canEncode(c);
    }

    public byte[] encode(String s, int index) {
        return s.getBytes(encoders[index].charset());
    }
}
