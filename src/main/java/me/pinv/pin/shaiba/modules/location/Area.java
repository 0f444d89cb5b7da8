/*
 * Id and name of one region row, passed between the picker screens as an intent extra.
 */
package me.pinv.pin.shaiba.modules.location;

import java.io.Serializable;

public class Area implements Serializable {
   public String id;
   public String name;
   public String pCode;//父code
}
