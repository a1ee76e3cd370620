/*
 * A HashSet that becomes write-once. add works until readOnly is set, then throws. Once read-only,
 * the iterator also refuses remove.
 */
package app.core;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A set filled while invalidated tables are collected, then made read-only by
 * CollectionUtil.build.
 */
public final class InvalidatedIdSet extends AbstractSet<Object> {
    public final HashSet<Object> ids = new HashSet<>();
    public boolean readOnly;

    @Override
    public boolean add(Object value) {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
        return ids.add(value);
    }

    @Override
    public boolean contains(Object value) {
        return ids.contains(value);
    }

    @Override
    public Iterator<Object> iterator() {
        // AbstractSet's remove and clear go through this iterator, so they throw after the switch
        // too.
        return readOnly ? java.util.Collections.unmodifiableSet(ids).iterator() : ids.iterator();
    }

    @Override
    public int size() {
        return ids.size();
    }
}
