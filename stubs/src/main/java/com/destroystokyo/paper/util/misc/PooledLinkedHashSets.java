// Stand-in for Paper's server (host server): PooledLinkedHashSets, insertion-ordered sets the server shares (e.g. players near a chunk).
package com.destroystokyo.paper.util.misc;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class PooledLinkedHashSets<E> {
    public static final class PooledObjectLinkedOpenHashSet<E> extends AbstractSet<E> {
        final LinkedHashSet<E> set = new LinkedHashSet<>();

        @Override
        public boolean contains(Object o) {
            return set.contains(o);
        }

        @Override
        public Iterator<E> iterator() {
            return set.iterator();
        }

        @Override
        public int size() {
            return set.size();
        }
    }
}
