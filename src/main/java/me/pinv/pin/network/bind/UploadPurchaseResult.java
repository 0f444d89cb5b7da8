/*
 * Reply to a purchase upload, carrying a Purchases payload.
 */
package me.pinv.pin.network.bind;

import me.pinv.pin.network.base.BaseHttpResult;

public class UploadPurchaseResult extends BaseHttpResult<Purchase.Purchases> {
}
