/*
 * Binds BaseHttpResult to TimelineNewCount as its payload type.
 */
package me.pinv.pin.shaiba.modules.shaiba.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class TimelineNewCountHttpResult extends BaseHttpResult<TimelineNewCount> {
}
