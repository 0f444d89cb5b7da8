/*
 * Serializable tag-search payload: the matched tag strings plus an end value.
 */
package me.pinv.pin.shaiba.modules.discover.network;

import java.io.Serializable;
import java.util.List;

public class TagSearchResult implements Serializable {
    public List<String> tags;
    public int end;
}
