package app.core;

import java.util.List;

public abstract class CollectionUtilsKt extends BaseUiHelper {
    public static int getLastIndex(List list) {
        requireParam(list, "<this>");
        // An empty list gives -1.
        return list.size() - 1;
    }

    public static List listOf(Object... elements) {
        // No arguments returns the shared EmptyListImpl.INSTANCE.
        return elements.length > 0 ? ArrayExtensions.asList(elements) : EmptyListImpl.INSTANCE;
    }
}
