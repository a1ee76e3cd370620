package app.core;

import android.util.SparseArray;

/** Finds emoji by their codepoint sequence: one node per codepoint, the metadata at the last. */
public final class EmojiTrie {
    public final SparseArray<EmojiTrie> children;
    public EmojiMetadata data;

    public EmojiTrie(int defaultChildrenSize) {
        children = new SparseArray<>(defaultChildrenSize);
    }

    /** Adds codepoints start..end (inclusive) of data below this node. */
    public void put(EmojiMetadata data, int start, int end) {
        int codepoint = data.getCodepointAt(start);
        EmojiTrie node = children.get(codepoint);
        if (node == null) {
            node = new EmojiTrie(1);
            children.put(codepoint, node);
        }
        if (end > start) node.put(data, start + 1, end);
        else node.data = data;
    }
}
