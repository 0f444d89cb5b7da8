/*
 * Wraps a list of item image strings as a response payload.
 */
package me.pinv.pin.network.take;

import java.util.ArrayList;

public class ImageList {
    public ArrayList<String> itemImgList;
}
