package me.pinv.pin.app.collections;

import java.util.HashMap;

/**
 * Static helpers for creating maps.
 */
public class Maps {

    /**
     * Returns a new empty HashMap whose key and value types are inferred from the caller.
     */
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
