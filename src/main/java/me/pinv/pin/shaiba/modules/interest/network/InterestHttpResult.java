/*
 * Typed HTTP response wrapper whose payload is an InterestResult, built on BaseHttpResult.
 */
package me.pinv.pin.shaiba.modules.interest.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class InterestHttpResult extends BaseHttpResult<InterestResult> {
}
