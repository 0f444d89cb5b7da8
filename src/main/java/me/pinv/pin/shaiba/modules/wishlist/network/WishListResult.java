/*
 * Holds one wish list payload: a product list and a count that is stored separately from the
 * list's size.
 */
package me.pinv.pin.shaiba.modules.wishlist.network;

import java.io.Serializable;
import java.util.ArrayList;

import me.pinv.pin.network.entity.Product;

public class WishListResult implements Serializable {
    public int totalCount;
    public ArrayList<Product> products;


    /**
     * A null products list prints as the text null through string concatenation.
     */
    @Override
    public String toString() {
        return "WishListResult{" +
                "products=" + products +
                ", totalCount=" + totalCount +
                '}';
    }
}
