/*
 * Serializable payload pairing one TagContent with the products listed under it.
 */
package me.pinv.pin.shaiba.modules.square.network;

import java.io.Serializable;
import java.util.ArrayList;

import me.pinv.pin.network.entity.Product;

public class SquareListResult implements Serializable {

  public TagContent rtag;

  public ArrayList<Product> products;
}
