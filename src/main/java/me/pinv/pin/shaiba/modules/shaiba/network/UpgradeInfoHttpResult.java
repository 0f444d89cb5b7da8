/*
 * Binds BaseHttpResult to UpgradeInfo as its payload type.
 */
package me.pinv.pin.shaiba.modules.shaiba.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class UpgradeInfoHttpResult extends BaseHttpResult<UpgradeInfo> {
}
