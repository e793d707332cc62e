package net.drasavel.bukkit.service.statistic.analyzer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that takes the place of another one, starting with its elements. Subclasses override
 * add and remove to see every change made through the field it is put into.
 */
public class ForwardingArrayList<E> extends ArrayList<E> {

    public ForwardingArrayList(Collection<? extends E> replaced) {
        super(replaced);
    }
}
