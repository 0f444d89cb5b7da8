/*
 * Typed response wrapper that binds BaseHttpResult to the TagSearchResult payload.
 */
package me.pinv.pin.shaiba.modules.discover.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class TagSearchHttpResult extends BaseHttpResult<TagSearchResult> {
}
