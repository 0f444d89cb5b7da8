/*
 * Binds the generic HTTP result wrapper to a TagMasterResult payload.
 */
package me.pinv.pin.shaiba.modules.tagmaster.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class TagMasterHttpResult extends BaseHttpResult<TagMasterResult> {
}
