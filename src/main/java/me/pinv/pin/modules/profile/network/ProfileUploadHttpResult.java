/*
 * Typed HTTP result whose payload is a ProfileUploadResult.
 */
package me.pinv.pin.modules.profile.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class ProfileUploadHttpResult extends BaseHttpResult<ProfileUploadResult> {

}
