/*
 * Binds the shared result wrapper to the nested list of notification entries.
 */
package me.pinv.pin.network.notification;

import me.pinv.pin.network.base.BaseHttpResult;

public class NotifyListResult extends BaseHttpResult<NotifyEntry.NotifyEntrys> {

}
