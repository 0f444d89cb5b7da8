/*
 * Area subtype that both pickers create for each region row they read.
 */
package me.pinv.pin.shaiba.modules.location;

public class City extends Area {
}
