/*
 * Sets BaseHttpResult's type argument to UserInfoResult, giving a concrete class that can be named
 * wherever a result type is expected.
 */
package me.pinv.pin.shaiba.modules.login.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class UserInfoHttpResult extends BaseHttpResult<UserInfoResult>{
}
