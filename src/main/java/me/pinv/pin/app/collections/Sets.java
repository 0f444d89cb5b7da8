/*
 * Supplies a generic factory that returns a new, empty HashSet.
 */
package me.pinv.pin.app.collections;

import java.util.HashSet;

public class Sets {

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }
}
