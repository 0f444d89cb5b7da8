/*
 * Serializable response payload holding the user's tag list as InterestCell entries.
 */
package me.pinv.pin.shaiba.modules.mine.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.shaiba.modules.interest.InterestCell;

public class GoodAtTagResult implements Serializable {
    public List<InterestCell> userTagsList;

}
