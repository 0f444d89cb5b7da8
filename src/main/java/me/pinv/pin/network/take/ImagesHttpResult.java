/*
 * Binds the shared result wrapper to an ImageList payload of image strings.
 */
package me.pinv.pin.network.take;

import me.pinv.pin.network.base.BaseHttpResult;

public class ImagesHttpResult extends BaseHttpResult<ImageList> {

}
