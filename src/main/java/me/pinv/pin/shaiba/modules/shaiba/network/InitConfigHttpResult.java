package me.pinv.pin.shaiba.modules.shaiba.network;

import me.pinv.pin.network.base.BaseHttpResult;

/**
 * 初始化配置的数据
 */
public class InitConfigHttpResult extends BaseHttpResult<InitConfigResult> {
}
