/*
 * Typed HTTP response wrapper whose payload is a GoodAtTagResult.
 */
package me.pinv.pin.shaiba.modules.mine.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class GoodAtTagHttpResult extends BaseHttpResult<GoodAtTagResult> {
    public GoodAtTagHttpResult() {

    }
}
