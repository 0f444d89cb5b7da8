/*
 * Serializable payload holding a public list of InterestCell tags, carried by InterestHttpResult
 * as its result.
 */
package me.pinv.pin.shaiba.modules.interest.network;

import java.io.Serializable;
import java.util.List;

import me.pinv.pin.shaiba.modules.interest.InterestCell;

public class InterestResult implements Serializable {

    public List<InterestCell> tags;

}
