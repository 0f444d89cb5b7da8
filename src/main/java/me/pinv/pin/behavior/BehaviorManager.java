/*
 * Declares an empty type that behavior tasks hold as their manager.
 */
package me.pinv.pin.behavior;

public class BehaviorManager {
}
