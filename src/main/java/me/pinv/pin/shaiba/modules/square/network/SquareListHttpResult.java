/*
 * Binds the shared HTTP result wrapper to a SquareListResult payload.
 */
package me.pinv.pin.shaiba.modules.square.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class SquareListHttpResult extends BaseHttpResult<SquareListResult> {
}
