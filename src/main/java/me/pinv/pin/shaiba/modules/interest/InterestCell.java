/*
 * Serializable tag entry with a display name, color string and URL.
 */
package me.pinv.pin.shaiba.modules.interest;

import java.io.Serializable;

public class InterestCell implements Serializable {

    public String name;
    public String color;
    public String interestUrl;

}
