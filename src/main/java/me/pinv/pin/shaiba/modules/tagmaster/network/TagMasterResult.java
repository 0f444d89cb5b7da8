/*
 * Serializable payload holding two lists of TagMaster entries, fixedIdols and selfIdols.
 */
package me.pinv.pin.shaiba.modules.tagmaster.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.network.entity.TagMaster;

public class TagMasterResult implements Serializable {
    public List<TagMaster> fixedIdols;
    public List<TagMaster> selfIdols;
}
