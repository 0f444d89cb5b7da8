/*
 * Declares a public class named NewsUtil that has no fields or methods.
 */
package me.pinv.pin.shaiba.modules.news;

public class NewsUtil {
}
