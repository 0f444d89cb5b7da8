/*
 * Serializable holder for one recommended entry: product id, thumbnail and request id.
 */
package me.pinv.pin.shaiba.modules.discover.network;

import java.io.Serializable;

public class RecommendTagItem implements Serializable {
    public String productId;
    public String thumbnail;
    public String requestId;
}
