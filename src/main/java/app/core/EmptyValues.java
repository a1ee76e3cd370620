/*
 * Holds one shared immutable empty Set. It is raw-typed so that any caller can assign it.
 */
package app.core;

import java.util.Collections;
import java.util.Set;

/**
 * Shared empty collections.
 */
public final class EmptyValues {
    public static final Set EMPTY_SET = Collections.emptySet();
}
