/*
 * Extends BaseHttpResult with a top-level pinCount; toString prints pinCount first and then
 * appends the parent's toString.
 */
package me.pinv.pin.network;

import me.pinv.pin.network.base.BaseHttpResult;

/**
 * product do up result response
 */
public class ProductDoUpResult extends BaseHttpResult {
    public int pinCount;

    @Override
    public String toString() {
        return "ProductDoUpResult{" +
                "pinCount=" + pinCount +"}"+
                super.toString();
    }
}
