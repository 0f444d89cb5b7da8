/*
 * Serializable type that declares no fields, so it carries no data.
 */
package me.pinv.pin.shaiba.modules.personal.network;

import java.io.Serializable;

public class DegressInfo implements Serializable {
}
