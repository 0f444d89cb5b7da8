/*
 * Carries the server's wish count, held as a String rather than a number.
 */
package me.pinv.pin.network;

import java.io.Serializable;

/**
 * add wish result
 */
public class AddWishResult implements Serializable{
    public String wishCount;

}
