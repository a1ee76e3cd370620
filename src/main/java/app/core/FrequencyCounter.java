/*
 * Counts how often each integer key was seen and returns all the keys that share the highest
 * count.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FrequencyCounter {

    public final HashMap counts = new HashMap();

    public final int[] mostFrequentKeys() {
        ArrayList topKeys = new ArrayList();
        // Every stored count is at least 1, so the first entry always beats -1. An empty map
        // returns an empty array.
        int maxCount = -1;

        // Ties are gathered. For example, increments of 3, 5, 3, 5 give {3:2, 5:2}, and both keys
        // are returned in HashMap iteration order.
        for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) counts.entrySet()) {
            int count = (entry.getValue());

            if (count > maxCount) {
                maxCount = (entry.getValue());
                topKeys.clear();
                topKeys.add(entry.getKey());
            } else if (count == maxCount) {
                topKeys.add(entry.getKey());
            }
        }

        return com.google.zxing.pdf417.PDF417Common.toIntArray(topKeys);
    }

    public final void increment(int key) {
        Integer countInteger = (Integer) counts.get(key);
        // A missing key counts as 0, so its first increment stores 1.
        int count = (countInteger == null ? 0 : countInteger) + 1;
        counts.put(key, count);
    }
}
