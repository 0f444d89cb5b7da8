/*
 * Binds the generic HTTP result base to a PersonalInfo payload.
 */
package me.pinv.pin.shaiba.modules.personal.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class PersonalInfoHttpResult extends BaseHttpResult<PersonalInfo> {
}
