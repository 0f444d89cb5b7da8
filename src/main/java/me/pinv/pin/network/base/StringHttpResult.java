package me.pinv.pin.network.base;

/**
 * 响应返回值为string的结果
 */
public class StringHttpResult extends BaseHttpResult<String> {
}
