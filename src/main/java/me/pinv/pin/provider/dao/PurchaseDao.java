/*
 * Declares one static method, batchInsertPurchases, whose body does nothing.
 */
package me.pinv.pin.provider.dao;

public class PurchaseDao {

    public static void batchInsertPurchases() {

    }

}
