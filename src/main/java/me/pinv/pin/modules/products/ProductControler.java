/*
 * Declares an empty class with no fields or methods.
 */
package me.pinv.pin.modules.products;

public class ProductControler {
}
