/*
 * Pairs one product with its list of comments as a single detail payload.
 */
package me.pinv.pin.network.main;

import java.util.ArrayList;

import me.pinv.pin.network.entity.Product;

public class Detail {

    public Product product;
    public ArrayList<Comment> comments;
}
