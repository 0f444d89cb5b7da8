/*
 * Serializable payload of the discover response, holding the discover entries and the recommended
 * tags as public lists.
 */
package me.pinv.pin.shaiba.modules.discover.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.shaiba.modules.square.network.TagContent;

public class DiscoverResult implements Serializable {
    public List<DiscoverItem> discoveryItems;
    public List<TagContent> recommendTags;
}
