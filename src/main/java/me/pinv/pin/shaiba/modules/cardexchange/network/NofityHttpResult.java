/*
 * Binds the generic HTTP result base to a NotifysResult payload.
 */
package me.pinv.pin.shaiba.modules.cardexchange.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class NofityHttpResult extends BaseHttpResult<NotifysResult> {

}
