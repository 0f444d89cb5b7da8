/*
 * Serializable holder for one discover entry; DiscoverTagCrowdLayout shows its name and parses its
 * color.
 */
package me.pinv.pin.shaiba.modules.discover.network;

import java.io.Serializable;

public class DiscoverItem implements Serializable {
    public String backgroundUrl;
    public String color;
    public String htmlUrl;
    public String name;
    public String requestId;
    public int type;
    public int index;
}
