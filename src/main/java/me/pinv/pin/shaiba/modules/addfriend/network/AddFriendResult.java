/*
 * Serializable payload with no fields, so no response data is kept.
 */
package me.pinv.pin.shaiba.modules.addfriend.network;

import java.io.Serializable;

public class AddFriendResult implements Serializable {

}
