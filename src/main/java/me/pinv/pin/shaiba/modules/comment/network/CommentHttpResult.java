/*
 * Binds the shared HTTP result wrapper to a comment payload type.
 */
package me.pinv.pin.shaiba.modules.comment.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class CommentHttpResult extends BaseHttpResult<CommentResult> {
}
