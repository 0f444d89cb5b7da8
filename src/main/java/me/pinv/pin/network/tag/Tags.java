/*
 * Holds tags both as plain name strings and as styled Tag objects, with a debug string.
 */
package me.pinv.pin.network.tag;

import java.util.ArrayList;

import me.pinv.pin.network.main.Tag;

public class Tags {
	public ArrayList<String> tags;
	public ArrayList<Tag> simpleTags;

    @Override
    public String toString() {
        return "Tags{" +
                "tags=" + tags +
                ",simpleTags=" + simpleTags +
                '}';
    }
}
