/*
 * Typed HTTP envelope whose payload is an InviteCodeResult, built on BaseHttpResult.
 */
package me.pinv.pin.shaiba.modules.invitecode.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class InviteCodeHttpResult extends BaseHttpResult<InviteCodeResult> {
}
