/*
 * Holds the result of a like operation: whether it is liked, the like count and the users who
 * liked. LikeHttpResult supplies this class as BaseHttpResult's type argument, giving
 * NetApi.doHttpLikeApi a concrete class to parse into.
 */
package me.pinv.pin.netapi;

import java.util.ArrayList;

import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.entity.Product;

/**
 * 赞操作结果
 */
public class LikeResult {

    public boolean pin;//赞过啦
    public int pinCount;//赞的个数
    public ArrayList<Product.LikeUser> userList;//参赞的人

    @Override
    public String toString() {
        return "LikeResult{" +
                "pin=" + pin +
                ", pinCount=" + pinCount +
                ", userList=" + userList +
                '}';
    }

    public static class LikeHttpResult extends BaseHttpResult<LikeResult> {
    }
}
