/*
 * Typed HTTP response whose payload is parsed as a TagTimelineResult.
 */
package me.pinv.pin.shaiba.modules.tagtimeline.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class TagTimelineHttpResult extends BaseHttpResult<TagTimelineResult> {
}
