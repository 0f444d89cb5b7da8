/*
 * Typed HTTP envelope whose payload is the LikeUsersResults wrapper.
 */
package me.pinv.pin.shaiba.modules.likeuser.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class LikeUsersHttpResult extends BaseHttpResult<LikeUsersResults> {
}
