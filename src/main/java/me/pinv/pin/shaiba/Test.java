/*
 * Holds an empty public class that declares no members at all.
 */
package me.pinv.pin.shaiba;

public class Test {
}
