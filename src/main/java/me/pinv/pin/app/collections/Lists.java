package me.pinv.pin.app.collections;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static helpers for creating lists.
 */
public class Lists {

    /**
     * Returns a new empty ArrayList whose element type is inferred from the caller.
     */
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    /**
     * Returns a new mutable ArrayList holding the given elements in order. No arguments give an
     * empty list.
     */
    @SafeVarargs
    public static <E> ArrayList<E> newArrayListWithObjects(E... elements) {
        ArrayList<E> list = new ArrayList<E>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }
}
