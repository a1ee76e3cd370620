/*
 * List helpers: the index of a list's last element, and a varargs list builder.
 */
package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class CollectionUtilsKt extends BaseUiHelper {
    public static int getLastIndex(List list) {
        Checks.checkNotNullParameter(list, "<this>");
        // Returns -1 for an empty list.
        return list.size() - 1;
    }

    public static List listOf(Object... elements) {
        // No arguments returns the shared empty list.
        return elements.length > 0 ? Arrays.asList(elements) : Collections.emptyList();
    }
}
