/*
 * Area subtype with no fields or behaviour of its own.
 */
package me.pinv.pin.shaiba.modules.location;

public class District extends Area {
}
