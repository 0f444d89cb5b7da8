package me.pinv.pin.network.bind;

import me.pinv.pin.network.base.BaseHttpResult;

/**
 * 网络返回的购买列表实体
 */
public class PurchaseListResult extends BaseHttpResult<Purchase.Purchases> {
}
